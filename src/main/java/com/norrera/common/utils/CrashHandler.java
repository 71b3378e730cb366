/*
 * Records uncaught exceptions and passes them on. When it runs as an uncaught exception handler,
 * uncaughtException logs the full stack trace, hands the same text to the crash callback held by
 * RLMobileModule when one is set, and then forwards the exception to the handler that was the
 * default when this class was loaded. detailException renders a Throwable to a string through a
 * PrintWriter.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.util.Log;

import com.norrera.MainApplication;
import com.norrera.common.module.RLMobileModule;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The default handler is captured in a static field at class load, and getInstance triggers that
 * load, so it is read before this instance can become the default; this keeps the forward in
 * uncaughtException from calling back into itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** CrashHandler实例 */
    private static CrashHandler INSTANCE = new CrashHandler();

    /** 程序的Context对象 */
    private Context mContext = MainApplication.getAppContext();

    /** 系统默认的UncaughtException处理类 */
    private static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /** 使用Formatter格式化异常信息 */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String TAG_SP = "isCrash";

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        // INSTANCE is created eagerly when the class loads, so this needs no locking and every
        // call returns the same object.
        return INSTANCE;
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("******CrashHandler","uncaughtException : " + detailException(ex));
        // JS's androidDidKill callback hears of the crash.
        if (RLMobileModule.mCrashCallback != null) {
            RLMobileModule.mCrashCallback.invoke(detailException(ex));
        }
        // The saved default handler then ends the process as it would without this one.
        if (DEFAULT_UNCAUGHT_EXCEPTION_HANDLER != null) {
            DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.uncaughtException(thread, ex);
        }
    }

    /** 获取详细的异常信息 */
    private static String detailException(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);

        // printStackTrace writes the exception line, each frame and any cause chain into the
        // StringWriter.
        ex.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

}
