/*
 * A ReactFragment that shows a JS component over the current screen and removes itself when
 * RLMobileModule calls its exit listener. onCreate installs that listener and onDestroy clears it.
 * The Builder packs the component name and launch options into the arguments ReactFragment reads.
 */
package com.norrera.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactFragment;
import com.norrera.common.module.RLMobileModule;

/**
 * The JS address book shown over the meeting screen; JS closes it with popSelf.
 */
public class AddressBookFragment extends ReactFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit listener is one static slot: the screen that set it last is the one closed.
        RLMobileModule.setIExitListener(fromRN -> {
            Activity activity = getActivity();
            // The listener can fire after the fragment is detached, when there is no activity to
            // run on.
            if (activity == null) {
                return;
            }
            // The removal runs on the UI thread, and isAdded is checked there because the fragment
            // may have been removed between the post and the run.
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    // commitAllowingStateLoss keeps a removal made after the activity saved its
                    // state from throwing.
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static slot's reference to this fragment's listener once the fragment is
        // destroyed.
        RLMobileModule.setIExitListener(null);
    }

    public static class Builder {

        private String mComponentName;
        private Bundle mLaunchOptions;

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setLaunchOptions(Bundle launchOptions) {
            mLaunchOptions = launchOptions;
            return this;
        }

        public AddressBookFragment build() {
            Bundle args = new Bundle();
            // ARG_COMPONENT_NAME and ARG_LAUNCH_OPTIONS are the keys ReactFragment reads when it
            // creates its React view.
            args.putString(ARG_COMPONENT_NAME, mComponentName);
            args.putBundle(ARG_LAUNCH_OPTIONS, mLaunchOptions);
            AddressBookFragment fragment = new AddressBookFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
