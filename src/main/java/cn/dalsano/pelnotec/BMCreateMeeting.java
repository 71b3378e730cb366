/*
 * Creates a meeting through a chain of asynchronous HTTP callbacks. createRoom fetches a media API
 * address and token from the host server. It then either checks ownership and password of a given
 * room number in checkPersonalRoom, or asks the media API for a new number in getRoomInfo. On
 * success both branches call getProxy, which fills the shared static cache BMJoinMeeting.proxyData
 * when it is empty. initSdk then builds a BMMeetingConfig and starts the meeting activity.
 * Failures are reported through BMSDKErrorCode.onResult with a specific error code, and SUCCESS is
 * reported right after getProxy is called, without waiting for the proxy request or the activity
 * launch.
 */
package cn.dalsano.pelnotec;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.net.bean.BMMediaTokenResult;
import cn.dalsano.pelnotec.net.bean.BMPersonalResult;
import cn.dalsano.pelnotec.net.bean.BMRoomCreateResult;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.pelnotec.util.ErrorInfoUtils;
import cn.dalsano.pelnotec.util.GsonUtils;
import com.norrera.common.utils.MD5Util;
import cn.dalsano.pelnotec.util.log.LogCat;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class BMCreateMeeting {

    private static final String TAG = "BM-BMCreateMeeting";

    /**
     * Needs roomConfig to carry the host URL and custom token. An empty room id leads to a new
     * room being generated; a non-empty one requires the caller to own that room.
     */
    protected static void createRoom(final Context context, final RoomConfig roomConfig, final BMMeetingUISDKListener listener) {
        Log.d(TAG, "createRoom : " + roomConfig.getUserId() + " : " + roomConfig.getNickName() + " : " + roomConfig.getRoomId());
        // substring(8, 13) below needs at least 13 characters, which current millisecond
        // timestamps have. For a 13-digit value, the slices are characters 8 to 12 and 0 to 4.
        String delay = String.valueOf(System.currentTimeMillis());
        // MD5 over two timestamp slices, fixed strings and the full timestamp. It is sent as
        // checkdelay next to delay, so both must come from the same timestamp.
        String checkDelay = MD5Util.md5(delay.substring(8, 13) + "101.0.0" + "Boom" + delay.substring(0, 5) + "Android-BM" + delay);
        // These header params are also passed to checkPersonalRoom and reused for the password
        // request.
        RequestParams headRequestParams = new RequestParams();
        headRequestParams.put("delay", delay);
        headRequestParams.put("ch", "Boom");
        headRequestParams.put("p", "10");
        headRequestParams.put("version", "1.0.0");
        headRequestParams.put("os", "Android-BM");
        headRequestParams.put("checkdelay", checkDelay);
        headRequestParams.put("Authorization", "Bearer " + roomConfig.getCustomToken());
        CommonOkHttpClient.get(CommonRequest.createGetRequest(roomConfig.getUrl() + "/api/conference/v1/auth/token", null, headRequestParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // 响应中含有媒体 token，不写入日志
                        Log.d(TAG, "createRoom:onSuccess");
                        // A null data object, or an empty api or token, fails with ERROR_GET_MEDIA
                        // and ends the chain.
                        BMMediaTokenResult result = GsonUtils.getInstance().fromJson(responseObj.toString(), BMMediaTokenResult.class);
                        if (result.getData() == null || TextUtils.isEmpty(result.getData().getApi())
                                || TextUtils.isEmpty(result.getData().getToken())) {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_MEDIA, roomConfig.getRoomId(), responseObj.toString(), listener);
                            return;
                        }

                        // A given room number must be verified. Without one, a new number is
                        // requested from the media API.
                        if (!TextUtils.isEmpty(roomConfig.getRoomId())) {
                            checkPersonalRoom(context, headRequestParams, roomConfig, result, listener);
                        } else {
                            getRoomInfo(context, roomConfig, result, listener);
                        }

                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG, "createRoom:onFailure : " + reasonObj.toString());
                        BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_MEDIA, roomConfig.getRoomId(), reasonObj.toString(), listener);
                    }
                }));
    }

    /**
     * Posts the room number, and the password if given, to the host server with the same headers
     * as the token request. It launches the meeting only if the response allows this caller to
     * create the room.
     */
    private static void checkPersonalRoom(final Context context, RequestParams headRequestParams, final RoomConfig roomConfig, final BMMediaTokenResult result, final BMMeetingUISDKListener listener) {
        String api = roomConfig.getUrl() + "/api/v1/meeting/password";
        RequestParams requestParams = new RequestParams();
        requestParams.put("meeting_number", roomConfig.getRoomId());
        // The password field is sent only when it is non-empty.
        if (!TextUtils.isEmpty(roomConfig.getPassword())) {
            requestParams.put("meeting_password", roomConfig.getPassword());
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest(api, requestParams, headRequestParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogCat.debug(TAG + " + checkPersonalRoom.onSuccess : " + responseObj.toString());
                        try {
                            BMPersonalResult personalResult = GsonUtils.getInstance().fromJson(responseObj.toString(), BMPersonalResult.class);
                            // Any code other than 200, or a missing data block, is reported as a
                            // network-type creation error.
                            if (personalResult.getCode() != 200 || personalResult.getData() == null) {
                                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_CREATE_NET), listener);
                                return;
                            }

                            // Password checks apply only when needPwd is 1: an empty local
                            // password yields ERROR_ENTER_PASSWORD, and a wrong one (isTruePwd not
                            // 1) yields ERROR_PASSWORD.
                            if (personalResult.getData().getNeedPwd() == 1) {
                                if (TextUtils.isEmpty(roomConfig.getPassword())) {
                                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ENTER_PASSWORD, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_ENTER_PWD), listener);
                                    return;
                                }

                                if (personalResult.getData().getIsTruePwd() != 1) {
                                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_PASSWORD, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_PWD), listener);
                                    return;
                                }
                            }

                            // Even after the password checks pass, only an owner (isOwner 1) may
                            // create the room; anyone else gets the TYPE_ERROR_CREATE message.
                            if (personalResult.getData().getIsOwner() != 1) {
                                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_CREATE), listener);
                                return;
                            }

                            getProxy(context, roomConfig, result.getData().getApi(), result.getData().getToken());
                            // SUCCESS is reported as soon as getProxy is called, not after the
                            // activity has started.
                            BMSDKErrorCode.onResult(BMSDKErrorCode.SUCCESS, roomConfig.getRoomId(), "", listener);
                        } catch (Exception e) {
                            // Parse failures or nulls while reading the response are reported as
                            // the same network-type error.
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_CREATE_NET), listener);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        LogCat.debug(TAG + " : .checkPersonalRoom : " + reasonObj.toString());
                        BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_CREATE_NET), listener);
                    }
                }));
    }

    /**
     * Asks the media API for a new room number and stores it in roomConfig before the meeting is
     * launched.
     */
    private static void getRoomInfo(final Context context, final RoomConfig roomConfig, final BMMediaTokenResult result, final BMMeetingUISDKListener listener) {
        // 生成房间号
        String api = result.getData().getApi() + "/api/room/generateid?token=" + result.getData().getToken() + "&list=";
        // The media token is sent in the query string, and the list parameter is sent empty.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(api, null),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Log.d(TAG, "getRomInfo.onSuccess : " + responseObj.toString());
                        BMRoomCreateResult roomCreateResult = GsonUtils.getInstance().fromJson(responseObj.toString(), BMRoomCreateResult.class);
                        // Only the exact result "success" counts. Any other value reports
                        // ERROR_GET_ROOM_INFO with the raw response.
                        if (TextUtils.equals("success", roomCreateResult.getResult())) {
                            // The generated id replaces the config's room id, so both initSdk and
                            // the SUCCESS result use the new number.
                            roomConfig.setRoomId(roomCreateResult.getId());
                            getProxy(context, roomConfig, result.getData().getApi(), result.getData().getToken());
                            BMSDKErrorCode.onResult(BMSDKErrorCode.SUCCESS, roomConfig.getRoomId(), "", listener);
                        } else {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_ROOM_INFO, roomConfig.getRoomId(), responseObj.toString(), listener);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG, "getRoomInfo.onFailure : " + reasonObj.toString());
                        BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_ROOM_INFO, roomConfig.getRoomId(), reasonObj.toString(), listener);
                    }
                }));
    }

    /**
     * Makes sure proxy data is loaded if possible, then always reaches initSdk, whether the fetch
     * succeeds or fails.
     */
    private static void getProxy(final Context context, final RoomConfig roomConfig, final String mediaUrl, final String mediaToken) {
        // The proxy list is fetched only while the shared cache is empty; once it is stored, later
        // calls reuse it without a request.
        if (TextUtils.isEmpty(BMJoinMeeting.proxyData)) {
            String getProxy = mediaUrl + "/proxies";
            LogCat.debug(TAG + " : getProxy start : " + getProxy);
            CommonOkHttpClient.get(CommonRequest.createGetRequest(getProxy, null, null),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogCat.debug(TAG + " : getProxy:onSuccess : " + responseObj.toString());
                            BMJoinMeeting.proxyData = responseObj.toString();
                            initSdk(context, roomConfig, mediaUrl, mediaToken);
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            LogCat.debug(TAG + " : getProxy:onFailure : " + reasonObj.toString());
                            // A failed fetch still launches the meeting, without proxy info. The
                            // cache stays empty, so the next call tries again.
                            initSdk(context, roomConfig, mediaUrl, mediaToken);
                        }
                    }));
        } else {
            initSdk(context, roomConfig, mediaUrl, mediaToken);
        }
    }

    /**
     * Copies roomConfig and the media address and token into a new BMMeetingConfig with fixed
     * frame rate and video profiles, then starts the meeting activity with it.
     */
    private static void initSdk(final Context context, final RoomConfig roomConfig, final String mediaUrl, final String mediaToken) {
        Log.d(TAG, "initSdk : " + roomConfig.getRoomId() + " : " + roomConfig.getUserId() + " : " + roomConfig.getNickName());
        // Resets enhancement state on the shared EnhanceSDK instance before each launch.
        EnhanceSDK.getInstance().clearEnhanceSubjectState();
        BMMeetingConfig config = new BMMeetingConfig();
        config.setHostUrl(roomConfig.getUrl());
        config.setMediaUrl(mediaUrl);
        config.setMediaToken(mediaToken);
        config.setCustomToken(roomConfig.getCustomToken());
        config.setAvatar(roomConfig.getAvatar());
        // 开麦
        config.setAudioEnable(roomConfig.isAudioEnable());
        // 开视频
        config.setVideoEnable(roomConfig.isVideoEnable());
        // 房间号
        config.setRoomId(roomConfig.getRoomId());
        // 房间密码
        config.setPassword(roomConfig.getPassword());
        // 用户id 用户名
        config.setUserId(roomConfig.getUserId());
        config.setNickName(roomConfig.getNickName());
        // 帧率
        config.setFps(25);
        // 视频尺寸
        config.addVideoInfo(new BMMeetingConfig.VideoInfo(960, 540, 1000));
        // Added after the 960x540 profile, so the larger size comes first in the list.
        config.addVideoInfo(new BMMeetingConfig.VideoInfo(320, 180, 160));
        // 是否开启音频推流冗余
        config.setAudioPushRedundancyEnable(roomConfig.isAudioPushRedundancyEnable());
        // 是否开启音频拉流冗余
        config.setAudioPullRedundancyEnable(roomConfig.isAudioPullRedundancyEnable());
        // 当前是否 vip 用户
        config.setVip(roomConfig.isVip());
        // 是否不允许分享屏幕
        config.setNotShareScreen(roomConfig.isNotShareScreen());
        // 不允许分享屏幕的提示
        config.setNotShareScreenReason(roomConfig.getNotShareScreenReason());

        config.setShareUrl(roomConfig.getShareUrl());
        config.setWxShareEnable(roomConfig.isWxShareEnable());

        // 为代理配置增加 collection 字段
        try {
            // Adds the collection URL under the key "collection" to the cached proxy JSON. If the
            // cache is empty or cannot be parsed, no proxy info is set and the launch still goes
            // ahead.
            if (!TextUtils.isEmpty(BMJoinMeeting.proxyData)) {
                JSONObject backUrls = NBSJSONObjectInstrumentation.init(BMJoinMeeting.proxyData);
                backUrls.put("collection", roomConfig.getCollectionUrl());
                config.setProxiesInfo(NBSJSONObjectInstrumentation.toString(backUrls));
            }
        } catch (Exception ignored) {
        }

        Intent intent = new Intent(context, BMMeetingUISDK.meetingClass);
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole config travels as the meetingConfig extra, so BMMeetingConfig must be storable
        // in an Intent (Parcelable or Serializable).
        intent.putExtra("meetingConfig", config);
        context.startActivity(intent);
    }

}
