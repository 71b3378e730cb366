/*
 * Keeps timestamped log lines in memory and appends them to one file from a single background
 * thread. Callers get the shared instance and call init with a path to start the writer. They can
 * then call put from any thread: it stamps each line, enqueues it and trims the oldest entry once
 * the queue passes its cap. The writer thread opens the file lazily in append mode, writes one
 * line per pass, and sleeps five seconds whenever the queue is empty. unInit stops and joins that
 * thread, then closes the writer and stream; both that method and the thread reset these to null.
 */
package cn.dalsano.pelnotec.util.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志写入线程
 */

public class LogFileWriterThread {
    private final String TAG = "LogFileWriterThread";
    /**
     * Formats month-day, an underscore, then the time with milliseconds; put starts every line
     * with it, followed by " : ".
     */
    private final SimpleDateFormat msgDft = new SimpleDateFormat("MM-dd_HH:mm:ss.SSS", Locale.CHINA);
    /**
     * The queue has no capacity of its own; only the trimming in put keeps it near the cap. It is
     * shared between callers of put and the writer thread. Lines still queued after unInit stay
     * here and are written by the next thread that init starts.
     */
    private LinkedBlockingQueue<String> mQueue = new LinkedBlockingQueue<>();
    // Oldest entries are dropped once the queue holds more than this many lines
    private final int Size_Queue = 800;
    /**
     * Read by the writer loop on every pass; volatile so that a change made by init or unInit on
     * another thread is seen there.
     */
    private volatile boolean isRuning = false;
    private static LogFileWriterThread mInstance = null;
    private Thread mWriteThread = null;
    /**
     * Opened lazily by the writer thread and closed either by unInit or by the thread's error
     * path; null means the next pass reopens the file.
     */
    private BufferedWriter bw = null;
    private FileOutputStream fos = null;

    /**
     * Creates the single instance on first use; synchronized so that two concurrent first calls
     * cannot create two instances.
     */
    public static synchronized LogFileWriterThread getInstance() {

        if (null == mInstance) {
            mInstance = new LogFileWriterThread();
        }
        return mInstance;
    }

    private LogFileWriterThread() {

    }

    /**
     * Returns without touching a running writer when the name is null or empty. Otherwise it stops
     * any previous writer first, so only one thread started here writes at a time.
     */
    public void init(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        unInit();
        isRuning = true;
        mWriteThread = new Thread(new Runnable() {
            @Override
            public void run() {

                final File file = new File(fileName);
                while (isRuning) {
                    try {
                        if (mQueue.size() > 0) {

                            // The file is created only once there is something to write, so an
                            // idle logger leaves no file behind.
                            if (!file.exists()) {
                                try {
                                    if (!file.createNewFile()) {
                                        // When creation reports false, the pass restarts without
                                        // writing and the line stays queued.
                                        continue;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (fos == null) {
                                // Append mode keeps the earlier contents when the writer is
                                // restarted on the same path.
                                fos = new FileOutputStream(file, true);
                            }

                            if (bw == null) {
                                bw = new BufferedWriter(new OutputStreamWriter(fos));
                            }

                            String str = mQueue.poll();
                            // Text goes into the buffer and reaches the file when the buffer fills
                            // or the writer is closed.
                            bw.write(str);
                        } else {
                            // With nothing queued the thread waits five seconds. A line put during
                            // that wait is written up to five seconds later, and unInit's join can
                            // block for about as long.
                            Thread.sleep(5000);
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching the exception cleared.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {

                        // Any other failure closes and nulls both writer and stream, so the next
                        // pass reopens the file from scratch.
                        Log.d(TAG, "init : " + e.getMessage());
                        if (null != bw) {
                            try {
                                bw.close();
                                bw = null;
                            } catch (Exception ea) {
                                Log.d(TAG, "init : " + ea.getMessage());
                            }
                        }

                        if (null != fos) {
                            try {
                                fos.close();
                                fos = null;
                            } catch (Exception ea) {
                                Log.d(TAG, "init : " + ea.getMessage());
                            }
                        }
                    }
                }
            }
        });
        mWriteThread.start();
    }

    public void unInit() {
        // Clearing the flag before joining lets the loop exit after its current pass or sleep.
        isRuning = false;
        if (null != mWriteThread) {
            try {
                mWriteThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            mWriteThread = null;
        }

        // These are closed only after the thread has ended, so it can no longer be using them;
        // closing the writer flushes any buffered lines.
        if (null != bw) {
            try {
                bw.close();
                bw = null;
            } catch (Exception e) {
                Log.d(TAG, "unInit : " + e.getMessage());
            }
        }

        if (null != fos) {
            try {
                fos.close();
                fos = null;
            } catch (IOException e) {
                Log.d(TAG, "unInit : " + e.getMessage());
            }
        }
    }

    public void put(String msg) {

        try {
            // Drops the oldest line first. With one caller at a time the queue peaks at 801
            // entries: at 801 queued, 801 > 800 triggers a poll down to 800, and the new offer
            // brings it back to 801.
            if (mQueue.size() > Size_Queue) {
                mQueue.poll();
            }

            String logStr = msgDft.format(new Date()) + " : " + msg + "\n";

            if (!mQueue.offer(logStr)) {
                Log.d(TAG, "file write put error :" + logStr);
            }
        } catch (Exception e) {
            Log.d(TAG, "file write put error : " + e.getMessage());
        }
    }
}
