/*
 * Checks that CallStateModule turns one phone call state change into one JS device event while
 * listening, and sends nothing after stopListener. Starting MainActivity brings up the React
 * context, whose JS event emitter records events, and the shadow TelephonyManager fires the state
 * changes.
 */
package com.norreno.callstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;
import com.norrera.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallStateTest {

    @Test
    public void callStateReachesJsWhileListening() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext ctx = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        RecordingDeviceEventEmitter js = (RecordingDeviceEventEmitter) ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        CallStateModule calls = ctx.getNativeModule(CallStateModule.class);
        calls.startListener();
        // startListener is called twice, yet the event count must grow by exactly one per change,
        // so a duplicate registration fails the test.
        calls.startListener();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting from the events already recorded keeps any start-up events out of the check.
        int before = js.getEvents().size();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, js.getEvents().size());
        // The last event under EVENT_NAME is a map that holds the state as an int and the number
        // under incomingNumber.
        WritableMap call = (WritableMap) js.getLastEvent(CallStateModule.EVENT_NAME).data;
        assertEquals(TelephonyManager.CALL_STATE_RINGING, call.getInt("state"));
        assertEquals("10086", call.getString("incomingNumber"));

        calls.stopListener();
        shadowOf(Looper.getMainLooper()).idle();
        // After stopListener and an idle, an IDLE change with a null number must leave the count
        // at before + 1.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, js.getEvents().size());
    }
}
