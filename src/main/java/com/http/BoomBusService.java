/*
 * Declares the Retrofit endpoints of the business API, each returning an RxJava Observable of a
 * ResponseBase wrapping the payload. Paths are relative, so they resolve against the base URL of
 * whichever Retrofit instance creates the service, and the version prefixes are shared constants.
 * Requests carry form fields, a query parameter, a caller-built body or nothing.
 */
package com.http;

import cn.dalsano.pelnotec.opensdk.bean.ResponseBase;
import cn.dalsano.pelnotec.opensdk.bean.ResponseCheckRoomInfo;

import com.http.bean.PromptInfo;
import com.http.bean.ResponseSignInfo;
import com.http.bean.RoomInfo;
import com.http.bean.ShareInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 业务接口Service
 */
public interface BoomBusService {
    /**
     * Fields in an interface are implicitly public static final constants, which is what allows
     * them inside the annotation path strings.
     */
    String URL_VERSION = "api/v3";
    String URL_VERSION1 = "api/v1";
    String URL_CONFERENCE_VERSION1 = "api/conference/v1";
    /**
     * 获取SaasApi签名
     */
    @FormUrlEncoded
    @POST(URL_VERSION + "/user/get-saasapi-signature")
    Observable<ResponseBase<ResponseSignInfo>> getSassApiSignature(
            @Field("expire_time") String expireTime,
            @Field("nonce") String nonce
    );


    @GET(URL_CONFERENCE_VERSION1 + "/meetingInfo")
    Observable<ResponseBase<RoomInfo>> meetingInfo(
            @Query("room_id") String room_id
    );

    /**
     * The body is sent as given, so the caller chooses its content and media type.
     */
    @POST(URL_VERSION1 +"/user/share")
    Observable<ResponseBase<ShareInfo>> share(@Body RequestBody body);

    /**
     * Unlike the other endpoints, this path uses no version prefix constant.
     */
    @POST("api/share/hash")
    Observable<ResponseBase<String>> shareHash(@Body RequestBody body);


    /**
     * Takes no arguments and sends an empty POST.
     */
    @POST(URL_VERSION1 +"/system/prompt")
    Observable<ResponseBase<PromptInfo>> prompt();


    /**
     * 邀请与会人
     */
    @POST(URL_VERSION + "/admin/meeting/invite-user")
    Observable<ResponseBase<Object>> inviteUser(
            @Body RequestBody body
    );
    /**
     * 电话呼入
     */
    @POST(URL_VERSION+"/user/phone-call")
    Observable<ResponseBase<ResponseCheckRoomInfo>> phoneCall(
            @Body RequestBody body
    );

}
