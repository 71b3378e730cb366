/*
 * Builds a bottom-anchored dialog that shows a meeting's title, room id and password, and offers
 * two share actions plus a cancel button. The constructor does all the work: it sizes and
 * positions the window, reads the meeting schedule from the room's app info or derives a one-hour
 * slot from the supplied time, and fills the text rows. Both share rows first post the same pipe
 * of room id, times, title and password to the host's share-hash endpoint. The copy row turns the
 * returned hash into an invitation text on the clipboard, while the Wx row sends the hash on to a
 * second request in shareWX. The `dialog` field is cleared on cancel, dismiss or release, and the
 * network callbacks check it so that late responses are ignored.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.net.bean.BMMeetingAppInfoResult;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.pelnotec.util.log.LogCat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShareDialog {
    /**
     * Becomes null once the dialog is cancelled or dismissed, which makes show() a no-op and tells
     * pending share callbacks to drop their result, so an instance is good for one showing.
     */
    Dialog dialog;
    LinearLayout mLlDialogShareWx;
    TextView mTvDialogShareTitle;
    TextView mTvDialogShareRoomid;
    TextView mTvDialogSharePwd;
    private TextView mTvDialogShareCancel;
    private View divide_wx;
    private LinearLayout mWxLayout;
    private LinearLayout mLlDialogShareCopy;
    /**
     * Start and end strings are written once by the constructor and then reused, unchanged, in
     * both share requests and the copied text.
     */
    String meetingStartTime;
    private String meetingEndTime;
    String title;
    String roomId;
    private String password;

    /**
     * The layout, texts and click handlers are all set up here, so a caller only needs to invoke
     * show(); currentTimeMillis is used only when the room has no app info.
     */
    public ShareDialog(Activity context, BMRoomInterface bmRoomInterface, long currentTimeMillis) {
        dialog = new Dialog(context);
        // Cancel and dismiss both clear the dialog reference, covering back-press and
        // outside-touch closes as well as dismiss().
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_meeting_share, null);
        dialog.setContentView(view);
        // The shorter screen side is used so that the width stays the same in portrait and
        // landscape.
        int min = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is that side less 16 dp, and the 8 dp bottom margin lifts the card off the screen
        // edge; on a 1080 x 2340 screen the width is 1080 px minus 16 dp in pixels.
        layoutParams.width = min - DisplayUtil.dip2px(context, 16);
        layoutParams.bottomMargin = DisplayUtil.dip2px(context, 8);
        view.setLayoutParams(layoutParams);

        // getWindow() may be null, so the gravity, transparent background and animation are only
        // applied when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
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

        // Hiding both the Wx row and its divider keeps the layout free of a dangling separator
        // when that share path is off.
        if (!bmRoomInterface.isWxShareEnable()) {
            divide_wx.setVisibility(View.GONE);
            mWxLayout.setVisibility(View.GONE);
        }

        // Scheduled meetings take their title and start and end from the app info; dates are
        // expected as three dash-separated parts, so parts [Y, M, D] become "Y年M月D日 " followed by
        // the time.
        if (bmRoomInterface.getBMRoomStateVM().getMeetingAppInfo() != null) {
            BMMeetingAppInfoResult result = bmRoomInterface.getBMRoomStateVM().getMeetingAppInfo();
            title = result.getData().getTitle();
            String date = result.getData().getStartDate();
            String[] split = date.split("-");
            meetingStartTime = split[0] + "年" + split[1] + "月" + split[2] + "日 " + result.getData().getStartTime();

            date = result.getData().getEndDate();
            split = date.split("-");
            meetingEndTime = split[0] + "年" + split[1] + "月" + split[2] + "日 " + result.getData().getEndTime();
        } else {
            // Without app info, the title uses the nickname of the user whose id is the master id,
            // falling back to the local user when that id is not found among participants.
            BMUser user = bmRoomInterface.getBMParticipantVM().getUser(bmRoomInterface.getBMRoomStateVM().getMasterId());
            if (user == null) {
                user = bmRoomInterface.getBMParticipantVM().getLocalBMUser();
            }
            title = user.getNickName() + context.getResources().getString(R.string.string_meeting_launch_meeting);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            Calendar c = Calendar.getInstance();
            Date date = new Date(currentTimeMillis);
            c.setTime(date);
            String startday = dayFormat.format(c.getTime());
            String starttime = timeFormat.format(c.getTime());

            Calendar d = Calendar.getInstance();
            // The end is fixed at one hour (3,600,000 ms) after the start, so a 23:30 start yields
            // 00:30, and the day string moves to the next day.
            Date endDate = new Date(currentTimeMillis + 60 * 60 * 1000);
            d.setTime(endDate);
            String endday = dayFormat.format(d.getTime());
            String endtime = timeFormat.format(d.getTime());


            meetingStartTime = startday + " " + starttime;
            meetingEndTime = endday + " " + endtime;
        }

        // The "not set" resource text is the default and is replaced only by a non-empty room
        // password; either value is then what is shown and sent.
        password = context.getResources().getString(R.string.string_meeting_share_pwd_not_set);
        if (!TextUtils.isEmpty(bmRoomInterface.getBMRoomStateVM().getPassword())) {
            password = bmRoomInterface.getBMRoomStateVM().getPassword();
        }
        roomId = bmRoomInterface.getBMRoomStateVM().getRoomId();
        mTvDialogSharePwd.setText(String.format(context.getResources().getString(R.string.string_boom_share_password), password));
        mTvDialogShareRoomid.setText(String.format(context.getResources().getString(R.string.string_boom_share_roomid), roomId));
        mTvDialogShareTitle.setText(String.format(context.getResources().getString(R.string.string_boom_share_title), title));

        mLlDialogShareCopy.setOnClickListener(v -> {
            RequestParams requestParams = new RequestParams();
            // The hash request encodes the meeting as roomId&start&end&title&password, so none of
            // those fields can contain '&' without blurring the parts.
            requestParams.put("fullurl", bmRoomInterface.getBMRoomStateVM().getRoomId() + "&" + meetingStartTime + "&" + meetingEndTime + "&" + title + "&" + password);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(bmRoomInterface.getHostUrl() + "/api/share/hash", requestParams, bmRoomInterface.getHeader()), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Log.d("ShareDialog", "onSuccess" + responseObj.toString());
                    // A null dialog means the user has closed it while the request was in flight,
                    // so the response is discarded.
                    if (dialog == null) {
                        return;
                    }
                    JsonObject jsonObject = new JsonParser().parse(responseObj.toString()).getAsJsonObject();
                    // A non-empty share URL from the room takes priority; otherwise a host URL
                    // containing the staging host picks the second base URL, and anything else
                    // keeps the first.
                    String url = "https://share.example/?p=";
                    if (!TextUtils.isEmpty(bmRoomInterface.getShareUrl())) {
                        url = bmRoomInterface.getShareUrl();
                    } else {
                        if (bmRoomInterface.getHostUrl().contains("staging-api.example")) {
                            url = "https://invite.example/?p=";
                        }
                    }

                    BMUser user = bmRoomInterface.getBMParticipantVM().getLocalBMUser();
                    StringBuffer sb = new StringBuffer();
                    // The server's "data" field is the hash, appended directly after the base URL
                    // to form the join link.
                    String data = jsonObject.get("data").getAsString();
                    sb.append(user.getNickName()).append(" 邀请您参加视频会议").append("\n");
                    sb.append(mTvDialogShareTitle.getText()).append("\n");
                    sb.append("会议时间:").append(meetingStartTime).append("\n\n");
                    // The text reuses the on-screen title, room id and password rows, so it
                    // matches exactly what the dialog displays.
                    sb.append("点击链接加入会议\n" + url).append(data).append("\n\n");
                    sb.append(mTvDialogShareRoomid.getText()).append("\n");
                    sb.append(mTvDialogSharePwd.getText());
                    Log.d("ShareDialog", "onSuccess : " + sb.toString());
                    copyContentToClipboard(sb.toString(), context);
                    ToastUtils.showMessage(context, ToastUtils.TYPE_CENTER, "已复制到剪切板");
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Log.d("ShareDialog", "onFailure" + reasonObj.toString());
                }
            }));

        });
        mLlDialogShareWx.setOnClickListener(v -> {
            RequestParams requestParams = new RequestParams();
            // Both share rows send the same request so that they obtain the same kind of hash;
            // only the success handling differs.
            requestParams.put("fullurl", bmRoomInterface.getBMRoomStateVM().getRoomId() + "&" + meetingStartTime + "&" + meetingEndTime + "&" + title + "&" + password);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(bmRoomInterface.getHostUrl() + "/api/share/hash", requestParams, bmRoomInterface.getHeader()), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Log.d("ShareDialog", "onSuccess" + responseObj.toString());
                    if (dialog == null) {
                        return;
                    }
                    JsonObject jsonObject = new JsonParser().parse(responseObj.toString()).getAsJsonObject();
                    String hash = jsonObject.get("data").getAsString();

                    // 分享微信
                    BMUser user = bmRoomInterface.getBMParticipantVM().getLocalBMUser();
                    // The hash is forwarded along with the local nickname, room id and title as
                    // the body of the share request handled by shareWX.
                    RequestParams option = new RequestParams();
                    option.put("nickname", user.getNickName());
                    option.put("meeting_code", roomId);
                    option.put("hash", hash);
                    option.put("item", title);
                    shareWX(context, bmRoomInterface.getHostUrl() + "/api/v1/user/share", option, bmRoomInterface.getHeader());
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Log.d("ShareDialog", "onFailure" + reasonObj.toString());
                }
            }));
        });
        mTvDialogShareCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Posts the share options and, if a meeting-state listener is registered, hands that listener
     * the response's "data" string as a TYPE_SHARE UI switch, then closes the dialog.
     */
    final void shareWX(Activity activity, String url, RequestParams option, RequestParams header) {
        CommonOkHttpClient.post(CommonRequest.createPostRequestAJ(url, option, header), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogCat.debug("ShareDialog : shareWX onSucdess : " + responseObj.toString());
                // A finishing activity gets no UI switch, because the listener receives the
                // activity itself.
                if (activity.isFinishing()) {
                    return;
                }
                // Without a registered listener the response is only logged and the dialog stays
                // open.
                if (BoomCoreAPI.getInstance().getBMMeetingStateListener() != null) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseObj.toString());
                        BoomCoreAPI.getInstance().getBMMeetingStateListener().onSwitchUI(activity, BMMeetingStateListener.TypeSwitchUI.TYPE_SHARE, jsonObject.getString("data"));
                        // Dismissal is posted through a view of the dialog so that it runs on that
                        // view's UI thread after the listener call.
                        mLlDialogShareWx.post(() -> {
                            dismiss();
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogCat.debug("ShareDialog : shareWX onFailure : " + reasonObj.toString());
            }
        }));
    }

    /**
     * Replaces the whole primary clip with the plain text under a fixed label.
     */
    public void copyContentToClipboard(String content, Context context) {
        // 获取系统的剪贴板管理器
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个新的ClipData对象
        ClipData  clipData = ClipData.newPlainText("Label", content);
        // cm复制文本内容到剪贴板, 即将剪贴板的当前内容替换为新内容
        cm.setPrimaryClip(clipData);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Calls release() after dismissing as well, so the reference is cleared even when there was no
     * dialog to dismiss.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    private void release() {
        dialog = null;
    }

}
