// Stand-in for React Native's JS-side device event emitter (host program; not served as a Java
// library). ReactContext.getJSModule(RCTDeviceEventEmitter.class) returns one per context; it
// records each event so a test or example can read what JS would receive.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class RecordingDeviceEventEmitter implements DeviceEventManagerModule.RCTDeviceEventEmitter {

    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    @Override
    public synchronized void emit(String eventName, Object data) {
        mEvents.add(new Event(eventName, data));
    }

    /** A copy of the events emitted so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(mEvents);
    }

    /** The last event of that name, or null when none was emitted. */
    public synchronized Event getLastEvent(String eventName) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).name.equals(eventName)) {
                return mEvents.get(i);
            }
        }
        return null;
    }
}
