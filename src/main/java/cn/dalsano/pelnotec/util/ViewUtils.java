/*
 * Stateless static helpers for views. They cover visibility and focus changes that ignore a null
 * view, mic-level icon choice, meeting-number spacing, a screen-share name suffix, orientation and
 * distance checks, a 9:16 size fit, and avatar loading with Glide. None of the methods call one
 * another.
 */
package cn.dalsano.pelnotec.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * 类或接口描述：View 工具类
 */
public class ViewUtils {
    /**
     * 设置控件的显示状态
     */
    public static void setViewVisibility(View v, int visibility) {
        if(v == null) {
            return;
        }
        // Skipping an unchanged value avoids a redundant setVisibility call.
        if(v.getVisibility() == visibility) {
            return;
        }
        v.setVisibility(visibility);
    }

    public static void requestFocus(View v) {
        if(v == null) {
            return;
        }
        // Focus is requested twice, once the normal way and once through the touch-mode variant.
        v.requestFocus();
        v.requestFocusFromTouch();
    }

    /**
     * Stream 音量图标
     */
    public static int getAudioLevelULIcon(int level){
        // Levels below 2 give mic_0, 2–4 give mic_1, 5–6 give mic_2, 7–8 give mic_3, and 9 or more
        // give mic_4. For example, level 5 gives mic_2, and negative levels give mic_0.
        if(level < 2) {
            return R.mipmap.iv_meeting_ul_mic_0;
        } else if(level <= 4) {
            return R.mipmap.iv_meeting_ul_mic_1;
        } else if(level <= 6) {
            return R.mipmap.iv_meeting_ul_mic_2;
        } else if(level <= 8) {
            return R.mipmap.iv_meeting_ul_mic_3;
        } else {
            return R.mipmap.iv_meeting_ul_mic_4;
        }
    }
    /**
     * Uses the same thresholds and icons as getAudioLevelULIcon.
     */
    public static int getAudioLevelIcon(int level){
        if(level < 2) {
            return R.mipmap.iv_meeting_ul_mic_0;
        } else if(level <= 4) {
            return R.mipmap.iv_meeting_ul_mic_1;
        } else if(level <= 6) {
            return R.mipmap.iv_meeting_ul_mic_2;
        } else if(level <= 8) {
            return R.mipmap.iv_meeting_ul_mic_3;
        } else {
            return R.mipmap.iv_meeting_ul_mic_4;
        }
    }

    /**
     * 添加会议号间隔
     */
    public static String toSplit(String mMeetNumberStr) {
        if(TextUtils.isEmpty(mMeetNumberStr)) return mMeetNumberStr;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // Digits are grouped as 3, 4 and the rest: "12345678901" becomes "123 4567 8901",
            // "12345" becomes "123 45", and three characters or fewer stay unchanged. Null or
            // empty input is returned as is.
            if(mMeetNumberStr.length() > 7) {
                stringBuffer.append(mMeetNumberStr.substring(0, 3));
                stringBuffer.append(" ");
                stringBuffer.append(mMeetNumberStr.substring(3, 7));
                stringBuffer.append(" ");
                stringBuffer.append(mMeetNumberStr.substring(7, mMeetNumberStr.length()));
            } else if(mMeetNumberStr.length() > 3){
                stringBuffer.append(mMeetNumberStr.substring(0, 3));
                stringBuffer.append(" ");
                stringBuffer.append(mMeetNumberStr.substring(3, mMeetNumberStr.length()));
            } else {
                stringBuffer.append(mMeetNumberStr);
            }
            return stringBuffer.toString();
        } catch (Exception e) {}
        return mMeetNumberStr;
    }

    public static String getScreenSuffix(Context context, BMConstants.TypeStreamModel streamModel) {
        if(context == null) {
            return "";
        }
        // 投屏
        if(streamModel == BMConstants.TypeStreamModel.TYPE_SCREEN || streamModel == BMConstants.TypeStreamModel.TYPE_TOUPING){
            return context.getResources().getString(R.string.string_meeting_screen_suffix);
        }
        return "";
    }

    /**
     * 竖屏true，横屏false
     */
    public static boolean isPortrait(Context context) {
        // Any orientation other than portrait, including an undefined one, counts as landscape
        // here.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 计算两个点之间的距离
     */
    public static float calDistance(float dx, float dy, float offsetX, float offsetY) {
        // Euclidean distance between (dx, dy) and (offsetX, offsetY); for example, (3, 4) and (0,
        // 0) give 5.
        float x = dx - offsetX;
        float y = dy - offsetY;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * 宽高互换
     */
    public static PointF swapHW(int width, int height) {
        // Keeps the width and derives a 9:16 height, capped at the given height. Width 720 gives
        // 1280, so height 1000 yields (720, 1000) and height 1920 yields (720, 1280). The int cast
        // drops any fraction.
        int tempHeight = (int)((width * 1.0/9) * 16);
        if(tempHeight > height) {
            tempHeight = height;
        }
        return new PointF(width, tempHeight);
    }

    /**
     * 设置头像
     */
    public static void setAvatar(Context context, ImageView iv, String url) {
        if(context == null || iv == null) {
            return;
        }
        // With no URL the bundled default icon is shown, center-cropped but not made round.
        if(TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(R.mipmap.iv_meeting_user_icon)
                    .centerCrop()
                    .into(iv);
        } else {
            // Remote avatars are requested at 150×150 pixels and cropped to a circle. The default
            // icon shows while loading and stays if the load fails.
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .override(150, 150)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.mipmap.iv_meeting_user_icon)
                    .error(R.mipmap.iv_meeting_user_icon)
                    .into(iv);
        }
    }
}
