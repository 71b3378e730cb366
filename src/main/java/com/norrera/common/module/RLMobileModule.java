package com.norrera.common.module;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.utils.AudioModeManger;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.apibean.BMRoomInfo;
import cn.dalsano.pelnotec.opensdk.bean.CreateRoomInfo;
import cn.dalsano.pelnotec.opensdk.http.SDKErrorCode;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.listener.BMCancelableCallback;
import cn.dalsano.pelnotec.opensdk.login.LoginResult;
import cn.dalsano.pelnotec.opensdk.room.BMBeforeMeetingConfig;
import cn.dalsano.pelnotec.opensdk.room.BMCreateRoomConfig;
import cn.dalsano.pelnotec.opensdk.room.BMJoinRoomConfig;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.util.SPUtil;
import cn.dalsano.logcat.BMLogCat;
import cn.dalsano.logcat.log.LoganUtil;

import com.norrera.MainApplication;
import com.norrera.common.appupdate.utils.PermissionUtil;
import com.norrera.common.appupdate.utils.SharePreUtil;
import com.norrera.common.base.IExitListener;
import com.norrera.common.base.ModifyRNData;
import com.norrera.common.bean.ScheduleMeetingBean;
import com.norrera.common.pay.OnPayListener;
import com.norrera.common.pay.PayImpl;
import com.norrera.common.service.BoomForegroundService;
import com.norrera.common.service.floatwindow.FloatWindowManager;
import com.norrera.common.utils.ChannelUtils;
import com.norrera.common.utils.DataUtils;
import com.norrera.common.utils.DeviceUtils;
import com.norrera.common.utils.LiangziUtils;
import com.norrera.common.utils.ShareUtils;
import com.norrera.common.utils.SoundVibrationUtils;
import com.norrera.common.utils.UpdateUtils;
import com.norrera.common.utils.Utils;
import com.norrera.common.widget.EditTextDialog;
import com.norrera.controller.ControllerActivity;
import com.dianping.logan.Logan;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.BoomBusHttpUtils;
import com.http.BoomBusManger;
import com.zxing.ScanManager;
import com.zxing.android.DefinedActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge module whose state lives partly in instance fields (context, handler, wake lock, audio
 * focus) and partly in static fields that other classes read or set directly.
 */
public class RLMobileModule extends ReactContextBaseJavaModule {

    /**
     * Name under which JavaScript finds this module, returned by getName; it is also used as a log
     * tag.
     */
    private static final String REACT_CLASS = "RLMobileModule";

    public static final int UPDATE_APK = 10001;

    /**
     * React context from the constructor; every current-activity lookup and every UI-queue post
     * goes through it.
     */
    private ReactContext mContext;

    /**
     * Created lazily by the first setIdleTimerDisabled call and then reused, so only one wake lock
     * object exists per module instance.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Set in the constructor, so it always holds the most recently constructed module; it stays
     * null until React creates one.
     */
    private static RLMobileModule instance;

    /**
     * Lets native code outside the bridge reach the live module instance; it returns null before
     * the constructor has run.
     */
    public static RLMobileModule getRLMobileModule(){
        return instance;
    }

    /**
     * Last language value passed to switchFloatWindow, starting as "zh"; it is written on every
     * call, including the one that removes the window.
     */
    public static String launch = "zh";
    /**
     * The switch has only a default case, and returning false lets the Handler fall through to its
     * own handleMessage for every message, including the delayed message 1 that the audio focus
     * code posts.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Bound to the main looper in the constructor, so its messages run on the UI thread whatever
     * thread posted them.
     */
    private Handler mHandler;

    /**
     * Static so the hosting screen can register before or after the module exists; popSelf
     * forwards to it only when it is non-null.
     */
    private static IExitListener mIExitListener;

    /**
     * Stored by androidDidKill for other classes to invoke; a React Native Callback can be invoked
     * only once, so whoever uses it must not call it twice.
     */
    public static Callback mCrashCallback;

    /**
     * Replaces any earlier listener; passing null makes popSelf a no-op.
     */
    public static void setIExitListener(IExitListener listener){
        RLMobileModule.mIExitListener = listener;
    }

    /**
     * Preference key for the token string from JavaScript; loganUpload parses that string as JSON
     * and reads its "user_id" field.
     */
    public static final String KEY_USER_TOKEN = "user_token";

    /**
     * Preference keys written by the saveLiangZi and deleteLiangZi methods; a delete stores an
     * empty string rather than removing the key.
     */
    public static final String KEY_USER_LIANGZI = "liangzi";
    public static final String KEY_USER_LIANGZI_SWITCH = "liangziswitch";

    /**
     * Preference key holding a JSON array of ScheduleMeetingBean, appended to by setSyncCalendar.
     */
    public static final String KEY_CALENDAR_SCHEDULED_MEETING = "calendar_scheduled_meeting";

    /**
     * System audio service fetched once in the constructor, used to request and abandon focus.
     */
    private AudioManager audioManager;

    private AudioModeManger audioModeManger;//切换听筒/扬声器的对象


    /**
     * Runs once per React context; the steps register the context with OnMeetingInfoUtils, create
     * the main-thread handler, fetch the audio service and publish this object as the static
     * instance.
     */
    public RLMobileModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        mContext = reactApplicationContext;
        // OnMeetingInfoUtils needs the context before any meeting callback can reach JavaScript,
        // so it is set before anything else.
        OnMeetingInfoUtils.setReactContext(mContext);
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
        audioManager = (AudioManager)reactApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        // Publishing last means getRLMobileModule never returns an object whose fields are still
        // unset.
        instance = this;
    }

    /**
     * React Native registers the module under this string, so renaming it breaks every JavaScript
     * call site.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Copies this module's context into MainApplication's static field so that other native code
     * can reach the bridge.
     */
    @ReactMethod
    public void setupReactContext(){
        MainApplication.reactContext = mContext;
    }

    /**
     * Toasts must be shown from a looper thread, so the work is posted to the UI queue; a null or
     * empty message shows nothing.
     */
    @ReactMethod
    public void showToast(final String message) {
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Returns the channel name from ChannelUtils through the callback.
     */
    @ReactMethod
    public void gChanel(Callback callback) {
        callback.invoke(ChannelUtils.getChannelName(MainApplication.getAppContext()));
    }

    /**
     * Returns the device identifier computed by DeviceUtils.getNewIMEI through the callback.
     */
    @ReactMethod
    public void gImei(Callback callback) {
        callback.invoke(DeviceUtils.getNewIMEI(MainApplication.getAppContext()));
    }

    /**
     * Answers "1" or "0" as strings, not booleans, depending on whether the fixed package name is
     * installed.
     */
    @ReactMethod
    public void isWXAppInstalled(Callback callback) {
        callback.invoke(Utils.isAppAvilible(MainApplication.getAppContext(), "com.tencent.mm") ? "1" : "0");
    }

    /**
     * Starts an APK download through UpdateUtils, which receives the callback and reports progress
     * or the result itself.
     */
    @ReactMethod
    public void downloadApk(String url, Callback callback) {
        Log.d("******RMMobileModule", "downloadApk : " + url);
        // An empty or null URL returns without invoking the callback, so JavaScript gets no answer
        // in that case.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only one download may run at a time; a second request while one is active is answered
        // immediately with the failure string.
        if(UpdateUtils.getInstance().isDownLoad()){
            String fail = "{code:500, message:\"下载失败\"}";
            callback.invoke(fail);
            return;
        }

        UpdateUtils.getInstance().download(mContext, url, callback);
    }

    /**
     * Stores the token string as given; null is ignored, while an empty string overwrites the
     * stored value.
     */
    @ReactMethod
    public void saveUserToken(String data) {
        if (data == null){ return;}
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_TOKEN, data);
    }

    /**
     * A blocking synchronous method runs on the JavaScript thread and returns its value directly;
     * the result is "" when no token has been stored.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getUserData() {
        return SharePreUtil.getString(MainApplication.getAppContext(), KEY_USER_TOKEN, "");
    }

    /**
     * Asynchronous twin of getUserData, returning the same stored value through a callback.
     */
    @ReactMethod
    public void getUserDataAsync(Callback callback) {
        callback.invoke(SharePreUtil.getString(MainApplication.getAppContext(), KEY_USER_TOKEN, ""));
    }

    /**
     * Clearing writes "" rather than removing the key, which getUserData cannot tell apart from an
     * absent token.
     */
    @ReactMethod
    public void deleteUserToken() {
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_TOKEN, "");
    }

    /**
     * Null is ignored and any other string, including an empty one, replaces the stored value.
     */
    @ReactMethod
    public void saveLiangZiData(String data) {
        if (data == null){ return;}
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_LIANGZI, data);
    }

    @ReactMethod
    public void deleteLiangZiData() {
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_LIANGZI, "");
    }

    /**
     * Same pattern as saveLiangZiData, under the switch-state key.
     */
    @ReactMethod
    public void saveLiangZiSwitchStateData(String data) {
        if (data == null){ return;}
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_LIANGZI_SWITCH, data);
    }

    @ReactMethod
    public void deleteLiangZiSwitchStateData() {
        SharePreUtil.putString(MainApplication.getAppContext(), KEY_USER_LIANGZI_SWITCH, "");
    }

    /**
     * The path is built only by string concatenation onto BMLogCat's log directory, so name "a"
     * and type "txt" give that directory string followed by "a.txt"; the file is not checked for
     * existence.
     */
    @ReactMethod
    public void getFilePathInMainBundle(String name, String type, Callback callback) {
        String path = BMLogCat.getFilePath() + name + "." + type;
        callback.invoke(path);
    }

    /**
     * Returns the navigation bar height in dp for devices whose manufacturer matches the checked
     * string, and 0 for every other device.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getMiSupplementHeight(){

        int navigationBarHeight = 0;
        // Needs a current activity; a null activity would make the following calls throw on the
        // matching devices.
        if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {//判断是否为小米系统
            // The bar height is read only when the SDK is below 17 or when the global setting
            // "force_fsg_nav_bar" is non-zero.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || Settings.Global.getInt(mContext.getCurrentActivity().getContentResolver(), "force_fsg_nav_bar", 0) != 0){
                Resources res = mContext.getCurrentActivity().getResources();
                int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = res.getDimensionPixelSize(resourceId);
                }
            }
        }
        // Conversion is skipped for 0 so that a device without the resource returns 0 without
        // touching the activity again.
        if (navigationBarHeight != 0){
            navigationBarHeight = px2dip(mContext.getCurrentActivity(), navigationBarHeight);
        }
        Log.d("RLMobileModule", "getMiSupplementHeight : " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Converts pixels to density-independent pixels, rounding half up; with 63 px at density
     * 2.625, 63 / 2.625 = 24.0, plus 0.5 is 24.5, and the int cast gives 24.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Shares either a web page or a mini program through ShareUtils, reporting through the
     * callback; 5 means the target app is not installed and 1 means the JSON could not be read.
     */
    @ReactMethod
    public void shareWithPs(final String data, final com.facebook.react.bridge.Callback callback) {
        if(!Utils.isAppAvilible(MainApplication.getAppContext(),"com.tencent.mm")){
            callback.invoke(5);
            return;
        }
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The keys img_url, title, content and url are all required; a missing key
                    // makes getString throw, which the catch below turns into callback value 1.
                    JSONObject json = new JSONObject(data);
                    String imageUrl = json.getString("img_url");
                    String shareTile = json.getString("title");
                    String shareContent = json.getString("content");
                    String shareUrl = json.getString("url");
                    String img = imageUrl.startsWith("http://") ? imageUrl.replace("http://", "https://") : imageUrl;
                    // The branch is picked by a substring test on the raw JSON text rather than by
                    // a key lookup; the mini-program branch also requires the "userName" and
                    // "path" keys.
                    if (!data.contains("userName")) {
                        ShareUtils.shareWxWebpage(MainApplication.getAppContext(), shareUrl, shareTile, shareContent, img, 0, callback);
                    } else {
                        String userName = json.getString("userName");
                        String path = json.getString("path");
                        ShareUtils.shareWxMiniProgram(MainApplication.getAppContext(), shareUrl, shareTile, shareContent, img, userName, path, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.invoke(1);
                }
            }
        });
    }


    /**
     * Settles the promise exactly once from the PayImpl listener: it resolves with 0 on success
     * and rejects with code "-1" on a plain error, "-2" on cancel, or the listener's own numeric
     * code.
     */
    @ReactMethod
    public void wxPay(String jsonString, final Promise promise) {//promise 是 resove 在java 端必须 使用后才能与rn端沟通成功

        // With a null promise no payment is started at all.
        if (promise == null) {
            return;
        }
        PayImpl.wxPay(this.mContext.getCurrentActivity(), jsonString, new OnPayListener() {
            @Override
            public void onPaySuccess() {
                promise.resolve(0);
            }

            @Override
            public void onPayError() {
                promise.reject(String.valueOf(-1), "支付失败");
            }

            @Override
            public void onPayCancel() {
                promise.reject(String.valueOf(-2), "取消支付");
            }

            @Override
            public void onPayError(int code) {
                promise.reject(String.valueOf(code), "支付失败");
            }

        });
    }

    /**
     * Same promise contract as wxPay, using PayImpl's other payment path with the same codes.
     */
    @ReactMethod
    public void aliPay(final String jsonData, final Promise promise) {

        if (promise == null) {
            return;
        }

        PayImpl.aliPay(this.mContext.getCurrentActivity(), jsonData, new OnPayListener() {
            @Override
            public void onPaySuccess() {
                promise.resolve(0);
            }

            @Override
            public void onPayError() {
                promise.reject(String.valueOf(-1), "支付失败");
            }

            @Override
            public void onPayCancel() {
                promise.reject(String.valueOf(-2), "取消支付");
            }

            @Override
            public void onPayError(int code) {
                promise.reject(String.valueOf(code), "支付失败");
            }
        });
    }

    /**
     * Forwards non-empty text to BMLogCat.debug; null or empty input is dropped.
     */
    @ReactMethod
    public void iConsoleLog(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        BMLogCat.debug(data);
    }

    /**
     * Counts Logan writes since the last periodic flush; volatile makes the value visible across
     * threads.
     */
    private static volatile long logCount = 0;
    /**
     * Static so that native code can log without the module; the cmd value is passed to Logan.w as
     * the log type.
     */
    public static void loggin(int cmd, String data){
        if(TextUtils.isEmpty(data)){
            return;
        }

        Logan.w(data, cmd);

        // At the twentieth write the counter returns to 0 after a flush, so its value stays
        // between 0 and 19 between calls.
        logCount++;
        if(logCount>=20){
            Logan.f();
            logCount = 0;
        }

        Logan.f();
    }

    /**
     * JavaScript entry to the static loggin method with the same arguments.
     */
    @ReactMethod
    public void loganLog(int cmd, String data){
        loggin(cmd, data);
    }

    /**
     * Lists the ".txt" files directly inside BMLogCat's log directory as an array of maps with
     * "path" and "fileName" entries.
     */
    @ReactMethod
    public void getLogFile(Callback callback){
        String filePath = BMLogCat.getFilePath();
        File root = new File(filePath);
        File[] files = root.listFiles();
        WritableArray array = Arguments.createArray();
        // listFiles returns null when the directory is missing or unreadable, and JavaScript then
        // receives an empty array rather than an error.
        if(files == null){
            callback.invoke(array);
            return;
        }
        for(File f:files){
            if(f.isFile()){
                // Only direct children are inspected; subdirectories are skipped, not walked into.
                if(f.getName().endsWith(".txt")){
                    WritableMap map = Arguments.createMap();
                    map.putString("path", f.getAbsolutePath());
                    map.putString("fileName", f.getName());
                    array.pushMap(map);
                }
            }
        }
        callback.invoke(array);
    }

    /**
     * Requests portrait on the UI thread; an activity already in portrait is left alone to avoid a
     * redundant configuration change.
     */
    @ReactMethod
    public void backToPortrait() {
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // getCurrentActivity is read when the runnable runs, so there must be a foreground
                // activity at that moment.
                if(mContext.getCurrentActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    mContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * Mirror of backToPortrait for landscape.
     */
    @ReactMethod
    public void enterToLandscape() {
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (mContext.getCurrentActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    /**
     * Keeps the callback in the static mCrashCallback field; each call replaces the previous
     * callback.
     */
    @ReactMethod
    public void androidDidKill(Callback callback) {
        mCrashCallback = callback;
    }
    /**
     * With true, keeps the screen on through the wake lock and starts BoomForegroundService; with
     * false, only the service is stopped, since the lock has already been released above.
     */
    @ReactMethod
    public void setIdleTimerDisabled(boolean flag){
        mContext.runOnUiQueueThread(() -> {
            // The lock is built from the current activity's PowerManager on first use, so the
            // first call needs a foreground activity.
            if(null == mWakeLock){
                PowerManager powerManager =  (PowerManager) mContext.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"BoomWakeLock");
            }
            // Releasing first means repeated true calls do not stack acquisitions; releasing a
            // lock that is not held throws, and that is logged and ignored.
            try {
                mWakeLock.release();
            }catch (Exception e){
                Log.e(REACT_CLASS,e.getMessage());
            }

            if(flag){
                mWakeLock.acquire();
                // The service is not started while the activity is finishing.
                if(!mContext.getCurrentActivity().isFinishing()){
                    Intent intent = new Intent(mContext, BoomForegroundService.class);
                    // From API 26 a background start must use startForegroundService, which
                    // requires the service to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    }else{
                        mContext.startService(intent);
                    }
                }
            } else{
                mContext.stopService(new Intent(mContext, BoomForegroundService.class));
            }
        });
    }

    /**
     * Treats a screen size class of LARGE or XLARGE as a tablet; the masked bits are compared
     * numerically, so any class at or above LARGE counts.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isPad() {
        return ((mContext.getCurrentActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Flushes Logan and asks LoganUtil to upload the log files for the user id read from the
     * stored token, then settles the promise.
     */
    @ReactMethod
    public void loganUpload(Promise promise){
        String data = SharePreUtil.getString(mContext.getCurrentActivity(), RLMobileModule.KEY_USER_TOKEN, "");
        String userId = "";
        // The stored token is parsed as JSON; an empty token, invalid JSON or a missing "user_id"
        // key all leave userId as "".
        if (!TextUtils.isEmpty(data)) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(data);
                if(jo.has("user_id")){
                    userId=jo.getString("user_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Flushing before the upload means recent in-memory entries are on disk when LoganUtil
        // reads the files.
        Logan.f();
        LoganUtil.updateFile(mContext.getCurrentActivity(), userId);
        // The promise is always settled through reject with code "200" and an empty message, so
        // JavaScript handles the outcome in its rejection path.
        promise.reject("200", "");
    }

    /**
     * Synchronous check returning PermissionUtil's answer for the current activity.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isHasNotication(){
        if(null == mContext){
            return true;
        }
        return PermissionUtil.checkNotificationPermission(mContext.getCurrentActivity());
    }

    /**
     * Opens the notification settings for this app; the extras differ by API level because the
     * system screen reads different keys on each.
     */
    @ReactMethod
    public void toSettingNotication(){
        mContext.getCurrentActivity().runOnUiThread(() -> {
            Intent intent = new Intent();
            // From API 26 the package goes in Settings.EXTRA_APP_PACKAGE; from API 21 to 25 the
            // "app_package" and "app_uid" extras are used; below API 21 the general app details
            // screen is opened.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getCurrentActivity().getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//8.0 以下
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", mContext.getCurrentActivity().getPackageName());
                intent.putExtra("app_uid", mContext.getCurrentActivity().getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", mContext.getCurrentActivity().getPackageName(), null));
            }
            // NEW_TASK is set on the intent whichever branch built it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getCurrentActivity().startActivity(intent);
        });
    }

    /**
     * Starts the sound and vibration managed by SoundVibrationUtils; stopSound ends it.
     */
    @ReactMethod
    public void playSound(){
        SoundVibrationUtils.start();
    }

    @ReactMethod
    public void stopSound(){
        SoundVibrationUtils.stop();
    }

    /**
     * The flag is received but nothing is done with it.
     */
    @ReactMethod
    public void onBackground(boolean flag){

    }

    /**
     * Opens this app's store page, first in the store app and otherwise in a browser; if neither
     * intent resolves, nothing happens.
     */
    @ReactMethod
    public void openGooglePlay() {
        mContext.getCurrentActivity().runOnUiThread(() -> {
            try {
                final String appPackageName = mContext.getCurrentActivity().getPackageName(); // getPackageName() 当前包名
                Intent googleIntent = new Intent(Intent.ACTION_VIEW);
                googleIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                googleIntent.setPackage("com.android.vending");
                // resolveActivity returning null means no installed app handles the intent, which
                // leads to the web fallback.
                if (googleIntent.resolveActivity(mContext.getCurrentActivity().getPackageManager()) != null) {
                    mContext.getCurrentActivity().startActivity(googleIntent);
                } else {
                    // The web URL is opened only if some app, usually a browser, can handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    if (intent.resolveActivity(mContext.getCurrentActivity().getPackageManager()) != null){
                        mContext.getCurrentActivity().startActivity(intent);
                    }
                }
            } catch (ActivityNotFoundException anfe) {
                Log.e(REACT_CLASS, "openGooglePlay : GoogleMarket Intent not found");
            }catch (Exception e){
                Log.e(REACT_CLASS, "openGooglePlay : " + e.getMessage());
            }
        });
    }

    public String getDeviceName() {
        try {
            // A null result means the setting is absent and the next source is tried.
            String name = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), "bluetooth_name");
            if (name != null) {
                return name;
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                name = Settings.Global.getString(getReactApplicationContext().getContentResolver(), Settings.Global.DEVICE_NAME);
                if (name != null) {
                    return name;
                }
            }
        } catch (Exception ex) { // Catch the unlikely (but possible) SecurityException
        }
        // Also reached when reading a setting throws, since the catch above swallows the
        // exception.
        return "unknown";
    }


    /**
     * true requests audio focus and false releases it; see requestAudioFocus and releaseAudioFocus
     * for the shared state.
     */
    @ReactMethod
    public void updateAudioFocus(boolean mode){
        if(mode){
            requestAudioFocus();
        }else{
            releaseAudioFocus();
        }
    }

    /**
     * Opens the overlay permission screen for this package only on API 23 and above, and only
     * while the permission is missing.
     */
    @ReactMethod
    public void updateFloatPermissino() {
        mContext.runOnUiQueueThread(()->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Settings.canDrawOverlays exists from API 23, which the outer check guarantees.
                if (!Settings.canDrawOverlays(mContext.getCurrentActivity())) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + MainApplication.getAppContext().getPackageName()));
                        // Request code 803 is delivered to the current activity's
                        // onActivityResult; both branches build the same intent.
                        mContext.getCurrentActivity().startActivityForResult(intent, 803);
                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + MainApplication.getAppContext().getPackageName()));
                        mContext.getCurrentActivity().startActivityForResult(intent, 803);
                    }
                }
            }
        });
    }

    /**
     * Shows or removes the floating window through FloatWindowManager on the UI thread, passing
     * along the language string.
     */
    @ReactMethod
    public void switchFloatWindow(boolean mode, String launch){
        mContext.runOnUiQueueThread(()->{
            try {
                // The static launch field is updated before the branch, so removing the window
                // also records the language.
                RLMobileModule.launch = launch;
                if (mode) {
                    // The window is shown only on API 23 and above with overlay permission
                    // granted; otherwise a true request does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (android.provider.Settings.canDrawOverlays(mContext.getCurrentActivity())) {
                            FloatWindowManager.getInstance().showFloatWindow(mContext.getCurrentActivity(), launch);
                        }
                    }
                } else {
                    // Any exception from showing or removing the window is printed and not
                    // reported to JavaScript.
                    FloatWindowManager.getInstance().removeFromWindow();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Registers the callback with ScanManager and, when flag is true, opens DefinedActivity; with
     * no current activity the call returns and the callback is never invoked.
     */
    @ReactMethod
    public void toScan(boolean flag, Callback callback){
        if(mContext.getCurrentActivity() == null){
            return;
        }
        mContext.runOnUiQueueThread(()->{
            // The callback is registered before the activity starts so that a result from the
            // scanner finds it in place.
            ScanManager.getInstance().setCallback(flag, callback);
            if(flag){
                Intent intent = new Intent(mContext.getCurrentActivity(), DefinedActivity.class);
                // NEW_TASK is set because the activity is started from the React context rather
                // than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Registers the callback with flag true without opening the scanner, for a scanner that is
     * already showing.
     */
    @ReactMethod
    public void scaning(Callback callback){
        if(mContext.getCurrentActivity() == null){
            return;
        }
        mContext.runOnUiQueueThread(()->{
            ScanManager.getInstance().setCallback(true, callback);
        });
    }

    /**
     * Authenticates through BoomBusManger.getBusAuth and only on success creates the room; a
     * failure reports a map with errorCode, errorMsg and an empty roomNumber.
     */
    @ReactMethod
    public void createRoom(ReadableMap readableMap, Callback callback) {

        // The readableMap and callback are captured by the auth listener and handed to
        // createRoomInner unchanged.
        BoomBusManger.getBusAuth(readableMap, new BMCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                createRoomInner(readableMap, callback);
            }
            @Override
            public void onFailed(int errorCode, String errorDesc) {
                if(callback!=null){
                    WritableMap map= Arguments.createMap();
                    map.putInt("errorCode", errorCode);
                    map.putString("errorMsg", errorDesc);
                    map.putString("roomNumber", "");
                    callback.invoke(map);
                    return;
                }
            }
        });
        // The HTTP helper is initialised with the map's "url" after the auth request has been
        // issued, so "url" is a required key.
        BoomBusHttpUtils.init(readableMap.getString("url"));
    }

    /**
     * Builds a BMCreateRoomConfig from the map and the stored settings, then creates the room
     * through the PelnoTec open API on the current activity.
     */
    private void createRoomInner(ReadableMap readableMap, Callback callback){

        // Records the local user id for OnMeetingInfoUtils before the room exists.
        OnMeetingInfoUtils.setLocalUserId(readableMap.getString("userId"));

        // "userId", "nickName", "audioEnable" and "videoEnable" are required keys, since getString
        // and getBoolean throw on a missing key; the optional keys use the defaults shown, such as
        // screen sharing disabled when "notShareScreen" is absent.
        BMCreateRoomConfig bmCreateRoomConfig = new BMCreateRoomConfig()
                .setPassword(readableMap.hasKey("password") ? readableMap.getString("password") : null)                                                   //房间密码
                .setUserId(readableMap.getString("userId"))
                .setNickname(readableMap.getString("nickName"))                                                                         //昵称
                .setRoomId(readableMap.hasKey("personalRoomId")  ? readableMap.getString("personalRoomId") : null)                      //房间编号
                .setMode("meeting")                                                                                                      //房间模式
                .setEnableAudio(readableMap.getBoolean("audioEnable"))                                                                  //是否打开音频
                .setEnableVideo(readableMap.getBoolean("videoEnable"))  //是否打开视频
                .setUserNum(2000)                                                                                                       //最多参会人数
                .setIsMustHost(false)                                                                                                   //主持人是否必须进入房间后再开始会议
                .setLogin(true)                                                                                                         //重新登录
                .setTitle(readableMap.hasKey("personalRoomId") ? readableMap.getString("personalRoomId") : null)                         //房间标题
                .setNotShareScreen(readableMap.hasKey("notShareScreen") ? readableMap.getBoolean("notShareScreen") : true)                //是否允许分享
                .setNotShareScreenReason(readableMap.hasKey("notShareScreenReason") ? readableMap.getString("notShareScreenReason") : "") //不允许分享原因
                .setVideoMir(SPUtil.getBoolean(mContext, "localVideoMir", true))                                                       //视频是否开启镜像，默认值 true
                .setLayoutMode(0)
                .setLayoutStyle(7)
                .setTerminalType("android")                                                                                            //重要参数，用于用户列表区分 pc/android/ios等客户端
                .setAutoJoin(true)
                .setEngine("bloud_mix")
                .setUserListColumns(1)
                .setManagers(null)
                .setStartTime((int) (System.currentTimeMillis()/1000 + 30 * 60))
                .setEndTime((int) (System.currentTimeMillis()/1000 + 60 * 60));

        // The room name is a fixed string and does not come from the map.
        bmCreateRoomConfig.setRoomName("我是会议");                                                                                       //房间名称

        bmCreateRoomConfig.setYthIdentity(0);
        // The result map always carries errorCode, errorMsg and roomNumber; roomNumber is the
        // created room id on success and "" on failure, and a cancel invokes nothing.
        PelnoTec.getOpenApi(mContext.getCurrentActivity()).create(bmCreateRoomConfig, new BMCancelableCallback<CreateRoomInfo>() {
            @Override
            public void onSuccess(CreateRoomInfo createRoomInfo) {
                if(callback!=null){
                    WritableMap map=Arguments.createMap();
                    map.putInt("errorCode", SDKErrorCode.SUCCESS.getCode());
                    map.putString("errorMsg",SDKErrorCode.SUCCESS.getMsg());
                    map.putString("roomNumber",createRoomInfo.getRoomId());
                    callback.invoke(map);
                }
            }

            // Shaped like the auth failure map in createRoom, so JavaScript handles both failures
            // with one parser.
            @Override
            public void onFailed(int i, String errorDesc) {
                if(callback!=null){
                    WritableMap map= Arguments.createMap();
                    map.putInt("errorCode", i);
                    map.putString("errorMsg", errorDesc);
                    map.putString("roomNumber", "");
                    callback.invoke(map);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Same auth-then-act sequence as createRoom, ending in joinRoomInner; the incoming map is
     * logged before auth starts.
     */
    @ReactMethod
    public void joinRoom(ReadableMap readableMap, Callback callback) {

        BMLogCat.debug(REACT_CLASS+readableMap);
        BoomBusManger.getBusAuth(readableMap, new BMCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                joinRoomInner(readableMap, callback);
            }
            @Override
            public void onFailed(int errorCode, String errorDesc) {
                BMLogCat.debug(REACT_CLASS+"code"+errorCode+"desc:"+errorDesc);
                if(callback!=null){
                    WritableMap map= Arguments.createMap();
                    map.putInt("errorCode", errorCode);
                    map.putString("errorMsg", errorDesc);
                    map.putString("roomNumber", "");
                    callback.invoke(map);
                    return;
                }
            }
        });
        BoomBusHttpUtils.init(readableMap.getString("url"));
    }

    /**
     * Validates the room id, builds a BMJoinRoomConfig from the map, stored preferences and the
     * before-meeting config, then joins through the PelnoTec open API.
     */
    private void joinRoomInner(ReadableMap readableMap, Callback callback){
        // Without "roomId" the callback gets SDKErrorCode.ROOM_NULL and nothing else is done; this
        // check, unlike later ones, does not test callback for null.
        if(!readableMap.hasKey("roomId")){
            WritableMap map = Arguments.createMap();
            map.putInt("errorCode", SDKErrorCode.ROOM_NULL.getCode());
            map.putString("errorMsg", SDKErrorCode.ROOM_NULL.getMsg());
            map.putString("roomNumber", "");
            callback.invoke(map);
            return;
        }

        // The local user id is recorded before joining, as in createRoomInner.
        OnMeetingInfoUtils.setLocalUserId(readableMap.getString("userId"));

        // Required keys are "userId", "nickName", "roomId", "audioEnable", "videoEnable",
        // "joinedEnable" and "isShare"; a missing one makes the getter throw; "userType" defaults
        // to 30 and "hideMeetingCallInRoom" to true.
        BMJoinRoomConfig bmJoinRoomConfig = new BMJoinRoomConfig()
                .setPassword(readableMap.hasKey("password") ? readableMap.getString("password") : null)                //房间密码
                .setUserId(readableMap.getString("userId"))                                                            //userId，必传
                .setNickname(readableMap.getString("nickName"))                                                        //昵称，必传
                .setRoomId(readableMap.getString("roomId"))                                                            //房间号，必传
                .setEnableAudio(readableMap.getBoolean("audioEnable"))                                                 //是否打开音频
                .setEnableVideo(readableMap.getBoolean("videoEnable"))                                                 //是否打开视频
                .setJoinedEnable(readableMap.getBoolean("joinedEnable"))
                .setNotShareScreen(readableMap.hasKey("notShareScreen") ? readableMap.getBoolean("notShareScreen") : true)                 //是否允许分享
                .setNotShareScreenReason(readableMap.hasKey("notShareScreenReason") ? readableMap.getString("notShareScreenReason") : "")  //不允许分享原因
                .setGateway(0)
                .setTitle(readableMap.getString("roomId"))                                                             //房间标题
                .setEngine("bloud_mix")
                .setLayoutMode(0)
                .setLayoutStyle(7)
                .setShowInOutMeetingNotice(PelnoTec.getBeforeMeetingConfig().isUserStatsNotice())
                .setShare(readableMap.getBoolean("isShare"))
                .setLogin(true)
                .setHideMeetingCallInRoom(readableMap.hasKey("hideMeetingCallInRoom") ? readableMap.getBoolean("hideMeetingCallInRoom") : true)
                .setUserListColumns(1)
                .setHorizontalSubVideo(SPUtil.getBoolean(mContext, "setHorizontalSubVideo", false))
                .setVideoMir(SPUtil.getBoolean(mContext, "localVideoMir", true))
                .setAvater(readableMap.hasKey("avatar") ? readableMap.getString("avatar") : null)
                .setSpeakerDetectorEnable(PelnoTec.getBeforeMeetingConfig().isSpeakerDetector())
                .setUserType(readableMap.hasKey("userType") ? readableMap.getInt("userType") : 30);

        // "mode" is also required; any value other than "live" gives a meeting, so "Live" with a
        // capital letter still joins as a meeting.
        if(readableMap.getString("mode").equals("live")) {
            bmJoinRoomConfig.setMode("live");
        }
        else {
            bmJoinRoomConfig.setMode("meeting");
        }

        // The stored "audioOutputMode" flag, written by updateMeetingSetting and defaulting to
        // true, selects the media volume stream; false selects the VoIP stream.
        if(SPUtil.getBoolean(mContext, "audioOutputMode", true)){
            bmJoinRoomConfig.setVolumeType(BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_MEDIA);
        }else{
            bmJoinRoomConfig.setVolumeType(BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_VOIP);
        }


        // The terminal type is "app_toupingma" when "isShare" is true and "android" otherwise.
        if (readableMap.getBoolean("isShare")) {
            bmJoinRoomConfig.setTerminalType("app_toupingma");
        } else {
            bmJoinRoomConfig.setTerminalType("android");
        }

        bmJoinRoomConfig.setYthIdentity(0);
        // Both success and failure report the requested roomId as roomNumber, unlike
        // createRoomInner, which reports "" on failure; a cancel invokes nothing.
        PelnoTec.getOpenApi(mContext.getCurrentActivity()).join(bmJoinRoomConfig, new BMCancelableCallback<Void>(){
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(REACT_CLASS + ":", Thread.currentThread().getName());
                if(callback!=null){
                    WritableMap map= Arguments.createMap();
                    map.putInt("errorCode", SDKErrorCode.SUCCESS.getCode());
                    map.putString("errorMsg", SDKErrorCode.SUCCESS.getMsg());
                    map.putString("roomNumber", readableMap.getString("roomId"));
                    callback.invoke(map);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorDesc) {
                if(callback!=null){
                    WritableMap map= Arguments.createMap();
                    map.putInt("errorCode", errorCode);
                    map.putString("errorMsg", errorDesc);
                    map.putString("roomNumber", readableMap.getString("roomId"));
                    callback.invoke(map);
                }
            }
            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * Shows an EditTextDialog over the current activity; the map argument is not read, and with no
     * current activity nothing is shown.
     */
    @ReactMethod
    public void startNativeMeeting(ReadableMap readableMap){
        if(mContext.getCurrentActivity() == null){
            return;
        }
        mContext.runOnUiQueueThread(()->{
            EditTextDialog dialog = new EditTextDialog(mContext.getCurrentActivity());
            dialog.show();
        });
    }

    /**
     * Takes voice-call audio focus with a new listener, first giving back focus held by an earlier
     * request so that at most one listener is registered at a time.
     */
    private void requestAudioFocus(){
        // releaseAudioFocus abandons focus with the old listener, which must happen before
        // mAudioFocusListener is replaced below.
        if(isAudioFocused){
            releaseAudioFocus();
        }

        // The listener gives focus back once the current activity is finishing; otherwise it
        // forwards each change code to JavaScript as the "onRLAudioFocusChange" event with an
        // "eventCode" field.
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                if(null!=mContext && null!=mContext.getCurrentActivity() && mContext.getCurrentActivity().isFinishing()){
                    releaseAudioFocus();
                    return;
                }

                Log.d("*******" + REACT_CLASS, "onAudioFocusChange : " + i);
                WritableMap map = Arguments.createMap();
                map.putInt("eventCode", i);
                if(null != mContext) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onRLAudioFocusChange", map);
                }
            }
        };
        // STREAM_VOICE_CALL with AUDIOFOCUS_GAIN asks for lasting focus on the call stream.
        int request = audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

        // isAudioFocused becomes true only when focus is granted, so releaseAudioFocus abandons
        // only a granted request.
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("*******" + REACT_CLASS, "AudioFocus granted");
            isAudioFocused = true;
        } else if (request == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.d("*******" + REACT_CLASS, "AudioFocus failed");
            isAudioFocused = false;
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * True between a granted request and the next release; it guards both abandonAudioFocus and
     * the re-request path.
     */
    private boolean isAudioFocused;

    /** The listener of the granted request; focus is given back with it. */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    /**
     * Abandons focus only when it is held, then posts message 1 to the main handler one second
     * later, replacing any pending message 1.
     */
    private void releaseAudioFocus(){
        if (isAudioFocused) {
            audioManager.abandonAudioFocus(mAudioFocusListener);
            isAudioFocused = false;
        }

        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 判断是否在音视频会议中
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInMeeting(){
        // Reports OnMeetingInfoUtils' meeting flag synchronously.
        return OnMeetingInfoUtils.isMeeting();
    }


    /**
     * Always answers with code 400 without calling EnhanceSDK.
     */
    @ReactMethod
    public void initializeEnhance(Callback callback){
        WritableMap map = Arguments.createMap();
        map.putInt("code", 400);
        callback.invoke(map);
    }

    /**
     * Applies one boolean meeting setting by key; most keys update the live SDK, a stored
     * preference and the before-meeting config together, and unknown keys are ignored.
     */
    @ReactMethod
    public void updateMeetingSetting(String key, boolean value){
        BMLogCat.debug(REACT_CLASS + "**********$$" + key + " : " + value);
        // The key "setNotice" is stored under the preference "showInOutMeetingNotice" and the
        // config's user stats notice flag.
        if("setNotice".equals(key)){
            PelnoTec.getOpenApi(mContext).setShowInOutMeetingNotice(value);
            SPUtil.putBoolean(mContext, "showInOutMeetingNotice", value);
            PelnoTec.getBeforeMeetingConfig().setUserStatsNotice(value);
        }else if("setVideoMir".equals(key)){
            PelnoTec.getOpenApi(mContext).setVideoMir(value);
            SPUtil.putBoolean(mContext, "localVideoMir", value);
            PelnoTec.getBeforeMeetingConfig().setVideoMirror(value);
        }else if("audioOutputMode".equals(key)){
            // During a meeting the SDK switches audio output; outside one, a new AudioModeManger
            // on the current activity switches the speakerphone directly.
            if(OnMeetingInfoUtils.isMeeting()) {
                PelnoTec.getOpenApi(mContext).setAudioOutputMode(value);
            }else{
                audioModeManger = new AudioModeManger(mContext.getCurrentActivity());
                audioModeManger.setSpeakerPhoneOn(value);
            }
            // Stored whatever branch ran above, so joinRoomInner picks the volume type from it
            // later.
            SPUtil.putBoolean(mContext, "audioOutputMode", value);
        }else if(TextUtils.equals("setHorizontalSubVideo", key)){
            PelnoTec.getOpenApi(mContext).setIsHorizontalSubVideo(value);
            SPUtil.putBoolean(mContext, "setHorizontalSubVideo", value);
            PelnoTec.getBeforeMeetingConfig().setHorizontalSubVideo(value);
        }else if("chatEnable".equals(key)){
            // The boolean is sent as 1 or 0 to the live SDK only and is not stored.
            PelnoTec.getOpenApi(mContext).setChatEnable(value ? 1 : 0);
        }else if("giveLikeEnable".equals(key)){
            PelnoTec.getOpenApi(mContext).setGiveLikeEnable(value ? 1 : 0);
        }else if("roomOpenCam".equals(key)){
            // The camera and microphone keys change only the before-meeting config, not the live
            // SDK.
            PelnoTec.getBeforeMeetingConfig().setOpenCamera(value);
        }else if("roomOpenMic".equals(key)){
            PelnoTec.getBeforeMeetingConfig().setOpenMicrophone(value);
        }
    }

    /**
     * Integer counterpart of updateMeetingSetting for the screen share and file update modes;
     * other keys are ignored.
     */
    @ReactMethod
    public void updateMeetingSettingInt(String key, int value){
        if("screenShareMode".equals(key)){
            PelnoTec.getOpenApi(mContext).setScreenShareModel(value);
        }else if("fileUpdateMode".equals(key)){
            PelnoTec.getOpenApi(mContext).setFileUpdateModel(value);
        }
    }

    /**
     * Stores the flag per user under the user id followed by "isClose", so user id "42" uses the
     * key "42isClose".
     */
    @ReactMethod
    public void isWarningClose(boolean isClose, String userId){
        Log.d("**********$$isClose", isClose + " : " + isClose);
        SPUtil.putBoolean(MainApplication.getAppContext(), userId + "isClose", isClose);
    }

    /**
     * Forwards a key and value to the current activity when it implements ModifyRNData; any other
     * activity ignores the call.
     */
    @ReactMethod
    public void modifyInitData(String key, String data){
        Log.d("modifyInitData", key + " : " + data);
        // The early return skips posting when no activity exists; the instanceof test below runs
        // again at post time and is false for null.
        if(mContext.getCurrentActivity() == null){
            return;
        }
        mContext.runOnUiQueueThread(()->{
            if(mContext.getCurrentActivity() instanceof  ModifyRNData){
                Log.d("modifyInitData_enter", key + " : " + data);
                ((ModifyRNData)mContext.getCurrentActivity()).modifyInitData(key, data);
            }
        });
    }

    /**
     * Passes executeMeetingExit to the static exit listener, or does nothing when none has been
     * set.
     */
    @ReactMethod
    public void popSelf(boolean executeMeetingExit) {

        if (mIExitListener != null) {
            mIExitListener.onExit(executeMeetingExit);
        }
    }

    /**
     * Calls EnhanceSDK's unInitEnhance; isInitializeEnhance reads the resulting state.
     */
    @ReactMethod
    public void unInitializeEnhance(){
        EnhanceSDK.getInstance().unInitEnhance();
    }

    /**
     * Returns EnhanceSDK's initialised flag through the callback.
     */
    @ReactMethod
    public void isInitializeEnhance(Callback callback){
        callback.invoke(EnhanceSDK.getInstance().isInitEnhance());
    }

    /**
     * 切换语言类型
     *
     * @param language zh 中文, en 英文.
     */
    @ReactMethod
    public void switchLanguage(String language) {
        // Any value other than "en" or "zh" leaves the SDK language unchanged.
        if ("en".equals(language)) {
            PelnoTec.getOpenSdkConfig().setTypeLanguage(BMConstants.TypeLanguage.TYPE_ENGLISH);
        } else if ("zh".equals(language)) {
            PelnoTec.getOpenSdkConfig().setTypeLanguage(BMConstants.TypeLanguage.TYPE_CHINA);
        }
    }

    /**
     * finishAffinity closes the current activity and every activity below it in the same task with
     * the same affinity.
     */
    @ReactMethod
    public void exitApp(){
        mContext.runOnUiQueueThread(() -> {
            if (null != mContext.getCurrentActivity()) {
                mContext.getCurrentActivity().finishAffinity();
            }
        });
    }

    /**
     * Loads the soft key through LiangziUtils using the current activity, on the UI thread.
     */
    @ReactMethod
    public void initApp(){
        mContext.runOnUiQueueThread(() -> {
            LiangziUtils.loadSoftKey(mContext.getCurrentActivity());
            BMLogCat.d("Rl initApp");
        });
    }

    /**
     * Copies the current before-meeting values into the config's own configMap and returns that
     * whole map as JSON, so entries already in the map are returned as well.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBeforeMeetingConfig(){
        // The key names written here match those setBeforeMeetingConfig reads, including
        // "voiceEncourage" for the speaker detector and "windowLayoutMode" for the grid mode, so
        // the output can be sent straight back.
        BMBeforeMeetingConfig config =  PelnoTec.getBeforeMeetingConfig();
        config.configMap.put("openCamera"               , config.isOpenCamera());
        config.configMap.put("openMicrophone"           , config.isOpenMicrophone());
        config.configMap.put("userStatsNotice"          , config.isUserStatsNotice());
        config.configMap.put("videoMirror"              , config.isVideoMirror());
        config.configMap.put("horizontalSubVideo"       , config.isHorizontalSubVideo());
        config.configMap.put("lockScreenUnExitRoom"     , config.isLockScreenUnExitRoom());
        config.configMap.put("chatMessageBubble"        , config.isChatMessageBubble());
        config.configMap.put("voiceEncourage"           , config.isSpeakerDetector());
        config.configMap.put("windowLayoutMode"         , config.getGridMode());

        Gson gson = new Gson();
        String data = gson.toJson(config.configMap);
        Log.d("beforeMeetingConfig", data);
        return data;
    }

    /**
     * Parses a JSON object and writes each value into the shared before-meeting config; null input
     * is only logged.
     */
    @ReactMethod
    public void setBeforeMeetingConfig(String data){
        if (data != null) {
            // All single quotes and square brackets are stripped before parsing, so no value may
            // depend on those characters.
            data = data.replace("'","").replace("[","").replace("]","");
            Map<String, Object> configMap = new Gson().fromJson(data, new TypeToken<Map<String,Object>>() {}.getType());
            BMBeforeMeetingConfig config =  PelnoTec.getBeforeMeetingConfig();
            // Each of these eight keys must be present with a JSON boolean; a missing key makes
            // the unboxing cast throw NullPointerException, and that exception is not caught here,
            // so later settings are not applied.
            config.setOpenMicrophone    ( (boolean)configMap.get("openMicrophone"));
            config.setOpenCamera        ( (boolean)configMap.get("openCamera"));
            config.setUserStatsNotice   ( (boolean)configMap.get("userStatsNotice"));
            config.setVideoMirror       ( (boolean)configMap.get("videoMirror"));
            config.setHorizontalSubVideo( (boolean)configMap.get("horizontalSubVideo"));
            config.setLockScreenUnExitRoom((boolean)configMap.get("lockScreenUnExitRoom"));
            config.setChatMessageBubble ( (boolean)configMap.get("chatMessageBubble"));
            config.setSpeakerDetector   ( (boolean)configMap.get("voiceEncourage"));

            // Any failure reading windowLayoutMode resets the grid mode to 0. The SDK is
            // reinitialised only when the parsed mode differs from the previous one. Gson reads a
            // JSON number as a Double ("1.0"), so it is parsed as a double.
            try {
                int windowLayoutMode = (int) Double.parseDouble(configMap.get("windowLayoutMode").toString());
                int oldMode = config.getGridMode();
                config.setGridMode(windowLayoutMode);
                if(windowLayoutMode != oldMode) {
                    Log.d("setBeforeMeetingConfig", "windowLayoutMode:" + windowLayoutMode + ",gridMode:" + oldMode);
                    MainApplication.reinitializeSDK();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure the grid mode is 0 and reinitializeSDK is not called.
                config.setGridMode(0);
            }

            Log.d("setBeforeMeetingConfig", data);
        } else {
            Log.d("setBeforeMeetingConfig", "is null");
        }
    }

    /**
     * Opens the system calendar's insert screen filled from a JSON object of string fields and
     * records the same event in the stored meeting list.
     */
    @ReactMethod
    public void setSyncCalendar(String data){
        if (data != null) { // title: '' , description: '', eventLocation:'', beginTime:'', endTime:''
            BMLogCat.d("setSyncCalendar:" + data);
            Gson gson = new Gson();
            // Values are read as strings; a missing key gives null, which is passed on as a null
            // extra.
            Map<String, String> configMap = gson.fromJson(data, new TypeToken<Map<String,String>>() {}.getType());
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");

            String title = configMap.get("title");
            String description = configMap.get("description");
            String eventLocation = configMap.get("eventLocation");
            String beginTime = configMap.get("beginTime");
            String endTime = configMap.get("endTime");
            ScheduleMeetingBean bean = new ScheduleMeetingBean();

            bean.setTitle(title);
            bean.setDescription(description);
            bean.setEventLocation(eventLocation);

            // The end time is converted only when a begin time exists; both go through
            // DataUtils.getTimestamp, and with no begin time the bean keeps its default times.
            if(!TextUtils.isEmpty(beginTime)){
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DataUtils.getTimestamp(beginTime));
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DataUtils.getTimestamp(endTime));
                bean.setBeginTime(DataUtils.getTimestamp(beginTime));
                bean.setEndTime(DataUtils.getTimestamp(endTime));
            }

            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            intent.putExtra(CalendarContract.Events.ALL_DAY, false);

            // With no current activity the method returns before storing, so no bean is recorded
            // and no calendar screen opens.
            if(mContext.getCurrentActivity() == null){
                return ;
            }

            // Each call appends one bean to the stored JSON list, with no check for duplicates. An
            // empty stored value starts a new list.
            // The reminder poll in BaseActivity takes the same lock for its read and write.
            synchronized (ScheduleMeetingBean.class) {
                String localStr = SharePreUtil.getString(MainApplication.getAppContext(), KEY_CALENDAR_SCHEDULED_MEETING, "");
                if(TextUtils.isEmpty(localStr)){
                    List<ScheduleMeetingBean> list = new ArrayList<>();
                    list.add(bean);
                    SharePreUtil.putString(MainApplication.getAppContext(), KEY_CALENDAR_SCHEDULED_MEETING, gson.toJson(list));
                }else{
                    List<ScheduleMeetingBean> list = gson.fromJson(localStr, new TypeToken<List<ScheduleMeetingBean>>() {}.getType());
                    list.add(bean);
                    SharePreUtil.putString(MainApplication.getAppContext(), KEY_CALENDAR_SCHEDULED_MEETING, gson.toJson(list));

                }
            }

            // The intent starts after the list is stored, using the activity that is current when
            // the runnable runs.
            mContext.runOnUiQueueThread(()->{
                mContext.getCurrentActivity().startActivity(intent);
            });

            Log.d("setSyncCalendar", data);
        } else {
            Log.d("setSyncCalendar", "is null");
        }
    }

    /**
     * Returns the SDK's room id as JSON, with "isInMeeting" always true whatever the meeting
     * state.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getRoomInfo(){
        BMRoomInfo roomInfo = PelnoTec.getOpenApi(mContext).getBMRoomInfo();
        Map<String, Object> param = new HashMap<>();
        param.put("roomId", roomInfo.getRoomId());
        param.put("isInMeeting", true);
        String data = new Gson().toJson(param);
        Log.d("getRoomInfo", data);
        return data;
    }

    /**
     * Returns the activity's "wakeup" bundle value, or null when there is no current activity or
     * it does not implement ModifyRNData.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getWakeupParam() {
        if(mContext.getCurrentActivity() == null){
            return null;
        }

        if (mContext.getCurrentActivity() instanceof ModifyRNData) {
            Log.d("getWakeupParam", "");
            return ((ModifyRNData) mContext.getCurrentActivity()).getBundleData("wakeup");
        }else{
            return null;
        }
    }

    /**
     * Clears the value by sending an empty string for the key "wakeup" through modifyInitData,
     * with the same activity conditions.
     */
    @ReactMethod
    public void clearWakeupParam() {
        modifyInitData("wakeup", "");
    }

    /**
     * Opens ControllerActivity with the map's entries copied into a Bundle under the extra
     * "param".
     */
    @ReactMethod
    public void toController(ReadableMap readableMap){
        mContext.runOnUiQueueThread(() -> {
            Intent intent = new Intent(mContext.getCurrentActivity(), ControllerActivity.class);
            // Only String, Integer, Double and Boolean values are copied; null, nested maps and
            // arrays are skipped without notice.
            Iterator<Map.Entry<String, Object>> iterator = readableMap.getEntryIterator();
            Bundle bundle = new Bundle();
            while (iterator.hasNext()){
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object object = entry.getValue();
                BMLogCat.i("toController key:" + entry.getKey() + " value:" + entry.getValue());
                if (object instanceof String){
                    bundle.putString(key, (String)object);
                }else if (object instanceof Integer){
                    bundle.putInt(key, (Integer) object);
                }else if (object instanceof Double){
                    bundle.putDouble(key, ((Double) object).doubleValue());
                }else if (object instanceof Boolean){
                    bundle.putBoolean(key, (boolean)object);
                }
            }
            // NEW_TASK is added although the activity starts the intent, so the task behaviour
            // follows the activity's launch settings.
            intent.putExtra("param", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getCurrentActivity().startActivity(intent);
        });
    }

    /**
     * Finishes the current activity only when it is a ControllerActivity; otherwise the call does
     * nothing.
     */
    @ReactMethod
    public void toBoom(){
        mContext.runOnUiQueueThread(() -> {
            if(mContext.getCurrentActivity() instanceof ControllerActivity){
                mContext.getCurrentActivity().finish();
            }
        });
    }


    /**
     * Returns a fixed flavor string synchronously.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getProductFlavors() {
        return "boom_m";
    }
}
