/*
 * requestPermissions either runs the activity's annotated methods at once or asks the system,
 * sometimes after a rationale dialog. The activity passes the answer on to
 * onRequestPermissionsResult, which runs each receiver's methods only when everything was granted.
 * Both paths use runAnnotatedMethods, which finds methods through reflection by request code.
 */
package cn.dalsano.pelnotec.util.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Runtime permissions: check, request (with an explaining dialog when the system asks for one),
 * and run the receiver's {@link AfterPermissionGranted} methods once a request is fully granted.
 */
public class EasyPermissions {

    /**
     * A null context counts as not granted; an empty perms list counts as granted, since the loop
     * finds nothing to refuse.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null) {
            return false;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already granted: the activity's methods for the code run at once. Otherwise the system is
     * asked; the answer comes back through onRequestPermissionsResult.
     */
    public static void requestPermissions(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] perms = request.getPerms();
        if (hasPermissions(activity, perms)) {
            runAnnotatedMethods(activity, request.getRequestCode());
            return;
        }
        boolean showRationale = false;
        // One permission the system wants explained is enough to show the dialog.
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        // A rationale of 0 means none was set, so the system is asked directly; Cancel in the
        // dialog asks nothing and runs nothing.
        if (showRationale && request.getRationale() != 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(request.getRationale())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, perms, request.getRequestCode()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, request.getRequestCode());
        }
    }

    /**
     * To be called from the activity's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // Empty arrays, which the system gives when the request is cancelled, and mismatched
        // lengths run nothing.
        if (grantResults == null || grantResults.length == 0 || permissions.length != grantResults.length) {
            return;
        }
        // One denial stops everything: a partly granted request runs no methods.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        for (Object receiver : receivers) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        Class<?> clazz = receiver.getClass();
        // Climbs the superclasses, so annotated methods declared higher up, private ones included,
        // run too; only methods with no parameters and the matching code are called.
        while (clazz != null && clazz != Object.class) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode || method.getParameterTypes().length != 0) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    // An exception in the method, or refused access, is rethrown unchecked with
                    // the method name, so the app fails loudly.
                    throw new RuntimeException("cannot run " + method.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
