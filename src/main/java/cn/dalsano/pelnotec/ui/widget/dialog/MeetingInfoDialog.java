/*
 * Shows a meeting details sheet with the title, room id, host name, password, begin and end times
 * and a share link, plus copy buttons for the room id and the link. DialogBase's constructor
 * inflates the layout and calls initSize() before bmRoom and startTime are assigned. init() then
 * binds the views, fills them from the room and posts a request that turns the room details into a
 * share hash. The reply callback builds the link and sets it on the main thread, unless the dialog
 * has been released by then.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.net.bean.BMMeetingAppInfoResult;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ToastUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MeetingInfoDialog extends DialogBase {
    private ImageView mIvDialogMinfoRoomidCopy;
    private ImageView mIvDialogMinfoUrlCopy;
    private TextView mTvDialogMinfoTitle;
    private TextView mTvDialogMinfoRoomidTitle;
    private TextView mTvDialogMinfoMasterTitle;
    private TextView mTvDialogMinfoPasswordTitle;
    TextView mTvDialogMinfoUrlTitle;
    /**
     * Meeting start in epoch milliseconds, used only when the room has no meeting app info.
     */
    private long startTime;
    /**
     * Nulled by release() together with dialog.
     */
    BMRoomInterface bmRoom;


    public MeetingInfoDialog(Activity context, BMRoomInterface room, long startime) {
        super(context);
        this.bmRoom = room;
        startTime=startime;
        init(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_meeting_info;
    }

    @Override
    protected void initSize(Context context) {

        int hpixels = context.getResources().getDisplayMetrics().widthPixels;
        int vpixels = context.getResources().getDisplayMetrics().heightPixels;
        // Width is the shorter screen side less dip2px(16), so the sheet has the same width in
        // both orientations.
        int min = Math.min(hpixels, vpixels);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = min - DisplayUtil.dip2px(context, 16);
        view.setLayoutParams(params);
        //vertical
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            }
        } else {
            if (dialog.getWindow() != null) {
                // In landscape the sheet sits at the bottom right and uses the right-side
                // animation style instead of the bottom one.
                dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
                dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
                dialog.getWindow().setWindowAnimations(R.style.RightDialog_Animation);
            }
        }

    }

    protected void init(Activity context) {
        mIvDialogMinfoUrlCopy = view.findViewById(R.id.iv_dialog_minfo_url_copy);
        mIvDialogMinfoRoomidCopy = view.findViewById(R.id.iv_dialog_minfo_roomid_copy);
        mTvDialogMinfoTitle = view.findViewById(R.id.tv_dialog_minfo_title);
        mTvDialogMinfoRoomidTitle = view.findViewById(R.id.tv_dialog_minfo_roomid_title);
        mTvDialogMinfoMasterTitle = view.findViewById(R.id.tv_dialog_minfo_master_title);
        mTvDialogMinfoPasswordTitle = view.findViewById(R.id.tv_dialog_minfo_password_title);
        mTvDialogMinfoUrlTitle = view.findViewById(R.id.tv_dialog_minfo_url_title);


        mIvDialogMinfoRoomidCopy.setOnClickListener(v -> {
            // Nothing is copied or toasted while the source field is empty.
            if (!TextUtils.isEmpty(mTvDialogMinfoRoomidTitle.getText())) {
                copyContentToClipboard(mTvDialogMinfoRoomidTitle.getText().toString(), context);
                ToastUtils.showMessage(context, ToastUtils.TYPE_CENTER, context.getString(R.string.string_meeting_copy_roomid));
            }
        });
        mIvDialogMinfoUrlCopy.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mTvDialogMinfoUrlTitle.getText())) {
                copyContentToClipboard(mTvDialogMinfoUrlTitle.getText().toString(), context);
                ToastUtils.showMessage(context, ToastUtils.TYPE_CENTER, context.getString(R.string.string_meeting_copy));
            }
        });

        String title = "";
        String beginTimeTitle = "";
        String endTimeTitle = "";
        // With meeting app info, each date needs at least three dash-separated parts: a start date
        // "Y-M-D" and a start time "T" become "Y年M月D日 T".
        if(bmRoom.getBMRoomStateVM().getMeetingAppInfo()!=null){
            BMMeetingAppInfoResult bmMeetingAppInfoResult=bmRoom.getBMRoomStateVM().getMeetingAppInfo();
            title=bmMeetingAppInfoResult.getData().getTitle();
          String[] start=  bmMeetingAppInfoResult.getData().getStartDate().split("-");
          beginTimeTitle=start[0]+"年"+start[1]+"月"+start[2]+"日 "+bmMeetingAppInfoResult.getData().getStartTime();
          String[] end=  bmMeetingAppInfoResult.getData().getEndDate().split("-");
          endTimeTitle=end[0]+"年"+end[1]+"月"+end[2]+"日 "+bmMeetingAppInfoResult.getData().getEndTime();
        }else {
            // Without app info, the title is the host's nickname plus the launch suffix, falling
            // back to the local user when the host is not in the participant list.
            BMUser bmUser = bmRoom.getBMParticipantVM().getUser(bmRoom.getBMRoomStateVM().getMasterId());
            if (bmUser == null) {
                bmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
            }
            title=bmUser.getNickName() + context.getResources().getString(R.string.string_meeting_launch_meeting);
            // Both formats use the device's default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat formatterhhmm = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(startTime);
            calendar.setTime(date);
            String firstday = formatter.format(calendar.getTime());
            String firstdayhhmm = formatterhhmm.format(calendar.getTime());

            // 结束时间为开始时间后一小时
            Calendar calendarEnd = Calendar.getInstance();
            // The end date is formatted separately, so a start at 23:30 gives an end at 00:30 with
            // the next day's date.
            Date dateEnd = new Date(startTime + TimeUnit.HOURS.toMillis(1L));
            calendarEnd.setTime(dateEnd);
            String endday = formatter.format(calendarEnd.getTime());
            String enddayhhmm = formatterhhmm.format(calendarEnd.getTime());


            beginTimeTitle = firstday + " " + firstdayhhmm;
            endTimeTitle = endday + " " + enddayhhmm;
        }

        // Shown when the room has no password; this text also goes into the share request.
        String password="无";
        if(!TextUtils.isEmpty(bmRoom.getBMRoomStateVM().getPassword())){
            password=bmRoom.getBMRoomStateVM().getPassword();
        }


        mTvDialogMinfoPasswordTitle.setText(password);
        mTvDialogMinfoRoomidTitle.setText(bmRoom.getBMRoomStateVM().getRoomId());
        mTvDialogMinfoTitle.setText(title);
        BMUser bmUser = bmRoom.getBMParticipantVM().getUser(bmRoom.getBMRoomStateVM().getMasterId());
        // If the host is not found, the label keeps its layout text.
        if (bmUser != null) {
            mTvDialogMinfoMasterTitle.setText(bmUser.getNickName());
        }


        RequestParams requestParams = new RequestParams();
        // Fields are joined with "&" in the order room id, begin, end, title, password, for
        // example "R&B&E&T&P"; the reply's data string is later appended to the share base.
        requestParams.put("fullurl", bmRoom.getBMRoomStateVM().getRoomId() + "&" + beginTimeTitle + "&" + endTimeTitle + "&" + title+ "&" + password);

        // Posted to the share-hash path on the room's host URL, with the room's headers.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(bmRoom.getHostUrl() + "/api/share/hash",
                requestParams, bmRoom.getHeader()), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Log.d("MeetingInfoDialog", "onSuccess" + responseObj.toString());
                // A reply that arrives after the dialog closed is dropped, since release() has
                // already nulled bmRoom.
                if (dialog == null) {
                    return;
                }

                JsonParser jp = new JsonParser();
                JsonElement je = jp.parse(responseObj.toString());
                JsonObject ro = je.getAsJsonObject();
                String shareBase = "https://share.example/?p=";
                // The room's share URL is used when set; otherwise a built-in base is used,
                // switched to the alpha join base when the host URL names the alpha API host.
                if (!TextUtils.isEmpty(bmRoom.getShareUrl())) {
                    shareBase = bmRoom.getShareUrl();
                } else {
                    if (bmRoom.getHostUrl().contains("api-alpha.example")) {
                        shareBase = "https://join-alpha.example/?p=";
                    }
                }


                // Expects a JSON object whose "data" member is a string.
                String shareUrl = shareBase + ro.get("data").getAsString();
                // Set through runOnUiThread so the TextView changes on the main thread, whichever
                // thread delivers the callback.
                context.runOnUiThread(() -> mTvDialogMinfoUrlTitle.setText(shareUrl));
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failure is only logged; the link field keeps whatever it already showed.
                Log.d("MeetingInfoDialog", "onFailure" + reasonObj.toString());
            }
        }));
    }

    /**
     * 复制内容到剪贴板
     */
    public void copyContentToClipboard(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the content as plain text under a fixed label.
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void release() {
        // DialogBase runs this on cancel, on dismiss and from dismiss(), so it may run more than
        // once; both assignments are safe to repeat.
        dialog = null;
        bmRoom = null;
    }
}
