package cn.dalsano.logcat.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import cn.dalsano.logcat.BMLogCat;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;

import java.io.File;
import java.util.Map;

/**
 * The app's Logan log: its folder, flushing, and uploading the day files for support.
 */
public class LoganUtil {

    private static volatile String sUploadUrl;

    /**
     * Logan writes to the "logan" folder of the app's files; uploadUrl receives the day files.
     */
    public static void init(Context context, String uploadUrl) {
        sUploadUrl = uploadUrl;
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "logan";
        Logan.init(new LoganConfig.Builder().setPath(path).build());
    }

    /**
     * Writes the buffered lines to the day file.
     */
    public static void f() {
        Logan.f();
    }

    /**
     * Uploads every day file, tagged with userId, to the upload address. Each result is logged.
     */
    public static void updateFile(Context context, String userId) {
        if (sUploadUrl == null) {
            BMLogCat.d("LoganUtil.updateFile : no upload url");
            return;
        }
        String appId = "";
        String deviceId = "";
        String appVersion = "";
        if (context != null) {
            appId = context.getPackageName();
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (Exception e) {
                BMLogCat.d("LoganUtil.updateFile : " + e.getMessage());
            }
        }
        Map<String, Long> files = Logan.getAllFilesInfo();
        for (final String day : files.keySet()) {
            Logan.s(sUploadUrl, day, appId, userId, deviceId, Build.VERSION.RELEASE, appVersion,
                    (statusCode, data) -> BMLogCat.d("LoganUtil.updateFile : " + day + " : " + statusCode));
        }
    }
}
