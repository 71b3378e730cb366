/*
 * Checks the app's start-up wiring through HostApp: the running activity, its JS module name, the
 * registered native modules and the one image view manager. It then checks that a saved user token
 * and liangzi value come back as launch properties on the next MainActivity.
 */
package com.norrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.norreno.callstate.CallStateModule;
import com.norrera.common.NativeViews.TTImageViewManager;
import com.norrera.common.module.BuriedPointModule;
import com.norrera.common.module.NetworkModule;
import com.norrera.common.module.RLLoginModel;
import com.norrera.common.module.RLMobileModule;
import com.norrera.common.module.StorageModule;
import com.norrera.rect.BoomReactNativeHost;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostApp;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryPackagesModulesAndTheImageViewManager() throws Exception {
        MainActivity activity = HostApp.start();
        // MainActivity.instance has to point at the started activity, and the React context's
        // current activity must be that same object.
        assertEquals(activity, MainActivity.instance);
        assertEquals("Boom", activity.getReactRootView().getJSModuleName());
        ReactContext context = HostApp.context();
        assertEquals(activity, context.getCurrentActivity());
        // Each listed class is looked up as a native module, with its simple name as the failure
        // message so that a missing module is named.
        for (Class<?> module : new Class<?>[] {RLMobileModule.class, NetworkModule.class, StorageModule.class,
                RLLoginModel.class, BuriedPointModule.class, CallStateModule.class}) {
            assertNotNull(module.getSimpleName(), context.getNativeModule(module.asSubclass(com.facebook.react.bridge.NativeModule.class)));
        }

        // the view managers the host asks the packages for
        BoomReactNativeHost host = (BoomReactNativeHost) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        // getPackages is read through reflection with setAccessible, so the list is the one the
        // host itself builds, whatever the method's access.
        Method getPackages = BoomReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        int managers = 0;
        // Every package is asked for its view managers. Across all of them exactly one must
        // appear: a TTImageViewManager that registers as RCTTTImageViewAndroid.
        for (Object p : (List<?>) getPackages.invoke(host)) {
            for (Object manager : ((ReactPackage) p).createViewManagers((ReactApplicationContext) context)) {
                assertTrue(manager instanceof TTImageViewManager);
                assertEquals("RCTTTImageViewAndroid", ((TTImageViewManager) manager).getName());
                managers++;
            }
        }
        assertEquals(1, managers);
    }

    @Test
    public void savedTokenAndLiangziComeBackAsLaunchPropsOnTheNextStart() {
        MainActivity first = HostApp.start();
        // On a first start with nothing saved, the user property is an empty string.
        assertEquals("", first.getReactRootView().getAppProperties().getString("user"));
        // Both values are saved through the module methods that JS calls.
        HostApp.module().saveUserToken("{\"user_id\":\"7\"}");
        HostApp.module().saveLiangZiData("lz");

        // A second activity built in the same process must see both saved values and have
        // isFromNative set to true.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("{\"user_id\":\"7\"}", next.getReactRootView().getAppProperties().getString("user"));
        assertEquals("lz", next.getReactRootView().getAppProperties().getString("liangzi"));
        assertTrue(next.getReactRootView().getAppProperties().getBoolean("isFromNative"));
    }
}
