/*
 * Runs tasks on one Android Looper, either on a thread this class starts itself or on a Looper
 * passed in from outside. requestStart must be called first: for its own thread it starts the
 * thread and blocks until run() has prepared the Looper and published the Handler and thread id
 * under looperStartedEvent; for an outside Looper it only builds the Handler. execute,
 * executeFront and executeDely then run work inline on the looper thread or post it through the
 * Handler, and requestStop posts a quit behind queued work. ExecutorFactory hands out one started
 * executor per name from a static map.
 */
package cn.dalsano.boomcore.utils;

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
     * Monitor used both as the lock and for wait/notify when run() hands the Handler and thread id
     * to requestStart.
     */
    private final Object looperStartedEvent = new Object();
    private Handler handler;
    private boolean running;
    /**
     * Left at 0 for an outside Looper, which no thread id equals, so the inline branch in execute
     * never applies there.
     */
    private long threadId;
    private static ICrashHandler iCrashHandler;

    private Looper looper;
    private boolean outLooper;
    private int mPriority = Process.THREAD_PRIORITY_DEFAULT;

    /**
     * The thread itself is never started; requestStart builds a Handler on this Looper, or on the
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

        // Has to precede the no-argument Handler below, which attaches to the current thread's
        // Looper and fails without one.
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notifyAll();
        }
        // Set after the notify, on the looper thread, so requestStart can return before the new
        // priority is in place.
        Process.setThreadPriority(mPriority);

        try{
            Looper.loop();
        }catch (Throwable e){
            // With no crash handler installed the error is rethrown and ends the thread; otherwise
            // it goes to the handler along with this thread.
            if (iCrashHandler == null) {
                throw e;
            }
            iCrashHandler.throwFatalError(e, Thread.currentThread());

        }

    }

    public void requestStart() {
        synchronized (looperStartedEvent) {
            // running is never set for an outside Looper, so each call here builds a fresh Handler
            // and requestStop returns immediately.
            if (outLooper) {
                handler = new Handler(this.looper != null ? this.looper:Looper.getMainLooper());
                return;
            }
            // A second start() on the same Thread is not allowed, so repeat calls return here.
            if (running) {
                return;
            }
            running = true;
            // Reset so the loop below waits for the Handler that run() creates.
            handler = null;
        }

        start();

        boolean interrupted = false;
        synchronized (looperStartedEvent) {
            // Rechecked in a loop so a spurious wakeup does not end the wait early.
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

    public void requestStop() {
        synchronized (this) {

            BMLogCat.d(TAG + "LooperExecutor.requestStop(): [" + this.getName() + "hash:" + hashCode() + "]");
            if (!running) {
                return;
            }
            running = false;
            BMLogCat.d(TAG + "LooperExecutor.requestStop() running: [" + this.getName() + "hash:" + hashCode() + "]");
            // Posting the quit lets tasks queued before it run first; whatever remains for this
            // Handler afterwards, delayed posts included, is then removed.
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
        // Tasks sent before requestStart or after requestStop are only logged, never run.
        if (running != true&&outLooper==false) {
            BMLogCat.d(TAG + "Running looper executor without calling requestStart()-->[" + this.getName() + "hash:" + hashCode() + "]");
            return;
        }
        // On the looper thread the task runs inline instead of queueing behind the current one.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void executeDely(long ms, Runnable runnable) {
        if (running != true&&outLooper==false) {
            BMLogCat.d(TAG + "LooperExecutor.executeDely(): [ms, runnable] Running looper executor without calling requestStart()");
            return;
        }

        // Posted even when called on the looper thread; ms is measured from now on the uptime
        // clock.
        handler.postDelayed(runnable, ms);
    }

    /**
     * Runs the runnable inline when already on the looper thread, otherwise posts it.
     *
     * @param runnable
     */
    public void executeFront(Runnable runnable) {
        // Dispatches like execute; from another thread the task joins the end of the queue.
        if (running != true&&outLooper==false) {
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
        // A local copy, so the null check and the call see the same Handler even if the looper
        // thread clears the field in between.
        Handler currentHandler = handler;
        if (currentHandler == null) {
            return;
        }
        // This also drops a quit posted by requestStop that has not run yet.
        currentHandler.removeCallbacksAndMessages(null);
    }

    public final static class ExecutorFactory {
        private ExecutorFactory() {
        }
        private static ConcurrentSkipListMap<String, LooperExecutor> map = new ConcurrentSkipListMap<>();

        /**
         * Synchronized so two callers with the same name get one executor; the lock stays held
         * while requestStart waits for the looper.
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
                executor.requestStop();
                map.remove(name);
            }
        }

        public static void clear() {
            Set<String> set = map.keySet();
            // The key set is a live view: its iterator copes with dropByName removing entries, and
            // clearing it empties the map.
            for (String key : set) {
                dropByName(key);
            }
            set.clear();
        }

    }


}
