/*
 * Hosts a React Native screen in a full-screen, keep-awake window and passes native values to the
 * JavaScript side through one shared Bundle. getOptionalBundle fills that Bundle with the OS and
 * app version, stored preference strings, an optional "param" extra and a view-intent URI, and the
 * delegate hands it over as launch options. modifyInitData and onNewIntent later edit the same
 * Bundle and push it again as app properties on the root view, which is found as the first child
 * of the window's content frame. On Android O and later, onCreate also starts a periodic check of
 * a stored list of scheduled meetings that posts a notification for each meeting starting soon and
 * drops started or notified ones from the list; onDestroy disposes that subscription.
 */
package com.norrera.common.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import cn.dalsano.pelnotec.util.StatusBarUtil;
import cn.dalsano.logcat.BMLogCat;

import com.norrera.MainActivity;
import com.norrera.MainApplication;
import com.norrera.R;
import com.norrera.common.appupdate.utils.SharePreUtil;
import com.norrera.common.bean.ScheduleMeetingBean;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends ReactActivity implements ModifyRNData {

    /**
     * One Bundle shared by the launch options and every later update; because the same object is
     * pushed each time, keys written earlier stay in later pushes unless removed.
     */
    public Bundle bundle = new Bundle();

    /**
     * Measured in seconds, and compared with the seconds left until a meeting's begin time.
     */
    private final long TIME_NOTICE = 10 * 60;//10分钟
    /**
     * Handle for the reminder polling; replaced on each checkScheduleMeetingNotice call and
     * disposed in onDestroy so the timer stops with the screen.
     */
    private Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window, and the next line keeps the display awake
        // while this screen is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarUtil.setStatusBarColor(this, R.color.color_00000000);

        getReactRootView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置内容全屏显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            //设置页面延伸到刘海区显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changes to the attributes take effect only once they are written back to the window.
            getWindow().setAttributes(lp);
        }

        // The reminder path uses NotificationChannel, which needs API 26, so older devices never
        // start polling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkScheduleMeetingNotice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An empty data value removes the key and any other value is stored as a string; either way
     * the whole Bundle is pushed again so React re-renders with it. An empty key, or a call before
     * the root view is attached, changes nothing. Example: ("user", "") removes "user" and
     * re-sends the rest.
     */
    @Override
    public void modifyInitData(String key, String data) {
        Log.i("modifyInitData_Base", "modifyInitData:" + key + ";" + data);

        if (TextUtils.isEmpty(key)) return;
        if (bundle != null && getReactRootView() != null) {
            Log.i("modifyInitData_Base", "modifyInitData enter:" + key + ";" + data);
            if (TextUtils.isEmpty(data)) {
                bundle.remove(key);
            } else {
                bundle.putString(key, data);
            }
            getReactRootView().setAppProperties(bundle);
        }
    }

    /**
     * Reads string values only; a key that is absent or holds a non-string value gives null.
     */
    @Override
    public String getBundleData(String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When this screen is reused for a VIEW intent with a URI, the URI is stored under
        // "wakeup" and pushed to the running React app, the same key getOptionalBundle sets at
        // launch.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String getdata = intent.getData().toString();
            Log.i("BaseActivity", "onNewIntent getdata:" + getdata);
            if (!TextUtils.isEmpty(getdata)) {
                bundle.putString("wakeup", getdata);
                getReactRootView().setAppProperties(bundle);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the interval so its callback no longer runs against this finished activity.
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    /**
     * Before the root view has been placed in the content frame, getChildAt(0) returns null, which
     * modifyInitData's null check relies on.
     */
    public ReactRootView getReactRootView() {
        ViewGroup contentParent = findViewById(Window.ID_ANDROID_CONTENT);
        return (ReactRootView) contentParent.getChildAt(0);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Overrides only the launch options, so React's initial props are whatever
        // getOptionalBundle has placed in the shared Bundle.
        return new DefaultReactActivityDelegate(
                this,
                getMainComponentName(),
                // If you opted-in for the New Architecture, we enable the Fabric Renderer.
                DefaultNewArchitectureEntryPoint.getFabricEnabled(),
                // If you opted-in for the New Architecture, we enable Concurrent React.
                DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled()
        ) {
            @Override
            protected Bundle getLaunchOptions() {
                return getOptionalBundle();
            }
        };
    }

    /**
     * Always writes "osv", "ver", "isFromNative" and "user", where "user" is written even when no
     * token is stored. "liangzi" and "liangziswitch" are added only when stored non-empty, "param"
     * only when the intent carries that extra, and "wakeup" only for VIEW intents with a URI.
     * Values set earlier through modifyInitData are kept because it writes into the same Bundle.
     */
    protected Bundle getOptionalBundle() {
        bundle.putString("osv", Build.VERSION.RELEASE);
        bundle.putString("ver", MainApplication.getAppContext().getAppVersionName());
        bundle.putBoolean("isFromNative", true);

        String userToken = SharePreUtil.getString(MainApplication.getAppContext(), "user_token", "");
        bundle.putString("user", userToken);

        String liangzi = SharePreUtil.getString(MainApplication.getAppContext(), "liangzi", "");
        if (!TextUtils.isEmpty(liangzi)) {
            bundle.putString("liangzi", liangzi);
        }

        String liangziSwitch = SharePreUtil.getString(MainApplication.getAppContext(), "liangziswitch", "");
        if (!TextUtils.isEmpty(liangziSwitch)) {
            bundle.putString("liangziswitch", liangziSwitch);
        }

        Intent intent = getIntent();
        Bundle paramBundle = intent.getBundleExtra("param");
        if (paramBundle != null) {
            bundle.putBundle("param", paramBundle);
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String getdata = intent.getData().toString();
            Log.i("BaseActivity", "getdata:" + getdata);
            if (!TextUtils.isEmpty(getdata)) {
                bundle.putString("wakeup", getdata);
            }
        }

        return bundle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options when an instance manager exists, and
        // returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && getReactInstanceManager() != null) {
            getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * React calls this when the JavaScript side does not handle back; it falls through to the
     * activity's default back handling.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void checkScheduleMeetingNotice() {
        // A single Gson instance is reused by every tick of the interval below.
        Gson gson = new Gson();

        // Disposing any earlier poller first keeps at most one running per activity.
        if (subscribe != null) {
            subscribe.dispose();
        }
        // First check after 1 s, then every 5 s, on an io thread. A failed check (such as a
        // malformed stored list) ends this screen's checks; onDestroy ends them too.
        subscribe = Flowable.interval(1, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    // One lock with RLMobileModule.setSyncCalendar, so the stored list is read,
                    // changed and written by one writer at a time.
                    synchronized (ScheduleMeetingBean.class) {
                        String jsonData = SharePreUtil.getString(
                                MainApplication.getAppContext(), "calendar_scheduled_meeting", "");
                        // Taken once per tick, so every meeting in the list is judged against the
                        // same moment.
                        long nowSeconds = System.currentTimeMillis() / 1000;
                        if (!TextUtils.isEmpty(jsonData)) {
                            // A malformed stored value throws here, which ends the polling through
                            // the error handler.
                            List<ScheduleMeetingBean> meetingBeans = gson.fromJson(jsonData,
                                    new TypeToken<List<ScheduleMeetingBean>>() {
                                    }.getType());

                            Iterator<ScheduleMeetingBean> iterator = meetingBeans.iterator();
                            while (iterator.hasNext()) {
                                ScheduleMeetingBean bean = iterator.next();
                                // Example: begin time 1000600000 ms gives 1000600 s; with
                                // nowSeconds 1000000 the gap is 600, which is within TIME_NOTICE,
                                // so the reminder fires and the entry is removed. A gap of 601
                                // waits for a later tick, and a meeting whose start is now or past
                                // is dropped without a notification.
                                long meetingSeconds = bean.getBeginTime() / 1000;
                                if (meetingSeconds > nowSeconds) {
                                    long seconds = meetingSeconds - nowSeconds;
                                    if (seconds <= TIME_NOTICE) {
                                        sendNotification(bean);
                                        BMLogCat.d("发起通知start：" + gson.toJson(bean));
                                        // Removing after notifying means each stored meeting
                                        // triggers at most one reminder.
                                        iterator.remove();
                                    }
                                } else {
                                    iterator.remove();
                                }
                            }

                            // The pruned list is written back on every tick, even when nothing was
                            // removed, while still holding the lock.
                            SharePreUtil.putString(
                                    MainApplication.getAppContext(), "calendar_scheduled_meeting", gson.toJson(meetingBeans));
                        }
                    }
                }, throwable -> BMLogCat.d("提醒检查失败：" + throwable.getMessage()));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendNotification(ScheduleMeetingBean bean) {
        // Tapping the reminder opens MainActivity.
        Intent tapIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, tapIntent, 0);
        Notification notification = new Notification.Builder(this, "Boom")
                .setContentTitle(bean.getTitle())
                .setContentText("您参加的会议即将开始")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build();
        // The notification clears itself once tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every reminder shares this channel id; each call registers it again with the current
        // meeting's title as the channel name.
        manager.createNotificationChannel(new NotificationChannel("Boom", bean.getTitle(), NotificationManager.IMPORTANCE_HIGH));
        // The id is the begin time in seconds, so two meetings starting in the same second share
        // an id and the later notification replaces the earlier.
        manager.notify((int) (bean.getBeginTime() / 1000), notification);

        BMLogCat.d("发起通知");
    }
}
