package cn.dalsano.boomcore;

/**
 * Receives a throwable that ended an engine thread's loop.
 */
public interface ICrashHandler {

    void throwFatalError(Throwable throwable, Thread thread);
}
