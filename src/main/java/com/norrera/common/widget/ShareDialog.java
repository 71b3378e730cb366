/*
 * Builds a bottom sheet that shows a meeting's title, room id and password and offers copy-invite,
 * WeChat share and address-book invite actions. The constructor reads the BMShareInfo into fields
 * that the request methods reuse later. Copy and WeChat each chain two requests: shareHash posts
 * the joined meeting details and yields a hash, then userShare posts that hash and returns a
 * ShareInfo, and only then is the text copied or the WeChat message sent and the dialog closed.
 * Both requests run on the io scheduler and report back on the main thread; a failure shows a
 * toast and leaves the dialog open.
 */
package com.norrera.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalsano.pelnotec.opensdk.ObserverAdapter;
import cn.dalsano.pelnotec.opensdk.bean.ResponseBase;
import cn.dalsano.pelnotec.opensdk.http.SDKErrorCode;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.utils.GsonUtils;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.bean.BMShareInfo;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.logcat.BMLogCat;

import com.norrera.MainApplication;
import com.norrera.R;
import com.norrera.common.utils.DisplayUtil;
import com.norrera.common.utils.ShareUtils;
import com.norrera.fragment.AddressBookFragment;
import com.http.BoomBusHttpUtils;
import com.http.BoomBusService;
import com.http.bean.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 分享会议
 */
public class ShareDialog {


    private Activity mActivity;
    private Dialog dialog;
    private LinearLayout mWxLayout;
    private View divide_wx;
    /**
     * Set once in the constructor and read by shareHash and userShare. The password field holds
     * either the real password or the "not set" placeholder text.
     */
    private String meetingStartTime;
    private String meetingEndTime;
    private String title;
    private String password;
    private String roomId;
    private LinearLayout llAddressInvit;
    private TextView mTvDialogShareRoomid;
    private LinearLayout mLlDialogShareWx;
    private LinearLayout mLlDialogShareCopy;
    private TextView mTvDialogShareCancel;
    private TextView mTvDialogShareTitle;
    private TextView mTvDialogSharePwd;
    public ShareDialog(Activity activity, BMShareInfo info) {
        mActivity = activity;
        //初始化Dialog
        dialog = new Dialog(mActivity);
        // Back-press or outside-touch cancels and any dismiss also clears the field. After that,
        // show() does nothing and copy() returns early, so each instance serves one showing.
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_meeting_share, null);
        this.dialog.setContentView(view);
        // Using the shorter screen side keeps the sheet the same width in portrait and landscape.
        // On a 1080 by 2340 screen, the 1080 side is used, minus dip2px of 16.
        int min = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);

        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        layoutParams.width = min - DisplayUtil.dip2px(activity, 16);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dialog.getWindow().setAttributes(layoutParams);

        // The window is already dereferenced above; this block sets bottom-centre gravity, a
        // background colour resource and the slide animation style.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }
        mWxLayout = view.findViewById(R.id.ll_wx);
        divide_wx = view.findViewById(R.id.divider_wx);
        mLlDialogShareCopy = view.findViewById(R.id.ll_dialog_share_copy);
        mLlDialogShareWx = view.findViewById(R.id.ll_dialog_share_wx);
        mTvDialogShareCancel = view.findViewById(R.id.tv_dialog_share_cancel);
        mTvDialogShareTitle = view.findViewById(R.id.tv_dialog_share_title);
        mTvDialogShareRoomid = view.findViewById(R.id.tv_dialog_share_roomid);
        mTvDialogSharePwd = view.findViewById(R.id.tv_dialog_share_pwd);
        llAddressInvit = view.findViewById(R.id.llAddressInvit);

        // When WeChat sharing is disabled, both the WeChat entry and its divider are hidden, so no
        // stray line is left.
        if (!info.isWxShareEnable()) {
            divide_wx.setVisibility(View.GONE);
            mWxLayout.setVisibility(View.GONE);
        }
        BMMeetingConfig bmMeetingConfig = BMRoom.getInstance().getBMMeetingConfig();
        // Shown only when all three hold: the info asks for it, the room config exists, and that
        // config does not hide in-room call invites. A null config hides it.
        llAddressInvit.setVisibility((info.isShowAddressInvitation() && bmMeetingConfig!=null && !bmMeetingConfig.isHideMeetingCallInRoom()) ? View.VISIBLE : View.GONE);
        // Formats in the device's default time zone with the year, month, day and hour:minute
        // pattern. The same strings feed both the hash request and the copied text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        title = info.getRoomName();
        // Scheduled meetings (end time above zero) use their stored start and end seconds.
        // Otherwise the real start is used, and the end is put one hour later: start seconds ×
        // 1000 plus 3,600,000 ms.
        if (info.getEndTime() > 0) {
            meetingStartTime = sdf.format(new Date(info.getStarTime() * 1000L));
            meetingEndTime = sdf.format(new Date(info.getEndTime() * 1000L));
        } else {
            meetingStartTime = sdf.format(new Date(info.getRealStartTime() * 1000L));
            meetingEndTime = sdf.format(new Date(info.getRealStartTime() * 1000L + 60 * 60 * 1000));
        }

        password = activity.getResources().getString(R.string.boom_string_meeting_share_pwd_not_set);
        if (!TextUtils.isEmpty(info.getPassword())) {
            password = info.getPassword();
        }
        roomId = info.getRoomId();

        mTvDialogSharePwd.setText(String.format(activity.getResources().getString(R.string.boom_string_boom_share_password), password));
        mTvDialogShareRoomid.setText(String.format(activity.getResources().getString(R.string.boom_string_boom_share_roomid), roomId));
        mTvDialogShareTitle.setText(String.format(activity.getResources().getString(R.string.boom_string_boom_share_title), title));


        // Copy flow: hash request, then share request with that hash, then build and copy the text
        // and close. A failure at either step only toasts.
        mLlDialogShareCopy.setOnClickListener(v -> shareHash(info, new BMCallback<String>() {
            @Override
            public void onSuccess(String hash) {
                userShare(info, hash, new BMCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo data) {
                        copy(info, data, hash);
                        dismiss();

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtils.showMessage(mActivity, code, message);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.showMessage(mActivity, code, message);
            }
        }));

        // Same two-step chain as copy, but the final step sends the ShareInfo to WeChat instead of
        // the clipboard.
        mLlDialogShareWx.setOnClickListener(v -> shareHash(info, new BMCallback<String>() {
            @Override
            public void onSuccess(String data) {
                userShare(info, data, new BMCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo data) {
                        share(data);
                        dismiss();

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtils.showMessage(mActivity, code, message);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.showMessage(mActivity, code, message);
            }
        }));

        mTvDialogShareCancel.setOnClickListener(v -> dismiss());

        llAddressInvit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orientation = mActivity.getResources().getConfiguration().orientation;
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                Bundle launchOptions = new Bundle();
                launchOptions.putBoolean("orientation", isLandscape);
                launchOptions.putString("roomId", roomId);
                launchOptions.putBoolean("isInMeeting", true);
                // The cast requires the host to be a MeetingActivity holding flMeetingExtend.
                // commitAllowingStateLoss lets the add go through even after state was saved.
                AddressBookFragment addressBook = new AddressBookFragment.Builder().setComponentName("RootAddressBookInvite").setLaunchOptions(launchOptions).build();
                ((MeetingActivity) mActivity).getSupportFragmentManager().beginTransaction().add(R.id.flMeetingExtend, addressBook).commitAllowingStateLoss();
                // Closes the sheet right after queueing the address-book fragment, so the fragment
                // opens on its own.
                dismiss();
            }
        });

    }


    private void copy(BMShareInfo info, ShareInfo data, String hash) {
        BMLogCat.debug("ShareDialogonSuccess" + hash);
        // A callback can arrive after the dialog was dismissed or cancelled; the cleared reference
        // stops the copy in that case.
        if (dialog == null) {
            return;
        }
        // The invite text uses the already-formatted title, room id and password labels from the
        // TextViews, not the raw values, plus the start time and the URL from the share response.
        StringBuffer sb = new StringBuffer();
        sb.append(info.getLanchUserNickName()).append(" " + "邀请您参加视频会议").append("\n");
        sb.append(mTvDialogShareTitle.getText()).append("\n");
        sb.append("会议时间:").append(meetingStartTime).append("\n\n");
        sb.append("点击链接加入会议").append("\n");
        sb.append(data.getUrl()).append("\n\n");
        sb.append(mTvDialogShareRoomid.getText()).append("\n");
        sb.append(mTvDialogSharePwd.getText());

        Log.d("ShareDialog", "onSuccess");
        copyContentToClipboard(sb.toString(), mActivity);
        // The code argument 1 is passed to ToastUtils along with the confirmation text.
        ToastUtils.showMessage(mActivity, 1, "已复制到剪切板");

    }


    private void share(final ShareInfo data) {

        try {

            String img_url = data.getImg_url();
            String shareTitle = data.getTitle();
            String shareContent = data.getContent();
            String shareUrl = data.getUrl();

            if (img_url.startsWith("http://")) {
                img_url = img_url.replace("http://", "https://");
            }
            // No mini-program user name means a plain web page sent to a chat session; with a user
            // name, it is sent as a mini program using that name and the response's path.
            if (TextUtils.isEmpty(data.getUserName())) {
                ShareUtils.shareWxWebpage(MainApplication.getAppContext(), shareUrl, shareTitle, shareContent, img_url, SendMessageToWX.Req.WXSceneSession, null);
            } else {
                ShareUtils.shareWxMiniProgram(MainApplication.getAppContext(), shareUrl, shareTitle, shareContent, img_url, data.getUserName(), data.getPath(), null);
            }

        } catch (Exception e) {
            BMLogCat.debug("ShareDialogshare" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void shareHash(BMShareInfo info, BMCallback<String> callback) {
        // The five values are joined with "&" into one string. For room "123", title "Weekly" and
        // password "abc", the result is "123&<start>&<end>&Weekly&abc". A value that contains "&"
        // is not escaped.
        String shareInfo = info.getRoomId() + "&" + meetingStartTime + "&" + meetingEndTime + "&" + title + "&" + password;
        Map<String, String> params = new HashMap<>();
        params.put("fullurl", shareInfo);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.gsonString(params));
        BoomBusHttpUtils.createService(BoomBusService.class).shareHash(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<ResponseBase<String>>() {
            @Override
            public void onNext(ResponseBase<String> responseBase) {
                // Another code, or a success code with null data, is passed to onFailed with the
                // server's code and message.
                if (responseBase.getCode() == SDKErrorCode.SUCCESS.getCode()) {
                    if (responseBase.getData() != null) {
                        callback.onSuccess(responseBase.getData());
                    } else {
                        callback.onFailed(responseBase.getCode(), responseBase.getMsg());
                    }
                } else {
                    callback.onFailed(responseBase.getCode(), responseBase.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                BMLogCat.d("ShareDialog shareHash onError" + throwable.getMessage());
                // Transport errors have no server code, so -1 is reported together with the
                // throwable's message.
                callback.onFailed(-1,throwable.getMessage());
            }
        });
    }


    /**
     * Posts the launcher's nickname, the room id as meeting_code, the hash from shareHash, and the
     * title as item. Success needs both the success code and non-null data; otherwise the server's
     * code and message go to onFailed.
     */
    private void userShare(BMShareInfo info, String hash, BMCallback<ShareInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", info.getLanchUserNickName());
        params.put("meeting_code", info.getRoomId());
        params.put("hash", hash);
        params.put("item", title);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.gsonString(params));
        BoomBusHttpUtils.createService(BoomBusService.class).share(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<ResponseBase<ShareInfo>>() {
            @Override
            public void onNext(ResponseBase<ShareInfo> responseBase) {
                if (responseBase.getCode() == SDKErrorCode.SUCCESS.getCode()) {

                    if (responseBase.getData() != null) {
                        callback.onSuccess(responseBase.getData());
                    } else {
                        callback.onFailed(responseBase.getCode(), responseBase.getMsg());
                    }

                } else {
                    callback.onFailed(responseBase.getCode(), responseBase.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                BMLogCat.d("ShareDialog userShare onError" + throwable.getMessage());
                // As in shareHash, a network or parse error is reported with code -1.
                callback.onFailed(-1,throwable.getMessage());
            }
        });
    }


    /**
     * Replaces the current primary clip with a plain-text clip labelled "Label".
     */
    public void copyContentToClipboard(String content, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * 显示对话框的方法
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 关闭对话框的方法
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clears the reference even when it was already null, so a repeated dismiss() is harmless.
        release();
    }

    private void release() {
        dialog = null;
    }
}
