/*
 * Joins a meeting room through a chain of asynchronous HTTP calls, where each step starts the next
 * from its success callback. joinRoom builds one signed header set that every later request
 * reuses, and it may fetch per-meeting personal data first. mediaToken then gets a media API base
 * and token, getProxy fills the static proxyData cache, and checkId sorts the room by its binding
 * type. checkIsEnterPassword or checkPassword may run before initSdk packs everything into a
 * BMMeetingConfig and starts a meeting activity. Most failures end the chain by reporting through
 * BMSDKErrorCode.onResult with the room id and a localized message, so no later step runs.
 */
package cn.dalsano.pelnotec;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.net.bean.BMCheckIdResult;
import cn.dalsano.pelnotec.net.bean.BMMediaTokenResult;
import cn.dalsano.pelnotec.net.bean.BMNetResult;
import cn.dalsano.pelnotec.net.bean.BMPersonalResult;
import cn.dalsano.pelnotec.net.bean.BMRoomInfoResult;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig.VideoInfo;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.pelnotec.ui.ScreenActivity;
import cn.dalsano.pelnotec.util.ErrorInfoUtils;
import cn.dalsano.pelnotec.util.GsonUtils;
import com.norrera.common.utils.MD5Util;
import cn.dalsano.pelnotec.util.log.LogCat;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class BMJoinMeeting {
    /**
     * Prefix put before every log line this class writes, so its output can be filtered.
     */
    private static final String TAG = "BM-BMJoinMeeting";

    /**
     * Raw body of the /proxies response, shared by all joins. getProxy skips its request once this
     * is non-empty, and initSdk parses it into the config's proxies info.
     */
    public static String proxyData;

    /**
     * Returns at once and delivers every outcome later through listener from network callbacks.
     * roomConfig.getRoomId() must not be null, because its length is read before any request.
     */
    protected static void joinRoom(final Context context, final RoomConfig roomConfig, final BMMeetingUISDKListener listener) {
        // Millisecond time as a decimal string, currently 13 digits long. Both substring calls
        // below need at least 13 characters or they throw StringIndexOutOfBoundsException. For the
        // digits "1234567890123", substring(8,13) gives "90123" and substring(0,5) gives "12345".
        String delay = String.valueOf(System.currentTimeMillis());
        String channel = "Boom";
        String platform = "10";
        String version = "1.0.0";
        String os = "Android-BM";
        // Signature input built only from values that are also sent as headers: time digits 8 to
        // 12, then platform, version and channel, then time digits 0 to 4, then os and the full
        // time. checkdelay is the MD5 of this string.
        String md5 = delay.substring(8, 13) + platform + version + channel + delay.substring(0, 5) + os + delay;
        String checkdelay = MD5Util.md5(md5);

        // Declared final so the anonymous callbacks can capture it; the same header set goes to
        // the token, proxy, checkid and room info requests.
        final RequestParams paramsHeaders = new RequestParams();
        paramsHeaders.put("delay", delay);
        paramsHeaders.put("ch", channel);
        paramsHeaders.put("p", platform);
        paramsHeaders.put("version", version);
        paramsHeaders.put("os", os);
        paramsHeaders.put("checkdelay", checkdelay);
        // A null custom token is concatenated as the text "null" after the Bearer prefix.
        paramsHeaders.put("Authorization", "Bearer " + roomConfig.getCustomToken());

        // Ids longer than six characters first go through the meeting password lookup, which
        // yields a BMPersonalResult. Shorter ids skip it and reach mediaToken with a null
        // personalResult, and that null later picks different branches in checkId.
        if (roomConfig.getRoomId().length() > 6) {
            String url = roomConfig.getUrl() + "/api/v1/meeting/password";

            RequestParams paramsMeeting = new RequestParams();
            paramsMeeting.put("meeting_number", roomConfig.getRoomId());
            // The password field is sent only when the caller gave a non-empty password.
            if (!TextUtils.isEmpty(roomConfig.getPassword())) {
                paramsMeeting.put("meeting_password", roomConfig.getPassword());
            }

            CommonOkHttpClient.post(CommonRequest.createPostRequest(url, paramsMeeting, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogCat.debug(TAG + " + joinRoom.onSuccess : " + responseObj.toString());
                    try {
                        // A non-200 code or missing data ends the chain here. Passing this check
                        // guarantees that personalResult.getData() is non-null in every later use.
                        BMPersonalResult result = GsonUtils.getInstance().fromJson(responseObj.toString(), BMPersonalResult.class);
                        if (result.getCode() != 200 || result.getData() == null) {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                            return;
                        }

                        // 获取mediaToken
                        mediaToken(context, roomConfig, paramsHeaders, listener, result);
                    } catch (Exception e) {
                        // Any exception from the parse above, or thrown synchronously while
                        // starting mediaToken, lands here. The body is then read again as the
                        // generic BMNetResult to get its code and message.
                        BMNetResult result = GsonUtils.getInstance().fromJson(responseObj.toString(), BMNetResult.class);
                        if (result.getCode() == 420) {
                            // Code 420 always reports ERROR_MEETING_NOT. An 11-character id gets
                            // the NUMBER_TP message, and any other length gets the plain NUMBER
                            // message.
                            if (roomConfig.getRoomId().length() == 11) {
                                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NUMBER_TP), listener);
                            } else {
                                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NUMBER), listener);
                            }
                        } else {
                            // For other codes the server's own msg text is passed straight to the
                            // listener instead of a local message.
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), result.getMsg(), listener);
                        }
                    }
                }

                @Override
                public void onFailure(Object reasonObj) {
                    LogCat.debug(TAG + " : joinRoom.onFailure : " + reasonObj.toString());
                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                }
            }));
        } else {
            // 获取mediaToken
            mediaToken(context, roomConfig, paramsHeaders, listener, null);
        }
    }

    /**
     * Fetches the media API base URL and media token with the shared headers. personalResult is
     * only passed along, unchanged, to getProxy and checkId.
     */
    private static void mediaToken(final Context context, final RoomConfig roomConfig, final RequestParams paramsHeaders, final BMMeetingUISDKListener listener, final BMPersonalResult personalResult) {
        String url = roomConfig.getUrl() + "/api/conference/v1/auth/token";

        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                LogCat.debug(TAG + " : mediaToken:onFailure : " + reasonObj.toString());
                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_MEDIA, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
            }

            @Override
            public void onSuccess(Object responseObj) {
                // the response carries the media token, so it is not logged
                LogCat.debug(TAG + " : mediaToken:onSuccess");
                BMMediaTokenResult result = GsonUtils.getInstance().fromJson(responseObj.toString(), BMMediaTokenResult.class);
                // The data object, the api value and the token value must all be present and
                // non-empty; if any one is missing, the step reports ERROR_GET_MEDIA.
                if (result.getData() != null && !TextUtils.isEmpty(result.getData().getApi()) && !TextUtils.isEmpty(result.getData().getToken())) {
                    String api = result.getData().getApi();
                    String token = result.getData().getToken();
                    // From here on, the returned api value is the base URL (selectApi) for the
                    // proxy, checkid and room info requests.
                    getProxy(context, paramsHeaders, api, token, roomConfig, listener, personalResult);
                } else {
                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_GET_MEDIA, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                }
            }
        }));
    }

    /**
     * The proxy list is optional: both a successful and a failed request continue to checkId.
     * After a failure, proxyData stays empty, so the next join requests it again.
     */
    private static void getProxy(final Context context, final RequestParams paramsHeaders, final String selectApi, final String token, final RoomConfig roomConfig, final BMMeetingUISDKListener listener, final BMPersonalResult personalResult) {
        if (TextUtils.isEmpty(proxyData)) {
            String url = selectApi + "/proxies";
            LogCat.debug(TAG + " : getProxy : " + url);
            CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogCat.debug(TAG + " : mediaToken:onSuccess : " + responseObj.toString());
                    // Stored as unparsed text; any JSON parsing happens only in initSdk.
                    proxyData = responseObj.toString();
                    checkId(context, paramsHeaders, selectApi, token, roomConfig, listener, personalResult);
                }

                @Override
                public void onFailure(Object reasonObj) {
                    LogCat.debug(TAG + " : getProxy:onFailure : " + reasonObj.toString());
                    checkId(context, paramsHeaders, selectApi, token, roomConfig, listener, personalResult);
                }
            }));
        } else {
            // A cached proxy list from an earlier join is reused without another request.
            checkId(context, paramsHeaders, selectApi, token, roomConfig, listener, personalResult);
        }
    }


    /**
     * 检测房间ID是否可用
     */
    private static void checkId(final Context context, final RequestParams paramsHeaders, final String selectApi, final String token, final RoomConfig roomConfig, final BMMeetingUISDKListener listener, final BMPersonalResult personalResult) {
        // Token, room id and user id are added to the query as-is, with no URL encoding.
        String url = selectApi + "/api/room/checkid?token=" + token + "&id=" + roomConfig.getRoomId() + "&user=" + roomConfig.getUserId();

        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogCat.debug(TAG + " : checkId.onSuccess : " + responseObj.toString());
                final BMCheckIdResult bmCheckIdResult = GsonUtils.getInstance().fromJson(responseObj.toString(), BMCheckIdResult.class);
                // Any result other than "success" ends with ERROR_ROOM_INFO, whatever binding the
                // response names.
                if (TextUtils.equals(bmCheckIdResult.getResult(), "success")) {
                    // Only a user already marked as joined is refused, and only when the config
                    // does not allow joining again.
                    if (bmCheckIdResult.isJoined() && !roomConfig.isJoinedEnable()) {
                        // 已经进入过房间，不允许再次进入
                        BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_USER_JOINED, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOINED), listener);
                        return;
                    }

                    // The binding decides the path: "channel", "room" and "none" each have a
                    // branch, and any other value falls to the last else.
                    if (TextUtils.equals(bmCheckIdResult.getBinded(), "channel")) {
                        // 进入频道会议室
                        if (roomConfig.isShare()) {
                            // A channel room can be entered only by a share config; a normal join
                            // gets ERROR_MEETING_NOT_ENTER_CHANNEL.
                            initSdk(context, roomConfig, selectApi, token, bmCheckIdResult.getBinded(), listener);
                        } else {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT_ENTER_CHANNEL, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_USE_TP_ENTER), listener);
                        }
                    } else if (TextUtils.equals(bmCheckIdResult.getBinded(), "room")) {
                        // 用户已绑定会议室号
                        if (personalResult != null) {
                            // The password rules come from the personal lookup. When needPwd is 1,
                            // an empty password gives ERROR_ENTER_PASSWORD, and an isTruePwd other
                            // than 1 gives ERROR_PASSWORD; both stop before the room info request.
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

                            // 查看是否开播过房间
                            String url = selectApi + "/api/room/info?token=" + token + "&room=" + roomConfig.getRoomId();
                            // A room info result of "success" is enough to enter. Otherwise an
                            // owner (isOwner 1) or a user with isJoin 1 may still enter, and
                            // everyone else gets the not-started message.
                            CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
                                @Override
                                public void onSuccess(Object responseObj) {
                                    LogCat.debug(TAG + " : checkIsEnterPassword.onSuccess : " + responseObj.toString());
                                    final BMRoomInfoResult roomInfoResult = GsonUtils.getInstance().fromJson(responseObj.toString(), BMRoomInfoResult.class);
                                    if (TextUtils.equals(roomInfoResult.getResult(), "success")) {
                                        initSdk(context, roomConfig, selectApi, token, bmCheckIdResult.getBinded(), listener);
                                    } else {
                                        // 是否主播
                                        if (personalResult.getData().getIsOwner() == 1 || personalResult.getData().getIsJoin() == 1) {
                                            initSdk(context, roomConfig, selectApi, token, bmCheckIdResult.getBinded(), listener);
                                        } else {
                                            // 会议未开始
                                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NOT_STARTUP), listener);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Object reasonObj) {
                                    // Any failure of the room info request reports ERROR_ROOM_INFO
                                    // with the generic join message.
                                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                                }
                            }));
                        } else {
                            // With no personal data (ids of six characters or fewer), the password
                            // check goes through the media API's room info endpoint instead.
                            if (TextUtils.isEmpty(roomConfig.getPassword())) {
                                // 是否需要密码
                                checkIsEnterPassword(context, paramsHeaders, selectApi, token, roomConfig, listener);
                            } else {
                                // 密码检测
                                checkPassword(context, paramsHeaders, selectApi, token, roomConfig, listener);
                            }
                        }
                    } else if (TextUtils.equals(bmCheckIdResult.getBinded(), "none")) {
                        // 用户没有绑定会议室ID
                        if (personalResult == null) {
                            // A "none" binding needs the personal lookup; without it the join
                            // cannot decide ownership and reports ERROR_ROOM_INFO.
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                        } else if (personalResult.getData().getIsOwner() == 1 || personalResult.getData().getIsJoin() == 1) {
                            initSdk(context, roomConfig, selectApi, token, bmCheckIdResult.getBinded(), listener);
                        } else {
                            // 会议未开始
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NOT_STARTUP), listener);
                        }
                    } else {
                        // For an unknown binding, a known non-owner with isJoin 0 gets the
                        // not-started message. Everyone else, including a null personalResult,
                        // gets the invalid-number message.
                        if (personalResult != null && personalResult.getData().getIsOwner() != 1 && personalResult.getData().getIsJoin() == 0) {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NOT_STARTUP), listener);
                        } else {
                            // 会议号不存在
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NUMBER_INVALID), listener);
                        }
                    }
                } else {
                    // A checkid result other than "success" is treated as a room info error.
                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogCat.debug(TAG + " : checkId.onFailure : " + reasonObj.toString());
                // A failed checkid request ends the chain with ERROR_ROOM_INFO.
                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
            }
        }));
    }

    /**
     * 检测房间是否需要密码
     */
    private static void checkIsEnterPassword(final Context context, final RequestParams paramsHeaders, final String selectApi, final String token, final RoomConfig roomConfig, final BMMeetingUISDKListener listener) {
        // Asks whether the room is secret. A room that is not secret is entered at once, a secret
        // one needs a password, and a non-success result means the number does not exist.
        String url = selectApi + "/api/room/info?token=" + token + "&room=" + roomConfig.getRoomId();

        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogCat.debug(TAG + " : checkIsEnterPassword.onSuccess : " + responseObj.toString());
                final BMRoomInfoResult roomInfoResult = GsonUtils.getInstance().fromJson(responseObj.toString(), BMRoomInfoResult.class);
                if (TextUtils.equals(roomInfoResult.getResult(), "success")) {
                    if (roomInfoResult.isSecret()) {
                        if (TextUtils.isEmpty(roomConfig.getPassword())) {
                            BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ENTER_PASSWORD, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_ENTER_PWD), listener);
                        } else {
                            checkPassword(context, paramsHeaders, selectApi, token, roomConfig, listener);
                        }
                    } else {
                        // The binding is passed as the literal "room", because this path is only
                        // reached from the "room" branch of checkId.
                        initSdk(context, roomConfig, selectApi, token, "room", listener);
                    }
                } else {
                    // 会议号不存在
                    BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_MEETING_NOT, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_NUMBER), listener);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogCat.debug(TAG + " : checkIsEnterPassword.onFailure : " + reasonObj.toString());
                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
            }
        }));
    }

    private static void checkPassword(final Context context, final RequestParams paramsHeaders, final String selectApi, final String token, final RoomConfig roomConfig, final BMMeetingUISDKListener listener) {
        // secret is a double MD5 hash built from the room id and password. For room "123456" with
        // password "abc", the inner hash is MD5 of "123456.abc", and the outer hash is MD5 of
        // "123456." followed by that inner hex string.
        String url = selectApi + "/api/room/info?token=" + token + "&room=" + roomConfig.getRoomId() + "&secret=" + (MD5Util.md5(roomConfig.getRoomId() + "." + MD5Util.md5(roomConfig.getRoomId() + "." + roomConfig.getPassword())));
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, null, paramsHeaders), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogCat.debug(TAG + " : checkPassword.onSuccess : " + responseObj.toString());
                // A wrong password is found only by the text "wrong secret" in the body; any other
                // successful body, whatever it holds, proceeds to initSdk.
                if (responseObj.toString().contains("wrong secret")) {
                    if (listener != null) {
                        // Unlike the other error paths, this one calls the listener directly and
                        // checks it for null here.
                        listener.onResult(BMSDKErrorCode.ERROR_PASSWORD, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_PWD));
                    }
                } else {
                    initSdk(context, roomConfig, selectApi, token, "room", listener);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogCat.debug(TAG + " : checkPassword.onFailure : " + reasonObj.toString());
                // A failed request reports ERROR_ROOM_INFO and does not start the SDK.
                BMSDKErrorCode.onResult(BMSDKErrorCode.ERROR_ROOM_INFO, roomConfig.getRoomId(), ErrorInfoUtils.getErrorInfo(context, ErrorInfoUtils.TypeErrorInfo.TYPE_ERROR_JOIN), listener);
            }
        }));
    }

    /**
     * Final step: copies the caller's settings, the media base, the token and the binding into a
     * BMMeetingConfig, then starts the share or meeting activity with that config as the
     * "meetingConfig" extra.
     */
    private static void initSdk(final Context context, final RoomConfig roomConfig, final String selectApi, final String token, final String binded, final BMMeetingUISDKListener listener) {
        LogCat.debug(TAG + " : initSdk : " + roomConfig.getRoomId() + " : " + roomConfig.getUserId() + " : " + roomConfig.getNickName() + (roomConfig.isShare()));
        // Clears the EnhanceSDK singleton's subject state before the new meeting starts.
        EnhanceSDK.getInstance().clearEnhanceSubjectState();

        BMMeetingConfig meetingConfig = new BMMeetingConfig();
        meetingConfig.setHostUrl(roomConfig.getUrl());
        meetingConfig.setMediaUrl(selectApi);
        meetingConfig.setMediaToken(token);
        meetingConfig.setShare(roomConfig.isShare());
        meetingConfig.setCustomToken(roomConfig.getCustomToken());
        meetingConfig.setBinded(binded);
        meetingConfig.setAvatar(roomConfig.getAvatar());
        meetingConfig.setAudioEnable(roomConfig.isAudioEnable());
        meetingConfig.setVideoEnable(roomConfig.isVideoEnable());
        meetingConfig.setRoomId(roomConfig.getRoomId());
        meetingConfig.setPassword(roomConfig.getPassword());
        meetingConfig.setUserId(roomConfig.getUserId());
        meetingConfig.setNickName(roomConfig.getNickName());
        // The frame rate is fixed at 25 and does not come from roomConfig.
        meetingConfig.setFps(25);
        meetingConfig.setAudioPushRedundancyEnable(roomConfig.isAudioPushRedundancyEnable());
        meetingConfig.setAudioPullRedundancyEnable(roomConfig.isAudioPullRedundancyEnable());
        meetingConfig.setVip(roomConfig.isVip());
        meetingConfig.setNotShareScreen(roomConfig.isNotShareScreen());
        meetingConfig.setNotShareScreenReason(roomConfig.getNotShareScreenReason());
        meetingConfig.setShareUrl(roomConfig.getShareUrl());
        meetingConfig.setWxShareEnable(roomConfig.isWxShareEnable());
        meetingConfig.setHideMeetingCallInRoom(roomConfig.isHideMeetingCallInRoom());

        // Adds the collection URL under the "collection" key of the cached proxy JSON. If
        // proxyData is not a JSON object, JSONObject throws, the catch swallows it, and the config
        // has no proxies info.
        try {
            if (!TextUtils.isEmpty(proxyData)) {
                JSONObject object = new JSONObject(proxyData);
                object.put("collection", roomConfig.getCollectionUrl());
                meetingConfig.setProxiesInfo(object.toString());
            }
        } catch (Exception e) {
        }

        Intent intent;

        // A share join gets a single 1280x720 VideoInfo and opens ScreenActivity. A normal join
        // gets a 960x540 main entry plus a 320x180 sub entry, each with the third VideoInfo
        // argument as given.
        if (roomConfig.isShare()) {
            VideoInfo videoInfoMain = new VideoInfo(1280, 720, 2000);
            meetingConfig.addVideoInfo(videoInfoMain);

            intent = new Intent(context, ScreenActivity.class);
            intent.putExtra("meetingConfig", meetingConfig);
            context.startActivity(intent);
        } else {
            VideoInfo videoInfoMain = new VideoInfo(960, 540, 1000);
            meetingConfig.addVideoInfo(videoInfoMain);
            VideoInfo videoInfoSub = new VideoInfo(320, 180, 160);
            meetingConfig.addVideoInfo(videoInfoSub);

            // The meeting activity class is read from BMMeetingUISDK.meetingClass, not fixed here.
            intent = new Intent(context, BMMeetingUISDK.meetingClass);
            intent.putExtra("meetingConfig", meetingConfig);
            context.startActivity(intent);
        }

        // SUCCESS is reported right after startActivity returns, before the started activity has
        // done anything.
        BMSDKErrorCode.onResult(BMSDKErrorCode.SUCCESS, roomConfig.getRoomId(), "", listener);
    }
}
