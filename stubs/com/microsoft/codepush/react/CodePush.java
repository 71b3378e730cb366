// Stand-in for CodePush of react-native-code-push (React Native community package, an npm Android
// source, not a Java library). No update server is reached here, so no update is ever installed:
// the bundle is always the packaged asset, and it registers no modules and no views.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {

    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl,
                    int publicKeyResourceDescriptor) {
    }

    /** With no installed update, the packaged asset it is given. */
    public static String getJSBundleFile(String assetsBundleFileName) {
        return assetsBundleFileName;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
