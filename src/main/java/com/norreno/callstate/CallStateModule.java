/*
 * JS calls startListener and stopListener, and both hand their work to the main thread. mListener
 * is therefore only read and written there, and a repeated start or stop does nothing. The
 * CallPhoneStateListener made here calls back phoneCallStateUpdated, which puts the state and
 * number into a map and emits it through the device event emitter.
 */
package com.norreno.callstate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * While JS listens (startListener until stopListener), each phone call state change is emitted
 * as the event "PhoneCallStateUpdate" {state: TelephonyManager.CALL_STATE_*, incomingNumber}.
 * Needs the READ_PHONE_STATE permission.
 */
public class CallStateModule extends ReactContextBaseJavaModule
        implements CallPhoneStateListener.PhoneCallStateUpdate {

    public static final String EVENT_NAME = "PhoneCallStateUpdate";

    private CallPhoneStateListener mListener;

    public CallStateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name in NativeModules.
        return "CallStateModule";
    }

    @ReactMethod
    public void startListener() {
        // The listener is made and registered on the main thread, which delivers its calls.
        getReactApplicationContext().runOnUiQueueThread(() -> {
            // The null check keeps one registration; without it a second start would add another
            // listener and every change would be emitted twice.
            if (mListener == null) {
                mListener = new CallPhoneStateListener(this);
                telephony().listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    @ReactMethod
    public void stopListener() {
        getReactApplicationContext().runOnUiQueueThread(() -> {
            if (mListener != null) {
                // LISTEN_NONE takes the listener off the telephony service; clearing the field
                // lets a later start register a new one.
                telephony().listen(mListener, PhoneStateListener.LISTEN_NONE);
                mListener = null;
            }
        });
    }

    @Override
    public void phoneCallStateUpdated(int state, String incomingNumber) {
        WritableMap params = Arguments.createMap();
        params.putInt("state", state);
        params.putString("incomingNumber", incomingNumber);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, params);
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
