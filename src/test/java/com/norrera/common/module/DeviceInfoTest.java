/*
 * Checks the device facts the native module hands to JS: device id, channel, whether a chat app is
 * installed, tablet size, product flavor and an extra bottom-bar height. Each case seeds the
 * Robolectric environment first (secure settings, package metadata, installed packages, screen
 * qualifiers, manufacturer) and only then builds the activity and fetches the module. The answer
 * helper reads callback results synchronously, since these calls answer on the calling thread.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.norrera.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static RLMobileModule start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    /**
     * Reads the first argument straight after the call, with no looper idling, so a method
     * answering later would fail here.
     */
    private static Object answer(java.util.function.Consumer<RecordingCallback> call) {
        RecordingCallback cb = new RecordingCallback();
        call.accept(cb);
        return cb.getArgs()[0];
    }

    @Test
    public void deviceInfoAsJsGetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is seeded before start, and gImei returns it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        RLMobileModule m = start();
        assertEquals("a1b2c3", answer(m::gImei));
        assertEquals("", answer(m::gChanel));           // the manifest names no BOOM_CHANNEL
        assertEquals("0", answer(m::isWXAppInstalled)); // WeChat is not installed here
        assertFalse(m.isPad());
        assertEquals("boom_m", m.getProductFlavors());
        assertEquals(0, m.getMiSupplementHeight());
    }

    @Test
    public void channelComesFromManifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // Giving the app an empty metadata bundle turns the channel answer from "" (no metadata at
        // all) into null (key absent).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        RLMobileModule m = start();
        assertNull(answer(m::gChanel));
        meta.putString("BOOM_CHANNEL", "xiaomi");
        // The same bundle is read on each call, so a key added after start is picked up.
        assertEquals("xiaomi", answer(m::gChanel));
    }

    @Test
    public void wechatPadAndXiaomiNavBarWhereTheDeviceHasThem() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The large-screen qualifier is what makes isPad return true.
        RuntimeEnvironment.setQualifiers("+large");
        ShadowBuild.setManufacturer("Xiaomi");
        RLMobileModule m = start();
        assertEquals("1", answer(m::isWXAppInstalled));
        assertTrue(m.isPad());
        // With only the manufacturer set, the extra height is still 0; it appears once
        // force_fsg_nav_bar is 1.
        assertEquals(0, m.getMiSupplementHeight());     // gesture navigation: no bar
        Settings.Global.putInt(app.getContentResolver(), "force_fsg_nav_bar", 1);
        int px = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        assertTrue(px > 0);
        // The expected height is the system navigation bar dimension converted from pixels to dip
        // with the module's own px2dip.
        assertEquals(RLMobileModule.px2dip(app, px), m.getMiSupplementHeight());
    }
}
