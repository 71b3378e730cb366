/*
 * Supplies the React Native host for the app. It names the bundled JS asset, asks CodePush which
 * bundle file to load, and lists the native packages registered with the bridge. The asset name
 * passed at construction feeds both bundle methods, so a downloaded update and the packaged bundle
 * share one name. Developer support, Hermes and the new architecture are all switched off, so the
 * host runs a prebuilt bundle on JavaScriptCore with the classic bridge.
 */
package com.norrera.rect;

import android.app.Application;

import cn.jiguang.plugins.push.JPushPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.beefe.picker.PickerViewPackage;
import com.norrera.R;
import com.norrera.common.AppDef;
import com.norrera.common.NativeViews.TTImageViewPackage;
import com.norrera.common.module.BuriedPointPackage;
import com.norrera.common.module.DBuyPackage;
import com.norrera.common.module.NetworkPackage;
import com.norrera.common.module.RLLoginPackage;
import com.norrera.common.module.RTCExpantionPackage;
import com.norrera.common.module.StoragePackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.microsoft.codepush.react.CodePush;
import com.ocetnik.timer.BackgroundTimerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.norreno.callstate.CallStatePackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.vinzscam.reactnativefileviewer.RNFileViewerPackage;
import com.zmxv.RNSound.RNSoundPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;
import com.zxcpoiu.incallmanager.InCallManagerPackage;

import io.sentry.RNSentryPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.reactnative.camera.RNCameraPackage;
import org.reactnative.maskedview.RNCMaskedViewPackage;

public class BoomReactNativeHost extends DefaultReactNativeHost {
    /**
     * Set once in the constructor and read by both getBundleAssetName and getJSBundleFile.
     */
    private String bundleAssetName;
    public BoomReactNativeHost(Application application, String bundleAssetName) {
        super(application);
        this.bundleAssetName = bundleAssetName;
    }

    @Override
    protected String getBundleAssetName() {
        return bundleAssetName;
    }

    @Override
    protected String getJSBundleFile(){
        // CodePush returns the path of an installed update bundle when one exists, and otherwise
        // points back to the packaged asset of this name.
        return CodePush.getJSBundleFile(bundleAssetName);
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // A new fixed-size list with new package instances is built on every call, in registration
        // order. CodePush is given the deployment key from AppDef, the application, debug mode
        // off, its own server URL and a public-key string resource used to verify signed updates.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new RNSentryPackage(),
                new ClipboardPackage(),
                new PickerPackage(),
                new SafeAreaContextPackage(),
                new RNScreensPackage(),
                new RNGestureHandlerPackage(),
                new ReanimatedPackage(),
                new RNLocalizePackage(),
                new SplashScreenReactPackage(),
                new PickerViewPackage(),
                new RNCWebViewPackage(),
                new NetInfoPackage(),
                new CodePush(AppDef.getCodePushkey(),getApplication(),
                        false,
                        "https://codepush.vendor.example",
                        R.string.CodePushPublicKey),
                new LinearGradientPackage(),
                new BackgroundTimerPackage(),
                new RNDeviceInfo(),
                new InCallManagerPackage(),
                new AsyncStoragePackage(),
                new DBuyPackage(),
                new NetworkPackage(),
                new StoragePackage(),
                new RTCExpantionPackage(),
                new TTImageViewPackage(),
                new OrientationPackage(),
                new BuriedPointPackage(),
                new RNFileViewerPackage(),
                new JPushPackage(),
                new CallStatePackage(),
                new RNCameraPackage(),
                new RNSoundPackage(),
                new RLLoginPackage());
    }

    @Override
    protected Boolean isHermesEnabled() {
        // Returning false makes React Native use JavaScriptCore rather than Hermes, so the bundle
        // must be built for that engine.
        return false;
    }

    protected List<ReactPackage> getPackages1() {
        // A shorter package list with the same CodePush setup; here MainReactPackage is
        // constructed with a null config argument.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(null),
                new RNCMaskedViewPackage(),
                new ReactSliderPackage(),
                new RNGestureHandlerPackage(),
                new LinearGradientPackage(),
                new RNLocalizePackage(),
                new PickerViewPackage(),
                new ReanimatedPackage(),
                new SafeAreaContextPackage(),
                new RNScreensPackage(),
                new DBuyPackage(),
                new RNDeviceInfo(),
                new NetworkPackage(),
                new NetInfoPackage(),
                new CodePush(AppDef.getCodePushkey(),getApplication(),
                        false,
                        "https://codepush.vendor.example",
                        R.string.CodePushPublicKey),
                new AsyncStoragePackage()

        );
    }

    @Override
    protected String getJSMainModuleName() {
        // Entry module name used when loading from a packager; with developer support off, the
        // asset or CodePush bundle is loaded instead.
        return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Returning false disables the dev menu and packager loading, so a bundle must exist as an
        // asset or a CodePush update.
        return false;
    }

    @Override
    protected boolean isNewArchEnabled() {
        // Returning false keeps the legacy bridge-based architecture, without the new renderer and
        // native-module system.
        return false;
    }

}
