package cn.dalsano.pelnotec.opensdk;

import android.app.Activity;
import android.content.Context;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.BMSDKErrorCode;
import cn.dalsano.pelnotec.RoomConfig;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.opensdk.apibean.BMRoomInfo;
import cn.dalsano.pelnotec.opensdk.apibean.BMUserInfo;
import cn.dalsano.pelnotec.opensdk.bean.CreateRoomInfo;
import cn.dalsano.pelnotec.opensdk.bean.ResponseBase;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.listener.BMCancelableCallback;
import cn.dalsano.pelnotec.opensdk.login.AppIdAuthParam;
import cn.dalsano.pelnotec.opensdk.login.LoginResult;
import cn.dalsano.pelnotec.opensdk.room.BMCreateRoomConfig;
import cn.dalsano.pelnotec.opensdk.room.BMJoinRoomConfig;
import cn.dalsano.pelnotec.opensdk.room.BMRoomAppearanceConfig;
import cn.dalsano.pelnotec.opensdk.room.RoomPreserver;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingInfoChangeListener;
import cn.dalsano.pelnotec.opensdk.utils.GsonUtils;
import cn.dalsano.pelnotec.opensdk.utils.SharePreferenceUtils;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMRoom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What PelnoTec.getOpenApi returns: sign-in, meetings and meeting settings, run through
 * BMMeetingUISDK from the context it was got with. Listeners and held values are shared by every
 * OpenApi.
 */
public class OpenApi {

    /**
     * The user's bearer token for the business server, as the host saves it with
     * SharePreferenceUtils.
     */
    private static final String CUSTOM_TOKEN = "bus_customToken";

    private static volatile OnMeetingInfoChangeListener sOnMeetingInfoChangeListener;
    /**
     * The user of the last join or create: the local user of the meeting in progress.
     */
    private static volatile String sLocalUserId;
    /**
     * Switches the present meeting screen has no place for (1/0, modes); held only.
     */
    private static volatile int sChatEnable = 1;
    private static volatile int sGiveLikeEnable = 1;
    private static volatile int sScreenShareModel;
    private static volatile int sFileUpdateModel;

    private final Context context;

    OpenApi(Context context) {
        this.context = context;
    }

    /**
     * Signs the user in on the server (POST api/v3/user/login-by-appid) with the config's app id
     * and the signature in param. A code other than 200, or no answer (-1), goes to onFailed.
     */
    public void loginByAppId(AppIdAuthParam param, BMCallback<LoginResult> callback) {
        OpenSDKConfig config = PelnoTec.getOpenSdkConfig();
        RequestParams params = new RequestParams();
        params.put("app_id", config.getAppId());
        params.put("user_id", param.getUserId());
        params.put("user_name", param.getUserName());
        params.put("account", param.getAccount());
        params.put("nonce", param.getNonce());
        params.put("expire_time", param.getExpireTime());
        params.put("signature", param.getSignature());
        String url = config.getServerUrl() + (config.getServerUrl().endsWith("/") ? "" : "/") + "api/v3/user/login-by-appid";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params, null), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ResponseBase<?> response = GsonUtils.gsonToBean(responseObj.toString(), ResponseBase.class);
                if (response.getCode() == BMSDKErrorCode.SUCCESS) {
                    callback.onSuccess(new LoginResult());
                } else {
                    callback.onFailed(response.getCode(), response.getMsg());
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                callback.onFailed(-1, reasonObj.toString());
            }
        }));
    }

    public void setRoomAppearance(BMRoomAppearanceConfig config) {
        RoomPreserver.getInstance().setAppearanceConfig(config);
    }

    /**
     * The listener hears the local user enter and leave meetings (see MEETING_STATE_LISTENER).
     */
    public void setOnMeetingInfoChangeListener(OnMeetingInfoChangeListener listener) {
        sOnMeetingInfoChangeListener = listener;
    }

    /**
     * BMMeetingUISDK.joinRoom; the config's notice, mirror, small-window and volume settings
     * become the meeting settings first. Success is reported once the meeting screen is started.
     */
    public void join(BMJoinRoomConfig config, BMCancelableCallback<Void> callback) {
        sLocalUserId = config.getUserId();
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_NOTICE, config.isShowInOutMeetingNotice());
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_VIDEO_MIR, config.isVideoMir());
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_HORIZONTAL_SUB_VIDEO, config.isHorizontalSubVideo());
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_AUDIO_OUTPUT_MODE,
                config.getVolumeType() == BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_VOIP);
        BMMeetingUISDK.joinRoom(context, withServer(config.toRoomConfig()), (code, roomId, message) -> {
            if (code == BMSDKErrorCode.SUCCESS) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * BMMeetingUISDK.createRoom; success carries the meeting number the server gave.
     */
    public void create(BMCreateRoomConfig config, BMCancelableCallback<CreateRoomInfo> callback) {
        sLocalUserId = config.getUserId();
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_VIDEO_MIR, config.isVideoMir());
        BMMeetingUISDK.createRoom(context, withServer(config.toRoomConfig()), (code, roomId, message) -> {
            if (code == BMSDKErrorCode.SUCCESS) {
                callback.onSuccess(new CreateRoomInfo(roomId));
            } else {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Adds the server, token, collection address and invitation base from the SDK config. WeChat
     * sharing is offered when the host takes the share hand-off (OnMeetingHandleListener).
     */
    private static RoomConfig withServer(RoomConfig roomConfig) {
        OpenSDKConfig config = PelnoTec.getOpenSdkConfig();
        String url = config.getServerUrl();
        roomConfig.setUrl(url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
        roomConfig.setCustomToken(SharePreferenceUtils.getString(config.getContext(), CUSTOM_TOKEN, ""));
        roomConfig.setCollectionUrl(config.getCollectionUrl());
        roomConfig.setShareUrl(config.getMeetingWebHost());
        roomConfig.setWxShareEnable(config.getOnMeetingHandleListener() != null);
        roomConfig.setAudioPushRedundancyEnable(PelnoTec.getVideoParamSdkConfig().isAudioPushRedundancyEnable());
        return roomConfig;
    }

    public void setShowInOutMeetingNotice(boolean show) {
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_NOTICE, show);
    }

    public void setVideoMir(boolean mirror) {
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_VIDEO_MIR, mirror);
    }

    /**
     * true = speaker (media volume), false = VOIP; the meeting setting counts the other way round.
     */
    public void setAudioOutputMode(boolean speaker) {
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_AUDIO_OUTPUT_MODE, !speaker);
    }

    public void setIsHorizontalSubVideo(boolean hide) {
        BMMeetingUISDK.setMeetingSetting(context, BMConstants.TypeMeetingSetting.TYPE_HORIZONTAL_SUB_VIDEO, hide);
    }

    public void setChatEnable(int enable) {
        sChatEnable = enable;
    }

    public void setGiveLikeEnable(int enable) {
        sGiveLikeEnable = enable;
    }

    public void setScreenShareModel(int model) {
        sScreenShareModel = model;
    }

    public void setFileUpdateModel(int model) {
        sFileUpdateModel = model;
    }

    /**
     * The meeting in progress (BMRoom); its room id is null when there is none.
     */
    public BMRoomInfo getBMRoomInfo() {
        BMMeetingConfig config = BMRoom.getInstance().getBMMeetingConfig();
        return new BMRoomInfo(config == null ? null : config.getRoomId());
    }

    /**
     * Set on BMMeetingUISDK by PelnoTec.init. The meeting screens' TYPE_JOINED / TYPE_LEAVE become
     * onUserStateChanged plus onUserJoined, or onUserLefted and onExitRoom(0, false, false), of the
     * local user. Their screen hand-offs go to the OnMeetingHandleListener of the SDK config:
     * TYPE_SETTING as TYPE_SETTING, TYPE_SHARE (data: the server's share answer) as
     * TYPE_SHARE_INVITE, with wxShareEnable and showAddressInvitation added. The meeting screens
     * expect no answer, so the callback is null.
     */
    static final BMMeetingStateListener MEETING_STATE_LISTENER = new BMMeetingStateListener() {
        @Override
        public void onMeetingState(TypeMeetingState typeMeetingState) {
            OnMeetingInfoChangeListener listener = sOnMeetingInfoChangeListener;
            if (listener == null) {
                return;
            }
            BMUserInfo local = new BMUserInfo(sLocalUserId);
            listener.onUserStateChanged(local, typeMeetingState);
            if (typeMeetingState == TypeMeetingState.TYPE_JOINED) {
                listener.onUserJoined(local);
            } else {
                listener.onUserLefted(local);
                listener.onExitRoom(0, false, false);
            }
        }

        @Override
        public void onSwitchUI(Activity activity, TypeSwitchUI typeSwitchUI, boolean open) {
            onSwitchUI(activity, typeSwitchUI, String.valueOf(open));
        }

        @Override
        public void onSwitchUI(Activity activity, TypeSwitchUI typeSwitchUI, String data) {
            OnMeetingHandleListener handler = PelnoTec.getOpenSdkConfig().getOnMeetingHandleListener();
            if (handler == null) {
                return;
            }
            String handed = data;
            if (typeSwitchUI == TypeSwitchUI.TYPE_SHARE) {
                // The share data gets the meeting's WeChat switch; the host that takes this
                // hand-off also takes TYPE_INVITE, so it offers its address book.
                try {
                    handed = new JSONObject(data).put("wxShareEnable", BMRoom.getInstance().isWxShareEnable())
                            .put("showAddressInvitation", true).toString();
                } catch (JSONException e) {
                }
            }
            handler.onSwitchUI(activity, typeSwitchUI == TypeSwitchUI.TYPE_SHARE
                    ? OnMeetingHandleListener.TypeSwitchUI.TYPE_SHARE_INVITE
                    : OnMeetingHandleListener.TypeSwitchUI.TYPE_SETTING, handed, null);
        }
    };
}
