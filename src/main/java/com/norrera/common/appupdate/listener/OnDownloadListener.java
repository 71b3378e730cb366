package com.norrera.common.appupdate.listener;

import java.io.File;

/**
 * Progress of a DownloadManager download, told on the main thread.
 */
public interface OnDownloadListener {

    void start();

    /** Bytes received so far of max; max is -1 when the server does not say. */
    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
