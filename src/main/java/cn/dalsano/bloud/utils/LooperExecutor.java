/*
 * Runs tasks on one Android Looper, either on a thread this class starts itself or on a Looper
 * handed in from outside. requestStart must come first: for its own thread it starts the thread
 * and blocks until run() has prepared the Looper and published the Handler and thread id under
 * looperStartedEvent; for an outside Looper it only builds the Handler. execute and its variants
 * then run work inline when called on the looper thread or post it through the Handler, and
 * requestStop posts a quit behind the queued work. ExecutorFactory keeps one started executor per
 * name in a static map.
 */
package cn.dalsano.bloud.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cn.dalsano.boomcore.ICrashHandler;
import cn.dalsano.logcat.BMLogCat;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;

public class LooperExecutor extends Thread implements Executor {
    private static final String TAG = "vldLooperExecutor";
    /**
     * Lock and wait/notify monitor for handing the Handler and thread id from run() to the thread
     * blocked in requestStart.
     */
    private final Object looperStartedEvent = new Object();
    private Handler handler;
    private boolean running;
    /**
     * Stays 0 for an outside Looper, which no thread id equals, so execute and executeFront then
     * always post.
     */
    private long threadId;
    private static ICrashHandler iCrashHandler;

    private Looper looper;
    private boolean outLooper;
    private int mPriority = Process.THREAD_PRIORITY_DEFAULT;

    /**
     * Never started as a thread; requestStart wraps this Looper in a Handler, falling back to the
     * main Looper when it is null.
     */
    public LooperExecutor(Looper mLooper) {
        outLooper = true;
        this.looper = mLooper;
    }

    public LooperExecutor(String name) {
        super(name);
    }

    public LooperExecutor(String name, int  newPriority) {
        super(name);
        mPriority = newPriority;
    }

    public static void setiCrashHandler(ICrashHandler iCrashHandler){
        LooperExecutor.iCrashHandler = iCrashHandler;
    }
    @Override
    public void run() {
        BMLogCat.d(TAG + "LooperExecutor.run(): [" + this.getName()+ "hash:"+hashCode() + "]");

        // Must come before the no-argument Handler below, which binds to the calling thread's
        // Looper and fails without one.
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            // Wakes requestStart, which waits until handler is non-null.
            looperStartedEvent.notifyAll();
        }
        // Applied on the looper thread itself and after the notify, so requestStart may return
        // before the priority takes effect.
        Process.setThreadPriority(mPriority);

        try{
            Looper.loop();
        }catch (Throwable e){
            // Without a crash handler the error propagates and ends the thread; with one, the
            // handler gets both the error and this thread.
            if (iCrashHandler == null) {
                throw e;
            }
            iCrashHandler.throwFatalError(e, Thread.currentThread());

        }

    }

    public void requestStart() {
        synchronized (looperStartedEvent) {
            // An outside-Looper executor never sets running, so this branch rebuilds the Handler
            // on every call and requestStop later returns at once.
            if (outLooper) {
                handler = new Handler(this.looper != null ? this.looper:Looper.getMainLooper());
                return;
            }
            // Guards against a second start(), which Thread does not allow.
            if (running) {
                return;
            }
            running = true;
            // Cleared so the wait loop below blocks until run() publishes the new Handler.
            handler = null;
        }

        start();

        boolean interrupted = false;
        synchronized (looperStartedEvent) {
            // A loop rather than a single wait, so a spurious or early wakeup just waits again.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
        }
        // The looper thread runs either way; the interrupt is restored only once it is up, so the
        // wait above does not spin and the executor stays running.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void requestStop(long waitTimeMillis) {
        synchronized (this) {

            BMLogCat.d(TAG + "LooperExecutor.requestStop(): [" + this.getName() + "hash:" + hashCode() + "]"+waitTimeMillis);
            if (!running) {
                return;
            }
            running = false;
            BMLogCat.d(TAG + "LooperExecutor.requestStop() running: [" + this.getName() + "hash:" + hashCode() + "]");
            // The quit goes through the queue, so tasks posted before it run first; anything still
            // queued for this Handler after that, including delayed posts, is removed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BMLogCat.d(TAG + "LooperExecutor.run(): [" + LooperExecutor.this.getName()+ "hash:"+hashCode() + "] Looper thread finished. before");
                    Looper.myLooper().quitSafely();
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                    BMLogCat.d(TAG + "LooperExecutor.run(): [" + LooperExecutor.this.getName()+ "hash:"+hashCode() + "] Looper thread finished.");
                }
            });

        }
    }

    public boolean checkOnLooperThread() {
        return (Thread.currentThread().getId() == threadId);
    }
    /**
     * Run the runnable on the Looper thread.
     */
    @Override
    public void execute(Runnable runnable) {
        // Calls before requestStart, or after requestStop, are dropped with only a log line.
        if (!running&&!outLooper) {
            BMLogCat.d(TAG + "Running looper executor without calling requestStart()-->[" + this.getName() + "hash:" + hashCode() + "]");
            return;
        }
        // Running inline on the looper thread avoids queueing behind the caller's own task.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void executeDely(long ms, Runnable runnable) throws InterruptedException {
        if (!running && !outLooper) {
            BMLogCat.d(TAG + "LooperExecutor.executeDely(): [ms, runnable] Running looper executor without calling requestStart()");
            return;
        }

        // Always posted, even from the looper thread; the delay counts from now in uptime
        // milliseconds.
        handler.postDelayed(runnable, ms);
    }

    /**
     * Runs the runnable inline when already on the looper thread, otherwise posts it.
     *
     * @param runnable
     */
    public void executeFront(Runnable runnable) {
        // Like execute, a post from another thread goes to the end of the queue.
        if (!running && !outLooper) {
            BMLogCat.d(TAG + "LooperExecutor.executeFront(): [runnable] Running looper executor without calling requestStart()");
            return;
        }
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void clear() {
        if (handler == null){
            return;
        }
        // Also removes a quit runnable that requestStop posted but the looper has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    public static final  class ExecutorFactory {
        private ExecutorFactory() {
        }
        private static ConcurrentSkipListMap<String, LooperExecutor> map = new ConcurrentSkipListMap<>();

        /**
         * Synchronized so concurrent callers for one name share one thread; the lock is held while
         * requestStart waits for the looper.
         */
        public static synchronized LooperExecutor createByName(String name) {
            LooperExecutor executor = map.get(name);
            if (executor == null) {
                executor = new LooperExecutor(name);
                map.put(name, executor);
                executor.requestStart();
            }
            return executor;
        }

        public static void dropByName(String name) {
            LooperExecutor executor = map.get(name);
            if (executor != null) {
                executor.requestStop(0);
                map.remove(name);
            }
        }

        public static void clear() {
            Set<String> set = map.keySet();
            // keySet is a live view whose iterator tolerates the removals done by dropByName, and
            // clearing it empties the map.
            for (String key : set) {
                dropByName(key);
            }
            set.clear();
        }

    }


}
