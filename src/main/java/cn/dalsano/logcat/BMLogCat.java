package cn.dalsano.logcat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the meeting SDK and the host app: lines go to logcat and, when file writing is on, to one
 * text file per day ("log_yyyy-MM-dd.txt") in the log folder.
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
            write(level, msg);
        }
    }

    private static synchronized void write(String level, String msg) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        File file = new File(sFilePath, "log_" + day + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write : " + e.getMessage());
        }
    }
}
