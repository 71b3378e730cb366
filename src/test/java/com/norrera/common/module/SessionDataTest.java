/*
 * Checks that the session values RLMobileModule saves can be read back in three ways: directly,
 * through a JS callback, and in the launch bundle of a freshly built MainActivity. It also checks
 * that the delete calls clear them and that saving null keeps the earlier value.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.norrera.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    private RLMobileModule module;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The module is fetched only after setup(), because starting MainActivity is what creates
        // the current React context.
        module = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    /** What the next app screen hands JS as launch options. */
    private static Bundle launchOptions() {
        // Each call builds a new MainActivity, so the bundle shows what is saved at this moment,
        // not at the first start.
        return Robolectric.buildActivity(MainActivity.class).setup().get().bundle;
    }

    @Test
    public void savedSessionReachesJsUntilDeleted() {
        module.saveUserToken("{\"user_id\":\"7\"}");
        module.saveLiangZiData("key-data");
        module.saveLiangZiSwitchStateData("1");
        assertEquals("{\"user_id\":\"7\"}", module.getUserData());
        RecordingCallback async = new RecordingCallback();
        module.getUserDataAsync(async);
        assertEquals("{\"user_id\":\"7\"}", async.getArgs()[0]);
        Bundle launch = launchOptions();
        assertEquals("{\"user_id\":\"7\"}", launch.getString("user"));
        assertEquals("key-data", launch.getString("liangzi"));
        assertEquals("1", launch.getString("liangziswitch"));

        module.deleteUserToken();
        module.deleteLiangZiData();
        module.deleteLiangZiSwitchStateData();
        // After deletion the user entry reads back as an empty string, while the two other keys
        // are dropped from the launch bundle entirely.
        assertEquals("", module.getUserData());
        launch = launchOptions();
        assertEquals("", launch.getString("user"));
        assertFalse(launch.containsKey("liangzi"));
        assertFalse(launch.containsKey("liangziswitch"));
    }

    @Test
    public void nullDataKeepsWhatIsSaved() {
        module.saveUserToken("t");
        module.saveLiangZiData("key-data");
        module.saveLiangZiSwitchStateData("0");
        // Saving null for any of the three values leaves the earlier value in place; only the
        // delete methods remove data.
        module.saveUserToken(null);
        module.saveLiangZiData(null);
        module.saveLiangZiSwitchStateData(null);
        Bundle launch = launchOptions();
        assertEquals("t", launch.getString("user"));
        assertEquals("key-data", launch.getString("liangzi"));
        assertEquals("0", launch.getString("liangziswitch"));
    }
}
