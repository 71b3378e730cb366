/*
 * Copies the SoftKey2021Client01.dk asset out of the APK once storage permissions are granted.
 * loadSoftKey checks read and then write storage access through DevicePermission and calls
 * copyAssttDataToSD only when both return true; otherwise the copy is skipped and must be
 * triggered again after the user answers.
 */
package com.norrera.common.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import cn.dalsano.logcat.BMLogCat;

import com.norrera.common.appupdate.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LiangziUtils {
    public static final String LOG_DIR_NAME_DEBUG = "/meeting_debug/";

    private static final String LOG_DIR_NAME = "/meeting/";

    /**
     * @param context 上下文
     * @Description 获得存储权限后将SoftKey文件从assets复制出来
     */
    public static void loadSoftKey(Activity context) {
        // The && short-circuits, so write permission is only requested once read access is already
        // granted.
        if (DevicePermission.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, DevicePermission.REQUEST_CODE_READ_EXTERNAL_STORAGE)
                && DevicePermission.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, DevicePermission.REQUEST_CODE_WRITE_EXTERNAL_STORAGE)) {
            copyAssttDataToSD(context);
        }
    }

    public static boolean copyAssttDataToSD(Activity context) {
        String file;
        // Up to Android 10 the folder sits under the shared external storage root; later versions
        // use the app-specific external files folder.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            file = Environment.getExternalStorageDirectory().getPath() + LOG_DIR_NAME;
        }else{
            file =  context.getExternalFilesDir(null).getAbsolutePath() + LOG_DIR_NAME;
        }
        try {
            FileUtil.createDirDirectory(file);
            // The copy target path comes from BMLogCat.getFilePath(), not from the folder prepared
            // above.
            OutputStream myOutput = new FileOutputStream(BMLogCat.getFilePath() + "SoftKey2021Client01.dk");
            InputStream myInput = context.getAssets().open("SoftKey2021Client01.dk");
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
