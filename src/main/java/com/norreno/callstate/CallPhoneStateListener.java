/*
 * Forwards each telephony call-state change, with its state and incoming number, to the callback
 * given at construction.
 */
package com.norreno.callstate;

import android.telephony.PhoneStateListener;

public class CallPhoneStateListener extends PhoneStateListener {

    interface PhoneCallStateUpdate {
        public void phoneCallStateUpdated(int state, String incomingNumber);
    }

    private PhoneCallStateUpdate callStatCallBack;

    public CallPhoneStateListener(PhoneCallStateUpdate callback) {
        this.callStatCallBack = callback;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The callback is not null-checked, so the callback passed to the constructor must not be
        // null.
        callStatCallBack.phoneCallStateUpdated(state, incomingNumber);
    }
}
