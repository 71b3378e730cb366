/*
 * Checks the one-tap sign-in bridge of RLLoginModel when every request is refused. getVerifyToken
 * keeps a single pending callback, and a later gotoEasyLogin answers it with the refusal while
 * leaving its own callback uncalled. A second getVerifyToken replaces the first, and with nothing
 * pending the refusal is dropped. A module built on a fresh context still receives the answer once
 * the shared helper exists.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableMap;
import com.norrera.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-tap sign-in service stand-in is unavailable and refuses every token request (code 600002). */
@RunWith(RobolectricTestRunner.class)
public class RLLoginModelTest {

    private RLLoginModel login;

    @Before
    public void startApp() {
        // MainActivity setup starts React, so the module can be taken from the current context.
        Robolectric.buildActivity(MainActivity.class).setup();
        login = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLLoginModel.class);
    }

    @Test
    public void oneTapLoginIsUnavailableAndRefused() {
        RecordingCallback env = new RecordingCallback(), result = new RecordingCallback(), unused = new RecordingCallback();
        login.getCheckEnvAvailable(env);
        // The availability check answers with a Boolean false, not a string.
        assertEquals(false, env.getArgs()[0]);
        login.getVerifyToken(result);
        login.gotoEasyLogin(unused);
        shadowOf(Looper.getMainLooper()).idle();
        WritableMap answer = (WritableMap) result.getArgs()[0];
        assertEquals("600002", answer.getString("code"));
        // The refusal carries no token key at all.
        assertFalse(answer.hasKey("token"));
        assertFalse(unused.isInvoked());
    }

    @Test
    public void aModuleOfAReloadedContextGetsTheResult() {
        login.getCheckEnvAvailable(new RecordingCallback());   // the shared helper exists
        // This module is built on a new ReactApplicationContext that the instance manager does not
        // hold.
        RLLoginModel reloaded = new RLLoginModel(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        RecordingCallback result = new RecordingCallback();
        reloaded.getVerifyToken(result);
        reloaded.gotoEasyLogin(new RecordingCallback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("600002", ((WritableMap) result.getArgs()[0]).getString("code"));
    }

    @Test
    public void onlyTheLatestPendingCallbackGetsTheResult() {
        RecordingCallback replaced = new RecordingCallback(), pending = new RecordingCallback();
        login.gotoEasyLogin(new RecordingCallback());   // nobody waits: the refusal is dropped
        shadowOf(Looper.getMainLooper()).idle();
        login.getVerifyToken(replaced);
        login.getVerifyToken(pending);
        // Neither dismissing the page nor reporting success delivers the pending result; only the
        // next gotoEasyLogin does.
        login.dismissLoaginPage();
        login.loginSucess();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pending.isInvoked());
        login.gotoEasyLogin(new RecordingCallback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("600002", ((WritableMap) pending.getArgs()[0]).getString("code"));
        // The second getVerifyToken replaced this callback, so it never runs.
        assertFalse(replaced.isInvoked());
    }
}
