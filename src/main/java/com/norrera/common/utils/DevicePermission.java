/*
 * Checks one runtime permission and asks the user for it when it is missing. checkSelfPermission
 * returns true when the caller may go ahead, and false after starting a request whose answer
 * arrives later in the activity's permission result callback, tagged with the given request code;
 * the REQUEST_CODE constants keep those codes distinct.
 */
package com.norrera.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class DevicePermission {
    //读取本地文件
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 801;
    //写入本地文件
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 802;
    //远控请求录屏
    public static final int REQUEST_CODE_SCREEN_SHARE = 803;

    /**
     * 调用 ActivityCompat.requestPermissions
     * 将后续处理回调给调用方
     * 所以这里需要通过requestCode区分每一个请求
     * 以便回调的时候做对应处理
     *
     */
    public static boolean checkSelfPermission(Activity activity, String checkPermission, int requestCode) {
        // A null activity or an empty permission name is treated as nothing to check, so the call
        // reports success.
        if (activity == null || TextUtils.isEmpty(checkPermission)) {
            return true;
        }
        // Below Android 6.0 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先检查权限，将权限的检测信息传入
            int permissionState =
                    ContextCompat.checkSelfPermission(activity, checkPermission);

            if (permissionState !=
                    PackageManager.PERMISSION_GRANTED) {
                // 权限不足
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, checkPermission)) {
                    //申请被拒绝，shouldShowRequestPermissionRationale会返回true
                    ActivityCompat.requestPermissions(activity, new String[]{checkPermission}, requestCode);
                } else {
                    //申请第一次被拒绝，shouldShowRequestPermissionRationale会返回false
                    ActivityCompat.requestPermissions(activity, new String[]{checkPermission}, requestCode);
                }
                // Both branches above issue the same request; false tells the caller to wait for
                // the result callback.
                return false;
            }
        }
        return true;
    }
}
