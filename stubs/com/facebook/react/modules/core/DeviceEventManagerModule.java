// Stand-in for React Native's DeviceEventManagerModule (host program; not served as a Java library).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
