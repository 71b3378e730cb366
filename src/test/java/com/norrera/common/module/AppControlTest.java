/*
 * Drives the app-control calls of the native module under Robolectric and checks their effects on
 * the activity, system services and JS. The start helper builds the main activity, with an
 * optional launch intent, and keeps the activity and React context in fields for later checks.
 * Most calls post their work to the main thread, so the cases idle the main looper before
 * asserting. The areas covered are orientation, store page, exit, wake lock and foreground
 * service, notification settings, storage permission, deep-link wake-up data, audio focus,
 * ringing, crash reporting and the overlay float window.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;
import com.norrera.MainActivity;
import com.norrera.R;
import com.norrera.common.service.BoomForegroundService;
import com.norrera.common.utils.SoundVibrationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {

    private MainActivity activity;
    private ReactContext ctx;

    /**
     * A null intent builds the activity with its default launch intent; a deep-link intent is how
     * the wake-up parameter gets in.
     */
    private RLMobileModule start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ctx = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
        return ctx.getNativeModule(RLMobileModule.class);
    }

    /**
     * Runs every task pending on the paused main looper, which is where the module applies
     * activity and window changes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orientationExitAndStore() {
        RLMobileModule m = start(null);
        m.enterToLandscape();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        m.backToPortrait();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // No store app and no browser: nothing opens; with the store app, its page does.
        m.openGooglePlay();
        idle();
        // With no activity resolving the store intent, nothing is started, not even a browser
        // fallback.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The resolver is registered for exactly this intent, a market details URI bound to the
        // store package, so the module's intent must match it in action, data and package.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelnotec.boom")).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, info);
        m.openGooglePlay();
        idle();
        assertEquals("market://details?id=com.pelnotec.boom", shadowOf(activity).getNextStartedActivity().getDataString());

        RecordingCallback killed = new RecordingCallback();
        // The kill callback is registered before the normal exit, so the final assertion shows
        // that backgrounding and exitApp finish the activity without reporting it as a crash.
        m.androidDidKill(killed);
        m.onBackground(true);
        m.exitApp();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(killed.isInvoked());
    }

    @Test
    public void keepAwakeHoldsWakeLockAndForegroundService() {
        RLMobileModule m = start(null);
        m.setIdleTimerDisabled(true);
        idle();
        // The latest wake lock is the one the module just acquired; the same object is checked
        // again after the setting is turned off.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BoomForegroundService.class.getName(), service.getComponent().getClassName());
        // The service is built from the started intent so its onCreate runs and posts the
        // foreground notification whose text is read next.
        BoomForegroundService s = Robolectric.buildService(BoomForegroundService.class, service).create().get();
        assertEquals("Boom运行中", shadowOf(shadowOf(s).getLastForegroundNotification()).getContentText());

        m.setIdleTimerDisabled(false);
        idle();
        // Turning the setting off both releases that lock and stops the same foreground service.
        assertFalse(lock.isHeld());
        assertEquals(BoomForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationPermissionAndSettings() {
        RLMobileModule m = start(null);
        // Robolectric reports notifications as enabled until the shadow manager is told otherwise,
        // so the first answer is true.
        assertTrue(m.isHasNotication());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(m.isHasNotication());
        m.toSettingNotication();
        idle();
        // The settings intent carries the app's own package so the notification page opens for
        // this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void initAppAsksForStoragePermission() {
        RLMobileModule m = start(null);
        m.initApp();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request uses request code 801 and asks for READ_EXTERNAL_STORAGE first.
        assertEquals(801, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void wakeupParamFromDeepLinkAndInitDataEdits() {
        // The deep link's full data string is what getWakeupParam returns, query included.
        RLMobileModule m = start(new Intent(Intent.ACTION_VIEW, Uri.parse("boom://join?room=12")));
        assertEquals("boom://join?room=12", m.getWakeupParam());
        // Both edits touch the root view's app properties and only show up once the looper has
        // been idled.
        m.modifyInitData("theme", "dark");
        m.clearWakeupParam();
        idle();
        assertEquals("dark", activity.getReactRootView().getAppProperties().getString("theme"));
        assertNull(m.getWakeupParam());
        // Clearing the wake-up parameter also drops the "wakeup" key from the app properties, not
        // just the module's copy.
        assertFalse(activity.getReactRootView().getAppProperties().containsKey("wakeup"));
    }

    @Test
    public void audioFocusChangesReachJsAndFocusIsGivenBackWithItsListener() {
        RLMobileModule m = start(null);
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        m.updateAudioFocus(true);
        // The listener is captured from the focus request so the later abandon can be matched by
        // identity.
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        RecordingDeviceEventEmitter.Event e = ((RecordingDeviceEventEmitter) ctx
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getLastEvent("onRLAudioFocusChange");
        // The focus code reaches JS unchanged as the eventCode field of an onRLAudioFocusChange
        // event.
        assertEquals(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, ((WritableMap) e.data).getInt("eventCode"));
        m.updateAudioFocus(false);
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void audioFocusNotGrantedIsNotGivenBack() {
        RLMobileModule m = start(null);
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // With the request refused, the module must not abandon focus later, so no listener is
        // recorded.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        m.updateAudioFocus(true);
        m.updateAudioFocus(false);
        assertNull(audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void playSoundRingsAndVibratesUntilStopSound() {
        RLMobileModule m = start(null);
        // Registers the incoming-call sound's resource URI with ShadowMediaPlayer (1000 ms long,
        // no preparation delay) so the module's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://"
                + activity.getPackageName() + "/" + R.raw.musicalbum_incoming)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        m.playSound();
        // The player lives in a private static field, read by reflection to inspect its state.
        MediaPlayer ring = ReflectionHelpers.getStaticField(SoundVibrationUtils.class, "mediaPlayer");
        assertTrue(ring.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        m.stopSound();
        // END means stopSound released the player, not merely paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aCrashReachesJsThroughAndroidDidKill() throws Exception {
        RLMobileModule m = start(null);
        RecordingCallback killed = new RecordingCallback();
        m.androidDidKill(killed);
        // The exception escapes a plain background thread, so it reaches the process's
        // uncaught-exception handling and, from there, the registered kill callback; join makes
        // the callback's arguments readable right after.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("camera gone");
        });
        crashing.start();
        crashing.join();
        // The reported text contains the exception class and message in Throwable.toString form.
        assertTrue(((String) killed.getArgs()[0]).contains("IllegalStateException: camera gone"));
    }

    @Test
    public void floatWindowNeedsOverlayPermission() {
        RLMobileModule m = start(null);
        // The permission state is refreshed before switching, so the module sees that it cannot
        // draw overlays.
        ShadowSettings.setCanDrawOverlays(false);
        m.updateFloatPermissino();
        m.switchFloatWindow(true, "zh");
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // Lacking the permission, the module opens the overlay settings for result with request
        // code 803 and adds no window.
        assertEquals(803, ask.requestCode);
        assertTrue(floatWindows().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        m.switchFloatWindow(true, "zh");
        idle();
        assertEquals(1, floatWindows().size());
        TextView title = floatWindows().get(0).findViewById(R.id.tv_title);
        assertEquals("Boom正在屏幕共享中,已自动关闭本地视频", title.getText().toString());
        m.switchFloatWindow(false, "zh");
        idle();
        assertTrue(floatWindows().isEmpty());
    }

    /**
     * Collects every window root view that contains the float layout, so the count shows whether
     * the float window is attached.
     */
    private static java.util.List<View> floatWindows() {
        java.util.List<View> found = new java.util.ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(R.id.rl_float) != null) {
                found.add(v);
            }
        }
        return found;
    }
}
