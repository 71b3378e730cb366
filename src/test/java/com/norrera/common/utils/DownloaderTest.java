/*
 * Checks that Downloader completes a download whose body is empty and sent without a length,
 * served by a local AppApiServer. The test idles the main looper until the listener reports, then
 * checks the saved file.
 */
package com.norrera.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Test
    public void anEmptyBodyWithoutLengthIsDownloaded() throws Exception {
        AppApiServer server = new AppApiServer();
        // start(0) lets the server choose a free port, which it returns.
        String url = "http://127.0.0.1:" + server.start(0) + "/empty.txt";
        server.putFile("/empty.txt", new byte[0]);
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // A one-element array lets the anonymous listener record the result; null means it has not
        // reported yet.
        Boolean[] done = new Boolean[1];
        try {
            Downloader.getInstant().addDownloadQuene(dir, url, new Downloader.OnDownloadListener() {
                @Override public void startDownload() { }
                @Override public void downloading(int total, int current) { }
                @Override public void downloaded(boolean succeed, String target, String url) {
                    done[0] = succeed;
                }
            });
            // Up to 300 turns of looper idling plus a 10 ms sleep, about 3 s. The server is
            // stopped in finally even if the wait throws.
            for (int i = 0; i < 300 && done[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
        assertEquals(Boolean.TRUE, done[0]);
        // The file is saved in the given directory, named by the URL-encoded URL.
        File file = new File(dir, URLEncoder.encode(url));
        assertTrue(file.exists());
        assertEquals(0, file.length());
    }
}
