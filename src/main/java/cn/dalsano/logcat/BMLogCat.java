package cn.dalsano.logcat;

import android.content.Context;
import android.util.Log;

import cn.dalsano.pelnotec.util.log.LogFileWriterThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the meeting SDK and the host app: lines go to logcat and, when file writing is on, through
 * LogFileWriterThread to the text file of the day of init ("log_yyyy-MM-dd.txt") in the log folder.
 */
public class BMLogCat {

    private static final String TAG = "BMLogCat";
    private static final String LOG_DIR_NAME = "/meeting/";

    private static volatile boolean sPrintConsole = true;
    private static volatile boolean sWriteFile = false;
    private static volatile String sFilePath = "";

    /**
     * Sets the log folder (the app's external files folder, or its internal one, plus
     * "/meeting/") and where lines go. Until this runs, lines go to logcat only.
     */
    public static void init(Context context, boolean printConsole, boolean writeFile) {
        sPrintConsole = printConsole;
        sWriteFile = writeFile;
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root.getAbsolutePath() + LOG_DIR_NAME);
        dir.mkdirs();
        sFilePath = dir.getAbsolutePath() + File.separator;
        if (writeFile) {
            LogFileWriterThread.getInstance().init(sFilePath + "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");
        }
    }

    /**
     * The log folder with a trailing separator; "" before init.
     */
    public static String getFilePath() {
        return sFilePath;
    }

    public static void d(String msg) {
        print(Log.DEBUG, "D", msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, "D", msg);
    }

    public static void i(String msg) {
        print(Log.INFO, "I", msg);
    }

    private static void print(int priority, String level, String msg) {
        if (sPrintConsole) {
            Log.println(priority, TAG, String.valueOf(msg));
        }
        if (sWriteFile && sFilePath.length() > 0) {
            LogFileWriterThread.getInstance().put(level + " " + msg);
        }
    }
}
