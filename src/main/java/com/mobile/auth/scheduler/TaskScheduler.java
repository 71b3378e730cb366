/*
 * Runs one request's callable and delivers its result to the listeners queued for that request.
 * enqueue() adds a listener, either appending it or replacing the others depending on the mode.
 * schedule() starts the callable on the main thread or a background thread through ThreadManager.
 * dispatch() then hands the result to each listener on that listener's own thread strategy.
 * Listeners the result skips stay queued, and dispatch reschedules until the list is empty, then
 * notifies the FinishListener.
 */
package com.mobile.auth.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;

/**
 * <p>处理同质请求逻辑</p>
 */

public class TaskScheduler<T extends Validatable> {

    /**
     * List 模式：同质请求的监听者依次加入，结果返回后统一回调
     * Cover 模式：清除之前的监听者，只保留最近一次请求的监听者
     */
    private Request2<T> request;

    /**
     * Notified by dispatch() once every queued listener has been served; it may be null, in which
     * case nothing is notified.
     */
    private FinishListener finishListener;

    /**
     * Null when nothing is scheduled; schedule() only builds a task while this is null, and
     * cancelPending() clears it so that a later schedule() can build a new one.
     */
    private PendingTask pendingTask;

    List<RequestListener<T>> listeners;

    public TaskScheduler(Request2<T> request, FinishListener finishListener) {
        this.request = request;
        listeners = new ArrayList<>();
        this.finishListener = finishListener;
    }

    void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    void updateDelay(long delay) {
        if (request != null) {
            request.setDelay(delay);
        }
    }

    void setRequest(Request2<T> request) {
        this.request = request;
    }

    /**
     * Listeners are visited in queue order; a served listener is removed, while a skipped one
     * stays for the next round. If the list is empty on entry, nothing happens and the
     * FinishListener is not called.
     */
    synchronized void dispatch(final T result) {

        if (listeners.size() > 0) {

            // Holds the smallest elapsed value among skipped listeners and becomes the next
            // round's delay: elapsed values of 1200 and 800 give 800.
            long leastDelay = Long.MAX_VALUE;
            List<RequestListener<T>> callables = new ArrayList<>(listeners.size());
            Iterator<RequestListener<T>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                final RequestListener<T> listener = iterator.next();
                // A listener is skipped only when the result's shouldRun() is true and more than
                // its delay has passed since its stored time.
                if (result.shouldRun()) {
                    long past = System.currentTimeMillis() - listener.getTime();
                    if (past > listener.getDelay()) {
                        leastDelay = leastDelay > past ? past : leastDelay;
                        continue;
                    }
                }

                switch (listener.getThreadStrategy()) {
                    case THREAD:
                        ThreadManager.getInstance().runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });
                        break;
                    case THREAD_MAIN:
                        ThreadManager.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });
                        break;
                    // These are collected and called after the loop on the thread running
                    // dispatch, so background and main-thread deliveries are posted before them.
                    case SAME_WITH_CALLABLE:
                        callables.add(listener);
                        break;
                }

                iterator.remove();
            }

            for (RequestListener<T> t: callables) {
                t.onResult(result);
            }
            callables.clear();

            // Leftover listeners lead to another schedule() call, once this round's task is
            // cleared. An empty list reports this scheduler as finished.
            if (!listeners.isEmpty()) {
                cancelPending();
                updateDelay(leastDelay);
                schedule();
            } else if (finishListener != null) {
                finishListener.onFinished(this);
            }
        }

    }

    public Request2<T> getRequest() {
        return request;
    }

    synchronized void enqueue(Request2<T> request) {
        // The stored time is the enqueue time plus the request's delay, and dispatch measures
        // elapsed time against it.
        request.getListener().setTime(System.currentTimeMillis() + request.getDelay());

        switch (request.getMode()) {
            case LIST:
                listeners.add(request.getListener());
                break;

            case COVER:
                listeners.clear();
                listeners.add(request.getListener());
                break;
        }

        // If the mode matches neither case, the new listener is still queued.
        if (listeners.isEmpty()) {
            listeners.add(request.getListener());
        }
    }

    void schedule() {
        if (pendingTask == null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    T result = request.getCallable().callSafely();
                    dispatch(result);
                }
            };
            pendingTask = new PendingTask(task);

            // Each strategy runs the PendingTask at once and posts the plain task after the
            // request's delay; cancel() can later withdraw that delayed post.
            switch (request.getThreadStrategy()) {
                case THREAD_MAIN:
                    ThreadManager.getInstance().runOnMain(pendingTask);
                    ThreadManager.getInstance().scheduleOnMain(task, request.getDelay());
                    break;

                case THREAD:
                    ThreadManager.getInstance().runOnBackground(pendingTask);
                    RunnableScheduledFuture<?> future = ThreadManager.getInstance().scheduleOnBackground(task, request.getDelay());
                    // Only the background path records a future, so cancelling a main-thread task
                    // relies on removeRunnable alone.
                    pendingTask.setFuture(future);
                    break;

                    default:
                        throw new IllegalArgumentException("Request Callable ThreadStrategy Illegal");
            }
        }
    }

    /**
     * Wraps the task so that cancelPending() can withdraw the delayed post and stop a run already
     * under way from dispatching.
     */
    class PendingTask implements Runnable {
        /**
         * Declared volatile so that a cancel made on one thread is seen by run() on another.
         */
        private volatile boolean cancelled = false;
        private RunnableScheduledFuture<?> future = null;
        private Runnable runnable;

        public PendingTask(Runnable runnable) {
            this.runnable = runnable;
        }

        public synchronized void cancel() {
            if (this.runnable != null) {
                ThreadManager.getInstance().removeRunnable(runnable);
            }

            if (this.future != null) {
                ThreadManager.getInstance().removeFuture(future);
            }

            this.cancelled = true;
        }

        public void setFuture(RunnableScheduledFuture<?> future) {
            this.future = future;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            try {
                T t = request.getCallable().call();
                // Checked again after call(), so a result that finishes after cancel() is dropped
                // instead of dispatched.
                if (cancelled) {
                    return;
                }
                dispatch(t);
            } catch (Exception e) {
                // Exceptions from call() are only printed, and this run dispatches nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the scheduler once dispatch has emptied its listener list.
     */
    public interface FinishListener {
        void onFinished(TaskScheduler scheduler);
    }
}
