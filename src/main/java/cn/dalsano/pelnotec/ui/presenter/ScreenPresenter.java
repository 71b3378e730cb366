/*
 * Runs a screen-sharing session for the view in one of two modes, picked by the config's binded
 * value: "channel" goes through BoomScreenAPI with clientObserver, and any other value creates a
 * BoomCoreAPI room that reports to mBCEventHandler. init must run first, because it stores
 * mBMMeetingConfig, which switchScreenShare and switchUIState read. Joining, publishing, muting
 * and the routed SDK callbacks run as tasks on mExecutor, and their results reach the view as
 * onMessage codes or updateUIState calls. In room mode a failed connection arms a delayed
 * net-error message on the main-looper handler, and a reconnect cancels it. prompt fetches a
 * notice over HTTP apart from the session.
 */
package cn.dalsano.pelnotec.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.BCEventHandler;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSendAudioConfig;
import cn.dalsano.boomcore.model.input.BCSendVideoConfig;
import cn.dalsano.boomcore.model.output.BCRoomInfo;
import cn.dalsano.boomcore.utils.LooperExecutor;
import cn.dalsano.boomcore.utils.TransErrorCode;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.BoomScreenAPI;
import cn.dalsano.pelnotec.sdk.bean.BMExtendInfo;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.contract.ScreenContract;
import cn.dalsano.pelnotec.util.ContextUtil;
import cn.dalsano.pelnotec.util.GsonUtils;
import cn.dalsano.pelnotec.util.NetUtil;
import cn.dalsano.pelnotec.util.log.LogCat;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.screen.VloudScreenClientImp;
import org.dalsano.webrtc.sdk.screen.VloudScreenClientObserver;

@NBSInstrumented
public class ScreenPresenter implements ScreenContract.Presenter
{
    /**
     * Prefix for this presenter's log lines.
     */
    private final String TAG = "BM-ScreenPresenter";

    /**
     * 根据TPBinded为channel或者room来判断
     */
    private final String TPBinded = "channel";

    /**
     * 断线消息类型及断线退出时间（毫秒）
     */
    private final int Type_Disconnect_Exit = 0;
    /**
     * Equals 40 s. The message is only queued when none is pending, so repeated failures do not
     * push the deadline back; the view hears of the error 40 s after the first failure unless a
     * reconnect clears it.
     */
    private final int Time_Disconnect_Exit = 40000;

    /**
     * Cleared in destroy; each call to the view is guarded by a null check, so tasks that finish
     * after destroy reach no view.
     */
    ScreenContract.View mView;

    private Context mContext;

    /**
     * Handler on the main looper whose callback is mCallback; it carries only the delayed
     * disconnect message.
     */
    Handler mMainHandler;

    /**
     * Null until init has checked and stored a config.
     */
    private BMMeetingConfig mBMMeetingConfig;

    /**
     * Built in joinRoom and kept so that a failure with reason 4002 can rejoin with the same
     * token, room, password, user and extend info.
     */
    BCJoinConfig mBCJoinConfig;

    /**
     * Created on the first onJoinedRoom; room-mode screen sharing does nothing while it is null.
     */
    BMUser mLocalBMUser;

    /**
     * The published room-mode stream, set by onLocalPublish and cleared by onLocalUnPublish; mic
     * toggles in room mode need it.
     */
    BCBoomStream mScreenStream;

    /**
     * Runs init, share and mic requests and the routed SDK callbacks as tasks, so they read and
     * write the presenter's fields from inside those tasks.
     */
    LooperExecutor mExecutor;

    public ScreenPresenter(Context context, ScreenContract.View view)
    {
        mContext = context;

        mView = view;

        // mCallback is not null here: instance field initializers run before the constructor body,
        // even though its declaration comes later in the class.
        mMainHandler = new Handler(Looper.getMainLooper(), mCallback);

        mExecutor = new LooperExecutor(getClass().getName(), 0);

        // Started at once so that tasks posted by init or by early callbacks can run.
        mExecutor.requestStart();
    }

    /**
     * The contract's subscribe and unSubscribe hooks have no work to do; the session starts in
     * init and ends in destroy.
     */
    @Override
    public void subscribe()
    {

    }

    @Override
    public void unSubscribe()
    {

    }

    @Override
    public void init(final BMMeetingConfig config)
    {
        // When validation fails, the view gets MC_SCREEN_ERROR_ENTER_CONFIG with localized text,
        // and the config is not stored.
        mExecutor.execute(() -> {
            if (mView == null)
            {
                return;
            }

            if (config == null)
            {
                String error = mContext.getString(R.string.string_loading_config_null);
                mView.onMessage(BMConstants.MessageCode.MC_SCREEN_ERROR_ENTER_CONFIG, error);
                return;
            }


            // Both join paths connect to the media URL, so an empty or null URL stops here.
            if (TextUtils.isEmpty(config.getMediaUrl()))
            {
                String error = mContext.getString(R.string.string_loading_config_media_null);
                mView.onMessage(BMConstants.MessageCode.MC_SCREEN_ERROR_ENTER_CONFIG, error);
                return;
            }

            // Stored before joining because joinChannel and joinRoom read it.
            mBMMeetingConfig = config;

            // Only an exact "channel" picks channel mode; null or any other value goes to room
            // mode.
            if (TextUtils.equals(TPBinded, mBMMeetingConfig.getBinded()))
            {
                joinChannel();
            }
            else
            {
                joinRoom();
            }

            // TYPE_JOINED is reported as soon as the join call returns and does not wait for
            // onJoinedRoom or OnChannelConnected.
            if (BoomCoreAPI.getInstance().getBMMeetingStateListener() != null)
            {
                BoomCoreAPI.getInstance().getBMMeetingStateListener().onMeetingState(BMMeetingStateListener.TypeMeetingState.TYPE_JOINED);
            }
        });
    }

    @Override
    public void switchScreenShare(final boolean share, final Intent intent)
    {
        // Needs init to have stored mBMMeetingConfig first.
        mExecutor.execute(() -> {
            if (TextUtils.equals(TPBinded, mBMMeetingConfig.getBinded()))
            {
                // Channel mode publishes OPUS audio at a bandwidth of 32 and VP8 video at 15 fps,
                // sized from the first entry of getVideoInfos, so that list must not be empty;
                // user "u1" gets stream id "u1_screen".
                VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create();

                builder.setHasAudio(true)
                        .setAudioEnable(mBMMeetingConfig.isAudioEnable())
                        .setAudioBandWidth(32)
                        .setAudioCodec("OPUS")
                        .setHasVideo(true)
                        .setFps(15)
                        .setVideoCodec("VP8")
                        .addVideoInfo(mBMMeetingConfig.getVideoInfos().get(0).getWidth(), mBMMeetingConfig.getVideoInfos().get(0).getHeight(), mBMMeetingConfig.getVideoInfos().get(0).getBandWidth())
                        .setStreamId(mBMMeetingConfig.getUserId() + "_screen");

                BoomScreenAPI.getInstance().publish(builder.getConfig(), intent);
            }
            else
            {
                // Room mode needs the local user from onJoinedRoom; a call made before the join
                // completes does nothing.
                if (mLocalBMUser == null)
                {
                    return;
                }

                // The same "_screen" suffix as channel mode, but built from the room's user id;
                // publish and unpublish share it.
                String streamId = mLocalBMUser.getUserId() + "_screen";

                if (share)
                {
                    // The audio and video enable flags come from the meeting config, and video is
                    // fixed at 15 fps with one 720 x 1280 layer at a bandwidth value of 2000.
                    BCPublishConfig config = new BCPublishConfig();
                    config.setAudioEnable(mBMMeetingConfig.isAudioEnable());
                    config.setVideoEnable(mBMMeetingConfig.isVideoEnable());
                    config.setAudio(new BCSendAudioConfig(true));
                    BCSendVideoConfig videoConfig = new BCSendVideoConfig(true);
                    videoConfig.setFps(15);
                    ArrayList<BCSendVideoConfig.VideoInfo> videoInfos = new ArrayList<>();
                    videoInfos.add(new BCSendVideoConfig.VideoInfo(720, 1280, 2000));
                    videoConfig.setVideoInfos(videoInfos);
                    config.setVideo(videoConfig);

                    BoomCoreAPI.getInstance().publishScreen(streamId, config, intent);
                }
                else
                {
                    // Stopping sharing unpublishes the same stream id.
                    BoomCoreAPI.getInstance().unPublish(streamId);
                }

                // The local user's flags for this stream are set to share for both video and
                // audio.
                mLocalBMUser.setVideoEnable(streamId, share);

                mLocalBMUser.setAudioEnable(streamId, share);
            }
        });
    }

    @Override
    public void switchUIState(final BMConstants.TypeControllerUI type, final BMConstants.UIEnableState state)
    {
        // Only the mic control type is handled; any other type has no effect.
        mExecutor.execute(() -> {
            LogCat.debug(TAG + " : switchUIState : " + type + " : " + state);

            if (type == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC)
            {
                // Only TRUE enables audio; any other state disables it.
                boolean enableAudio = state == BMConstants.UIEnableState.TRUE;

                if (TextUtils.equals(TPBinded, mBMMeetingConfig.getBinded()))
                {
                    BoomScreenAPI.getInstance().setAudioEnable(enableAudio);
                }
                else
                {
                    // No published stream (before onLocalPublish or after onLocalUnPublish) means
                    // no mute and no view update.
                    if (mScreenStream == null)
                    {
                        return;
                    }

                    // The mute flag is the inverse of the enable flag: enabling audio sends mute =
                    // false.
                    BoomCoreAPI.getInstance().muteStreamAudio(mScreenStream.getStreamID(), !enableAudio);
                }

                if (null != mView)
                {
                    // The view shows the requested state at once and does not wait for a
                    // confirmation from the SDK.
                    mView.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC, enableAudio ? BMConstants.UIEnableState.TRUE : BMConstants.UIEnableState.FALSE);
                }
            }
        });
    }

    @Override
    public void destroy()
    {
        if (mExecutor != null)
        {
            // Nulled after stopping, so a second destroy skips this block.
            mExecutor.requestStop();

            mExecutor = null;
        }

        // TYPE_LEAVE is reported even when init never stored a config.
        if (BoomCoreAPI.getInstance().getBMMeetingStateListener() != null)
        {
            BoomCoreAPI.getInstance().getBMMeetingStateListener().onMeetingState(BMMeetingStateListener.TypeMeetingState.TYPE_LEAVE);
        }

        // mBMMeetingConfig is set only after a successful init; without it nothing was joined, so
        // nothing is left.
        if (mBMMeetingConfig != null && TextUtils.equals(TPBinded, mBMMeetingConfig.getBinded()))
        {
            // Channel mode unpublishes the screen stream before leaving the channel.
            BoomScreenAPI.getInstance().unPublish();

            BoomScreenAPI.getInstance().leaveChannel();
        }
        else if (mBMMeetingConfig != null)
        {
            // Room mode leaves the room, then tears down the core instance created in joinRoom.
            BoomCoreAPI.getInstance().leaveRoom();

            BoomCoreAPI.getInstance().destory();
        }

        // Cleared last, so tasks still queued find no view.
        mView = null;
    }

    /**
     * channel 绑定的方式加入频道
     */
    private void joinChannel()
    {
        // Passing clientObserver routes every channel event back to this presenter; room id, media
        // URL and token come from the stored config.
        BoomScreenAPI.getInstance().joinChannel(mContext, clientObserver, mBMMeetingConfig.getRoomId(), mBMMeetingConfig.getMediaUrl(), mBMMeetingConfig.getMediaToken());
    }

    /**
     * 房间方式加入房间
     */
    private void joinRoom()
    {
        // The core must be created with the media URL and mBCEventHandler before joinRoom, so room
        // events reach this presenter.
        BCConfig config = new BCConfig("test", mContext);

        config.setUri(mBMMeetingConfig.getMediaUrl());

        BoomCoreAPI.getInstance().create(config, mBCEventHandler);

        BMExtendInfo extendInfo = new BMExtendInfo();
        // Extend info carries device model, nickname, app version, custom token, the EnhanceSDK
        // init flag, data channel off, platform and network type.
        extendInfo.setDevice(Build.MODEL);
        extendInfo.setNickname(mBMMeetingConfig.getNickName());
        extendInfo.setVersion(ContextUtil.getVerName(ContextUtil.getContext()));
        extendInfo.setCustom_token(mBMMeetingConfig.getCustomToken());
        extendInfo.setQdtls(EnhanceSDK.getInstance().isInitEnhance());
        extendInfo.setData_channel(false);
        extendInfo.setPlatform("android");
        extendInfo.setNetwork(NetUtil.getNetworkState(ContextUtil.getContext()));        //设置网络类型
        // The nested user info holds the nickname and the fixed cver and pos strings.
        BMExtendInfo.UserInfo userInfo = new BMExtendInfo.UserInfo();
        userInfo.setCver("2.2.1");
        userInfo.setNickname(mBMMeetingConfig.getNickName());
        userInfo.setPos("app_toupingma");
        extendInfo.setUserinfo(userInfo);

        Gson gson = new Gson();

        // Serialized to a JSON string, which travels inside the join config.
        String extendInfoStr = NBSGsonInstrumentation.toJson(gson, extendInfo);

        BCUser user = new BCUser(mBMMeetingConfig.getUserId(), mBMMeetingConfig.getNickName());

        // The custom token goes both inside the extend info and as its own argument.
        mBCJoinConfig = new BCJoinConfig(mBMMeetingConfig.getMediaToken(), mBMMeetingConfig.getRoomId(), mBMMeetingConfig.getPassword(), user, extendInfoStr, mBMMeetingConfig.getCustomToken(), mBMMeetingConfig.getProxiesInfo());

        BoomCoreAPI.getInstance().joinRoom(mBCJoinConfig);
    }

    @Override
    public void prompt(BMMeetingConfig config)
    {
        RequestParams header = new RequestParams();

        // Only English and Chinese set a lan header; any other language sends none.
        if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_ENGLISH)
        {
            header.put("lan", "en");
        }
        else if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_CHINA)
        {
            header.put("lan", "zh");
        }
        header.put("Authorization", "Bearer " + config.getCustomToken());

        /**
         * 请求参数
         */

        RequestParams params = new RequestParams();

        // The host URL from the config with the prompt path appended.
        String url = config.getHostUrl() + "/api/v1/system/prompt";

        LogCat.debug("请求头：lan:Android,Authorization Bearer");
        LogCat.debug("请求地址：" + url);
        // Sent as a POST whose only extra data is the header set built above.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, null, header), new DisposeDataHandle(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj)
            {
                // Only a parsed code of 200 reaches the view; any other code, or a failed request,
                // is only logged.
                PromptInfo promptInfo = GsonUtils.getInstance().fromJson(responseObj.toString(), PromptInfo.class);
                if (200 == promptInfo.getCode() && mView != null)
                {
                    mView.prompt(promptInfo);
                }
            }

            @Override
            public void onFailure(Object reasonObj)
            {
                LogCat.debug("请求失败");
            }
        }));
    }

    /**
     * Consumes only Type_Disconnect_Exit, turning it into MC_NET_ERROR; it returns false for any
     * other what so the message goes on to normal handling.
     */
    private Handler.Callback mCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == Type_Disconnect_Exit)
            {
                if (mView != null)
                {
                    mView.onMessage(BMConstants.MessageCode.MC_NET_ERROR, "");
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Room-mode events from BoomCoreAPI; each one is posted to mExecutor before it touches the
     * fields or the view.
     */
    private BCEventHandler mBCEventHandler = new BCEventHandler()
    {
        @Override
        public void onJoinedRoom(String roomId, BCUser bcUser, BCRoomInfo bcRoomInfo)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onJoinedRoom : " + roomId);

                // Only the first join creates the local user, so a rejoin after reason 4002 keeps
                // the existing object.
                if (mLocalBMUser == null)
                {
                    mLocalBMUser = new BMUser(bcUser, true);
                }

                if (mView != null)
                {
                    mView.onMessage(BMConstants.MessageCode.MC_SCREEN_ROOM_JOIN_SUCCESS, "");
                }
            });
        }

        @Override
        public void onLocalPublish(String roomId, BCBoomStream bcBoomStream)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onLocalPublish : ");

                // Kept for mic toggles; the view's mic state is then synced to the stream's own
                // audio flag.
                mScreenStream = bcBoomStream;

                if (mView != null)
                {
                    mView.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC, mScreenStream.isAudioEnable() ? BMConstants.UIEnableState.TRUE : BMConstants.UIEnableState.FALSE);
                }
            });
        }

        @Override
        public void onLocalUnPublish(String roomId, BCBoomStream bcBoomStream)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onLocalUnPublish : ");

                // Cleared so that later room-mode mic toggles return early.
                mScreenStream = null;
            });
        }

        @Override
        public void onStreamAVStateChange(BCBoomStream bcBoomStream, boolean audioStatus, boolean videoStatus)
        {
            mExecutor.execute(() -> {
                // Only logged; the view is not updated.
                LogCat.debug(TAG + " : onStreamAVStateChange : " + bcBoomStream.getStreamID() + " : " + audioStatus + " : " + videoStatus);
            });
        }

        @Override
        public void onEvicted(String roomId, BCUser bcUser)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onEvicted : " + roomId + " : " + bcUser.getUserName());

                // Only eviction of the local user, matched by user id, reaches the view; eviction
                // of another user is ignored.
                if (mLocalBMUser != null && TextUtils.equals(mLocalBMUser.getUserId(), bcUser.getUserID()))
                {
                    if (mView != null)
                    {
                        mView.onMessage(BMConstants.MessageCode.MC_LOCAL_EVICT, "");
                    }

                    return;
                }
            });
        }

        @Override
        public void onConnectionChangedToState(BCConstant.BCConnectionStateType bcConnectionStateType, int reason)
        {
            // Logged on the calling thread before the work is posted.
            Log.d(TAG, "mBCEventhandler.onConnectionChangedToState : " + bcConnectionStateType + " : " + reason);
            mExecutor.execute(() -> {
                if (mMainHandler == null)
                {
                    return;
                }

                if (bcConnectionStateType == BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_FAILED)
                {
                    // Reason 4002 leaves and rejoins with the saved join config; the exit timer
                    // below is still armed and is cancelled only by RECONNECTED.
                    if (reason == 4002)
                    {
                        BoomCoreAPI.getInstance().leaveRoom();
                        BoomCoreAPI.getInstance().joinRoom(mBCJoinConfig);
                    }


                    // The pending check keeps a single exit message queued, so the delay runs from
                    // the first failure.
                    if (!mMainHandler.hasMessages(Type_Disconnect_Exit))
                    {
                        mMainHandler.sendEmptyMessageDelayed(Type_Disconnect_Exit, Time_Disconnect_Exit);
                    }
                }
                else if (bcConnectionStateType == BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_RECONNECTED)
                {
                    // A reconnect cancels the pending exit message, so the view never sees the net
                    // error.
                    mMainHandler.removeMessages(Type_Disconnect_Exit);
                }
            });
        }

        @Override
        public void onError(int code, String msg)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onError " + code + " : " + msg);

                if (mView == null)
                {
                    return;
                }

                // Known error codes map one to one to view message codes; 4003 reports
                // MC_USER_REJOINED, and any code not listed is only logged.
                switch (code)
                {
                    case TransErrorCode.ERROR_RELEASE_ROOM:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_RELEASE_ROOM, "");
                        break;
                    case TransErrorCode.ERROR_ENHANCE:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_ENHANCE, "");
                        break;
                    case 4003:
                        mView.onMessage(BMConstants.MessageCode.MC_USER_REJOINED, "");
                        break;
                    case TransErrorCode.ERROR_NUMBER_LIMIT:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_NUMBER_LIMIT, "");
                        break;
                    case TransErrorCode.ERROR_REMOVED:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_REMOVE_MEETING, "");
                        break;
                    case TransErrorCode.ERROR_NOT_STARTED:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_MEETING_NT_STARTED, "");
                        break;
                    case TransErrorCode.ERROR_LOCKED:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_MEETING_LOCK, "");
                        break;
                    case TransErrorCode.ERROR_WRONG_PASSWORD:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_ERROR_PASSWORD, "");
                        break;
                    case TransErrorCode.ERROR_WAIT_FOR_MASTER:
                        mView.onMessage(BMConstants.MessageCode.MC_ERROR_WAITFOR_MASTER, "");
                        break;
                }
            });
        }

        @Override
        public void onRoomClosed(String roomId)
        {
            mExecutor.execute(() -> {
                if (mView != null)
                {
                    // The room closed; the view is told with MC_ROOM_CLOSE.
                    mView.onMessage(BMConstants.MessageCode.MC_ROOM_CLOSE, "");
                }
            });
        }
    };

    /**
     * Channel-mode events from BoomScreenAPI. Track, connect-failure, disconnect and reconnect
     * callbacks only log on the calling thread; the others are posted to mExecutor.
     */
    private VloudScreenClientObserver clientObserver = new VloudScreenClientObserver()
    {
        @Override
        public void onVideoTrackAdded()
        {
            Log.d(TAG, "onVideoTrackAdded");
        }

        @Override
        public void onVideoTrackRemoved()
        {
            Log.d(TAG, "onVideoTrackRemoved");
        }

        @Override
        public void onRemoteLeave()
        {
            mExecutor.execute(() -> {
                Log.d(TAG, "onRemoteLeave");

                if (mView != null)
                {
                    // The remote side left; the view is told it was disconnected.
                    mView.disconnected();
                }
            });
        }

        @Override
        public void onFailed(int error_code, String error_msg)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : onFailed : " + error_code + " : " + error_msg);

                if (mView != null)
                {
                    // Any channel failure reaches the view as the generic MC_NET_ERROR, and the
                    // code and text are only logged.
                    mView.onMessage(BMConstants.MessageCode.MC_NET_ERROR, "");
                }
            });
        }

        @Override
        public void OnChannelConnected()
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : OnChannelConnected");

                if (mView != null)
                {
                    // Uses the same join-success code as room mode, so the view handles both modes
                    // alike.
                    mView.onMessage(BMConstants.MessageCode.MC_SCREEN_ROOM_JOIN_SUCCESS, "");
                }
            });
        }

        @Override
        public void OnChannelConnectFailed(int errorCode, String errorReason)
        {
            // These channel connection callbacks only log and do not reach the view.
            LogCat.debug(TAG + " : OnChannelConnectFailed : " + errorCode + " : " + errorReason);
        }

        @Override
        public void OnChannelDisconnected(boolean initiative)
        {
            LogCat.debug(TAG + " : OnChannelDisconnected : " + initiative);
        }

        @Override
        public void OnChannelReconnectComplete(boolean isConnected)
        {
            LogCat.debug(TAG + " : OnChannelReconnectComplete : " + isConnected);
        }

        @Override
        public void OnChannelReconnectFailed()
        {
            LogCat.debug(TAG + " : OnChannelReconnectFailed");
        }

        @Override
        public void OnIceConnectionChanged(VloudScreenClientImp.IceConnectionState iceConnectionState)
        {
            mExecutor.execute(() -> {
                LogCat.debug(TAG + " : OnIceConnectionChanged : " + iceConnectionState);
                if (mView == null)
                {
                    return;
                }

                // Failed maps to MC_NET_ERROR and Disconnected to disconnected(); any other ICE
                // state is only logged.
                if (iceConnectionState == VloudScreenClientImp.IceConnectionState.Failed)
                {
                    mView.onMessage(BMConstants.MessageCode.MC_NET_ERROR, "");
                }
                else if (iceConnectionState == VloudScreenClientImp.IceConnectionState.Disconnected)
                {
                    if (mView != null)
                    {
                        mView.disconnected();
                    }
                }
            });
        }
    };
}
