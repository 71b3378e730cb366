/*
 * The fields are set once through Builder and read by EasyPermissions through the getters, which
 * only this package can reach.
 */
package cn.dalsano.pelnotec.util.permission;

import android.app.Activity;

/**
 * One runtime permission request of an activity: its code, the permissions and the text that
 * explains why they are needed.
 */
public class PermissionRequest {

    private final Activity mActivity;
    private final int mRequestCode;
    private final String[] mPerms;
    /**
     * String resource id of the rationale text; 0 means the system is asked without a dialog
     * first.
     */
    private final int mRationale;

    private PermissionRequest(Activity activity, int requestCode, String[] perms, int rationale) {
        mActivity = activity;
        mRequestCode = requestCode;
        mPerms = perms;
        mRationale = rationale;
    }

    Activity getActivity() {
        return mActivity;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    /**
     * The same array the caller gave the Builder, not a copy, so changes made to it after build
     * show up here.
     */
    String[] getPerms() {
        return mPerms;
    }

    int getRationale() {
        return mRationale;
    }

    public static final class Builder {
        private final Activity mActivity;
        private final int mRequestCode;
        private final String[] mPerms;
        private int mRationale;

        /**
         * Because perms is varargs, a request may name one permission or many; the rationale stays
         * 0 unless setRationale is called.
         */
        public Builder(Activity activity, int requestCode, String... perms) {
            mActivity = activity;
            mRequestCode = requestCode;
            mPerms = perms;
        }

        public Builder setRationale(int rationale) {
            mRationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(mActivity, mRequestCode, mPerms, mRationale);
        }
    }
}
