/*
 * Checks StorageModule's JS-facing string values and string lists, which are kept in the
 * SharedPreferences file "DBuyFileCache". Each test starts MainActivity to reach the module
 * through the React context. The get and list helpers unwrap the callback answers so results can
 * be compared directly.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableNativeArray;
import com.norrera.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    private StorageModule storage;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        storage = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(StorageModule.class);
    }

    private Object get(String key) {
        RecordingCallback cb = new RecordingCallback();
        storage.getValue(key, cb);
        // The callback is read straight away, so getValue must answer synchronously on the calling
        // thread.
        return cb.getArgs()[0];
    }

    private Object list(String key) {
        RecordingCallback cb = new RecordingCallback();
        storage.objectForKey(key, cb);
        // objectForKey answers with a WritableNativeArray; converting it to an ArrayList lets it
        // be compared with Arrays.asList.
        return ((WritableNativeArray) cb.getArgs()[0]).toArrayList();
    }

    private static WritableNativeArray array(String... items) {
        WritableNativeArray array = new WritableNativeArray();
        for (String item : items) {
            array.pushString(item);
        }
        return array;
    }

    @Test
    public void valuesAndListsAreKeptInDBuyFileCache() {
        RecordingCallback set = new RecordingCallback();
        storage.setValue("kDBuyServerUrlKey", "http://h/", set);
        assertTrue(set.isInvoked());
        assertEquals("http://h/", get("kDBuyServerUrlKey"));
        RecordingCallback setList = new RecordingCallback();
        storage.setObject(array("a", "b"), "history", setList);
        assertTrue(setList.isInvoked());
        assertEquals(Arrays.asList("a", "b"), list("history"));
        // A list is stored as one string with a comma after each item, so ["a","b"] is kept as
        // "a,b,".
        assertEquals("a,b,", RuntimeEnvironment.getApplication().getSharedPreferences("DBuyFileCache", Context.MODE_PRIVATE)
                .getString("history", null));
    }

    @Test
    public void missingKeysAndEmptyListsChangeNothing() {
        // A missing key answers null as a value and an empty list as a list.
        assertNull(get("none"));
        assertEquals(Arrays.asList(), list("none"));
        storage.setObject(array("a"), "history", new RecordingCallback());
        RecordingCallback setEmpty = new RecordingCallback();
        // Saving an empty list still invokes the callback but leaves the stored ["a"] unchanged.
        storage.setObject(array(), "history", setEmpty);
        assertTrue(setEmpty.isInvoked());
        assertEquals(Arrays.asList("a"), list("history"));
    }
}
