/*
 * Downloads URLs one after another on a single background thread and reports progress to listeners
 * through a Handler. addDownloadQuene queues a Node and starts the worker thread on first use or
 * wakes it afterwards; run takes nodes from the queue under the shared lock, waits when it is
 * empty, and ends once onDestory sets stop. tryDownload streams each URL into a file under the
 * given folder and posts messages that the Handler turns into startDownload, downloading and
 * downloaded calls. After onDestory no more work can be queued.
 */
package com.norrera.common.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * Downloader downloads file one by one
 * which decreasing the network transfer rate
 *
 */
final public class Downloader implements Runnable {
    /** random object for temporary locker*/
    final private Byte lock = 0;

    /** internal thread sleep time */
    final private int SLEEP_TIME = 20;
    /** internal hander what message*/
    final private int WHAT_MESSAGE = 100;

    /** single instance*/
    private static Downloader mInstance;
    /** internal handler, using for sending message to ui*/
    private Handler mHandler;
    /** internal writer thread*/
    private Thread mThread;
    /** internal queue*/
    private Queue<Node> mQueue;
    /** whether destory*/
    private volatile boolean stop = false;
    /** thread started? */
    private volatile boolean init = false;

    /** contructor */
    private Downloader() {
        mQueue = new LinkedBlockingQueue<Node>();
        mThread = new Thread(this);
        // A Handler built with no Looper argument binds to the Looper of the thread running this
        // constructor, that is the first caller of getInstant; every listener callback runs on
        // that thread, which therefore needs a Looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_MESSAGE:
                        // Messages are decoded by arg1 and arg2: arg1 of -1 means started, arg1
                        // equal to arg2 means finished, anything else is progress with arg1 as
                        // total and arg2 as bytes so far. For a 1000-byte file read as 600 then
                        // 400 bytes, the listener sees startDownload, downloading(1000, 600), then
                        // downloaded(true, ...).
                        Node node = (Node) msg.obj;
                        if (node.succeed) {
                            if (msg.arg1 == -1) {
                                node.callback.startDownload();
                            } else if (msg.arg1 == msg.arg2) {
                                node.callback.downloaded(true, node.file, node.url);
                            } else {
                                node.callback.downloading(msg.arg1, msg.arg2);
                            }
                        } else {
                            node.callback.downloaded(false, node.file, node.url);
                        }
                        break;
                }
            }
        };
    }

    /** get this instance*/
    public static Downloader getInstant() {
        if(mInstance == null) {
            synchronized(Downloader.class) {
                if(null == mInstance) {
                    mInstance = new Downloader();
                }
            }
        }
        return mInstance;
    }

    /** release internal thread*/
    public void onDestory() {
        // notify wakes the worker if it is blocked on an empty queue so it can see stop and leave
        // its loop; a download already under way finishes first.
        synchronized(lock) {
            stop = true;
            lock.notify();
        }
    }

    /** add node to the task queue*/
    public void addDownloadQuene(String parent, String url, OnDownloadListener callback) {
        if (null == url || url.length() < 1) {
            return;
        }

        synchronized(lock) {
            if (!stop) {
                mQueue.add(new Node(parent, url, callback));
                // init keeps the Thread from being started twice, which would throw
                // IllegalThreadStateException.
                if (init) {
                    lock.notify();
                } else {
                    init = true;
                    mThread.start();
                }
            } else {
                // Adding after onDestory fails with this runtime exception, so callers must not
                // queue work once the downloader is released.
                throw new IllegalMonitorStateException("the thread is stoped!");
            }
        }
    }

    /** download callback interface*/
    public interface OnDownloadListener {
        abstract void startDownload();
        abstract void downloading(int total, int current);
        abstract void downloaded(boolean succeed, String target, String url);
    }

    @Override
    public void run() {
        // Each pass holds lock only to check stop and take a node; the download runs outside the
        // lock so addDownloadQuene is not blocked by network I/O.
        while(true) {
            Node node = null;
            synchronized(lock) {
                if (stop) {
                    break;
                }
                try {
                    if(mQueue.isEmpty()) {
                        lock.wait();
                    }else {
                        node = mQueue.poll();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                tryDownload(node);
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void tryDownload(Node node) {
        if (null == node) {
            return;
        }
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            node.file = (node.path.endsWith(File.separator) ? node.path : node.path + File.separator) + URLEncoder.encode(node.url);
            node.succeed = true;

            File local = new File(node.file);
            if (local.exists()) {
                local.delete();
            }
            local.createNewFile();


            URL url = new URL(node.url);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            is = connection.getInputStream();
            fos = new FileOutputStream(local);

            int len = -1, total = 0, current = 0;
            byte[] buffer = new byte[8192];
            startDownload(node);
            // Without a Content-Length header this is -1, so the bytes already buffered by the
            // stream are used as total instead.
            total = connection.getContentLength();
            if (total < 1) {
                total = is.available();
            }

            while(-1 != (len = is.read(buffer))) {
                current += len;
                fos.write(buffer,0, len);
                // Progress is posted only while bytes remain; the final chunk is reported by
                // donloaded, so every progress message keeps arg1 different from arg2.
                if (current < total) {
                    Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
                    msg.obj = node;
                    msg.arg1 = total;
                    msg.arg2 = current;
                    mHandler.sendMessage(msg);
                }
                Thread.sleep(2);
            }
            fos.flush();
            fos.close();
            is.close();
            donloaded(node, total);
        } catch (ConnectionPoolTimeoutException e) {
            // Each I/O failure deletes the partial file and reports downloaded(false).
            downloadFailed(node);
            e.printStackTrace();
        } catch (MalformedURLException e) {
            downloadFailed(node);
            e.printStackTrace();
        } catch (ProtocolException e) {
            downloadFailed(node);
            e.printStackTrace();
        } catch (IOException e) {
            downloadFailed(node);
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // A failure midway leaves the streams and the connection open; they are let go here.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
    }

    private void startDownload(Node node) {
        Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
        msg.obj = node;
        msg.arg1 = -1;
        msg.arg2 = 0;
        mHandler.sendMessage(msg);
    }

    private void donloaded(Node node, int total ) {
        Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
        msg.obj = node;
        msg.arg1 = total;
        msg.arg2 = total;
        mHandler.sendMessage(msg);
    }

    private void downloadFailed(Node node) {
        File local = new File(node.file);
        if (local.exists()) {
            local.delete();
        }

        node.succeed = false;
        Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
        msg.obj = node;
        mHandler.sendMessage(msg);
    }

    private class Node {
        String path;
        String url;
        String file;
        boolean succeed;
        OnDownloadListener callback;

        Node (String parent, String url, OnDownloadListener callback) {
            this.path = parent;
            this.url = url;
            this.callback = callback;
            this.succeed = true;
        }
    }
}
