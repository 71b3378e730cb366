/*
 * Checks that the analytics module forwards an event id and its attributes to the analytics agent,
 * whose static lastEventId and lastEventMap record the last call. The map values are turned into
 * text, and an empty or null id, or a null attribute map, sends nothing.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.norrera.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuriedPointModuleTest {

    private BuriedPointModule analytics;

    @Before
    public void startApp() {
        // The recorded id is static and would otherwise carry over from an earlier case, hiding a
        // dropped event.
        MobclickAgent.lastEventId = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        analytics = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(BuriedPointModule.class);
    }

    @Test
    public void eventAndItsAttributesReachAnalyticsAsText() {
        WritableMap ext = new WritableNativeMap();
        ext.putString("room", "123");
        ext.putBoolean("host", true);
        ext.putDouble("seconds", 1.5);
        ext.putNull("note");
        analytics.userStatisticsWithEvent("join_meeting", ext);
        assertEquals("join_meeting", MobclickAgent.lastEventId);
        // Each attribute becomes a string: the boolean gives "true", the double 1.5 gives "1.5"
        // and a null value gives "null".
        assertEquals(Map.of("room", "123", "host", "true", "seconds", "1.5", "note", "null"), MobclickAgent.lastEventMap);
    }

    @Test
    public void eventWithoutIdOrAttributesIsDropped() {
        analytics.userStatisticsWithEvent("", new WritableNativeMap());
        analytics.userStatisticsWithEvent(null, new WritableNativeMap());
        analytics.userStatisticsWithEvent("join_meeting", null);
        // A null id after all three calls shows that none of them reached the agent.
        assertNull(MobclickAgent.lastEventId);
    }
}
