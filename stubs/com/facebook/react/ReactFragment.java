// Stand-in for React Native's ReactFragment (host program; not served as a Java library).
// Shows the component named in its arguments in a ReactRootView, on the host's modules.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactFragment extends Fragment {

    protected static final String ARG_COMPONENT_NAME = "arg_component_name";
    protected static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";

    public ReactFragment() {
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getActivity().getApplication()).getReactNativeHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String mainComponentName = null;
        Bundle launchOptions = null;
        if (getArguments() != null) {
            mainComponentName = getArguments().getString(ARG_COMPONENT_NAME);
            launchOptions = getArguments().getBundle(ARG_LAUNCH_OPTIONS);
        }
        // React Native makes this check in onCreate; here it runs only when the view is built.
        if (mainComponentName == null) {
            throw new IllegalStateException("Cannot loadApp if component name is null");
        }
        ReactRootView rootView = new ReactRootView(getActivity());
        rootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mainComponentName, launchOptions);
        return rootView;
    }

    /** As in React Native, the host activity must handle default back presses. */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (!(activity instanceof DefaultHardwareBackBtnHandler)) {
            throw new ClassCastException("Host Activity does not implement DefaultHardwareBackBtnHandler");
        }
        getReactNativeHost().getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike React Native, the root view is not unmounted here.
        getReactNativeHost().getReactInstanceManager().onHostDestroy(getActivity());
    }
}
