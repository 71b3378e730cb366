/*
 * Handles requests the meeting SDK makes to the app. onInvokeMethod uploads a log file or invites
 * users: getRoomInfo fetches the room and then call sends the invitation. onSwitchUI opens the
 * settings screen, a warning popup, a share dialog or the address-book invite fragment. Popup
 * state is kept in SPUtil under keys prefixed by the data string. Network calls subscribe on the
 * io scheduler and deliver results on the Android main thread. A type that none of the branches
 * handles reports -1 with an empty message to the SDK's callback.
 */
package com.norrera.common.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.dalsano.pelnotec.opensdk.ObserverAdapter;
import cn.dalsano.pelnotec.opensdk.bean.ResponseBase;
import cn.dalsano.pelnotec.opensdk.bean.UserInfo;
import cn.dalsano.pelnotec.opensdk.http.SDKErrorCode;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.opensdk.utils.GsonUtils;
import cn.dalsano.pelnotec.sdk.bean.BMShareInfo;
import cn.dalsano.pelnotec.util.SPUtil;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.logcat.BMLogCat;
import cn.dalsano.logcat.log.LoganUtil;

import com.norrera.R;
import com.norrera.common.activity.SettingActivity;
import com.norrera.common.widget.MeetingPopupWindow;
import com.norrera.common.widget.ShareDialog;
import com.norrera.fragment.AddressBookFragment;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.BoomBusHttpUtils;
import com.http.BoomBusService;
import com.http.bean.PromptInfo;
import com.http.bean.RoomInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PhoneOnMeetingHandleListener implements OnMeetingHandleListener {

    private static final String TAG = "PhoneOnMeetingHandleListener:";

    @Override
    public void onInvokeMethod(Context context, TypeInvokeMethod type, String data, BMCallback<String> bmCallback) {
        // The three handled types never invoke bmCallback; only unhandled types report back.
        if (type == TypeInvokeMethod.UPDATE_FILE) {
            LoganUtil.f();
            LoganUtil.updateFile(context, data);
        } else if (type == TypeInvokeMethod.CALL_USER) {
            Gson gson = new Gson();
            // data is the JSON of one UserInfo; the invitation uses its user id and room id.
            UserInfo userInfo = gson.fromJson(data, UserInfo.class);
            getRoomInfo(userInfo.getUserId(), userInfo.getRoomId());
        } else if (type == TypeInvokeMethod.CALL_USER_ALL) {
            Gson gson = new Gson();
            ArrayList<UserInfo> userInfoList = gson.fromJson(data, new TypeToken<ArrayList<UserInfo>>() {
            }.getType());
            // User ids are joined with commas, and the room id comes from the first entry. For
            // example, u1, u2 and u3 give "u1,u2,u3". An empty list sends nothing.
            if (!userInfoList.isEmpty()) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < userInfoList.size(); i++) {
                    if (i == 0) {
                        stringBuffer.append(userInfoList.get(0).getUserId());
                    } else {
                        stringBuffer.append("," + userInfoList.get(i).getUserId());
                    }
                }
                getRoomInfo(stringBuffer.toString(), userInfoList.get(0).getRoomId());
            }
        } else {
            if (bmCallback != null) {
                bmCallback.onFailed(-1, "");
            }
        }

    }

    /**
     * Held weakly, so this listener does not keep a React context alive after it is gone.
     */
    WeakReference<ReactContext> reactContextWeakReference;

    public void setReactContext(ReactContext context) {
        reactContextWeakReference = new WeakReference<ReactContext>(context);
    }

    @Override
    public void onSwitchUI(Activity activity, TypeSwitchUI ui, String data, BMCallback<String> bmCallback) {
        // SettingActivity receives "orientation" as true when the current screen is landscape.
        if (ui == TypeSwitchUI.TYPE_SETTING) {
            Log.d("******RLMobileModule", "joinRoom : onSwitchUI : " + ui);
            activity.runOnUiThread(() -> {
                boolean isLandscape = activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("orientation", isLandscape);
                activity.startActivity(intent);
            });
        } else if (ui == TypeSwitchUI.TYPE_PROMPT) {
            // The flags are read under keys prefixed by data. For example, data "88" reads
            // "88isClose" and "88isInMeeting". If either flag is true, the popup request is
            // skipped.
            boolean isClose = SPUtil.getBoolean(activity, data + "isClose", false);
            boolean isInMeeting = SPUtil.getBoolean(activity, data + "isInMeeting", false);
            //判断弹窗显示
            if (isClose || isInMeeting) return;
            //请求弹窗数据
            prompt(new BMCallback<PromptInfo>() {
                @Override
                public void onSuccess(PromptInfo result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //判断弹窗开关
                            if (TextUtils.equals(result.getIsGuard(), "1")) {
                                //判断是否进入过会议
                                if (TextUtils.equals(result.getIsJoin(), "0")) {
                                    SPUtil.putString(activity, data + "warningMessage", result.getTip());
                                }
                                String warningMessage = SPUtil.getString(activity, data + "warningMessage", "");
                                if (!TextUtils.isEmpty(warningMessage)) {
                                    new MeetingPopupWindow(activity, warningMessage, data).show(activity);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        } else if (ui == TypeSwitchUI.TYPE_SHARE_INVITE) {
            BMLogCat.debug(TAG + data);
            activity.runOnUiThread(() -> {
                // data is parsed as BMShareInfo JSON on the UI thread, right before the dialog is
                // built.
                BMShareInfo bmShareInfo = GsonUtils.gsonToBean(data, BMShareInfo.class);
                new ShareDialog(activity, bmShareInfo).show();
            });
        } else if (ui == TypeSwitchUI.TYPE_INVITE) {
            BMLogCat.debug(TAG + data);
            // The invite screen is added as a fragment into flMeetingExtend. This needs activity
            // to be a MeetingActivity.
            activity.runOnUiThread(() -> {
                boolean isLandscape = activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                Bundle bundle = new Bundle();
                bundle.putBoolean("orientation", isLandscape);
                AddressBookFragment addressBookFragment = new AddressBookFragment.Builder()
                        .setComponentName("RootAddressBookInvite")
                        .setLaunchOptions(bundle)
                        .build();
                ((MeetingActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(R.id.flMeetingExtend, addressBookFragment).commitAllowingStateLoss();
            });
        } else {
            // Any other UI type reports failure with code -1 and an empty message.
            bmCallback.onFailed(-1, "");
        }
    }

    /**
     * A success code with data calls onSuccess, and a success code without data calls onFailed
     * with that code and message. Any other code calls neither, so the callback is not invoked at
     * all. A transport error calls onFailed with -1 and the exception's message.
     */
    public static void prompt(BMCallback<PromptInfo> callback) {
        BoomBusHttpUtils.createService(BoomBusService.class).prompt()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ResponseBase<PromptInfo>>() {
                    @Override
                    public void onNext(ResponseBase<PromptInfo> response) {
                        if (response.getCode() == SDKErrorCode.SUCCESS.getCode()) {
                            if (response.getData() != null)
                                callback.onSuccess(response.getData());
                            else
                                callback.onFailed(response.getCode(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(-1, e.getMessage());
                    }
                });
    }

    /**
     * Sends a JSON body with "user_list" as the comma-joined ids and "meeting_id" as an integer.
     * For example, meetID "42" is sent as 42. A non-numeric meetID makes parseInt throw before any
     * request is made. The response is not used.
     */
    public static void call(String ids, String meetID) {
        Map map = new HashMap();
        map.put("user_list", ids);
        map.put("meeting_id", Integer.parseInt(meetID));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.gsonString(map));
        BoomBusHttpUtils.createService(BoomBusService.class).inviteUser(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ResponseBase<Object>>() {
                    @Override
                    public void onNext(ResponseBase<Object> response) {
                        if (response.getCode() == SDKErrorCode.SUCCESS.getCode()) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Looks up the room for meetID, then invites ids using the id returned by the server. Errors,
     * non-success codes and answers without the room are dropped.
     */
    public static void getRoomInfo(String ids, String meetID) {
        BoomBusHttpUtils.createService(BoomBusService.class).meetingInfo(meetID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ResponseBase<RoomInfo>>() {
                    @Override
                    public void onNext(ResponseBase<RoomInfo> response) {
                        if (response.getCode() == SDKErrorCode.SUCCESS.getCode() && response.getData() != null) {
                            RoomInfo data = response.getData();
                            call(ids, data.getId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
