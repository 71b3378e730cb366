// Replacement for VolleyPlus's DownloadRequest (HTTP library): GETs a URL into a file, with download progress; the result is the file's path.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

public class DownloadRequest extends Request<String> {

    /** Progress is posted each time this many more bytes arrive, and at the end. */
    private static final long PROGRESS_STEP = 64 * 1024;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mDownloadPath;
    private final Response.Listener<String> mListener;
    private Response.ProgressListener mProgressListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mDownloadPath = downloadPath;
        mListener = listener;
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * A 2xx body is written to a temporary file beside the target, which replaces the target only
     * once complete, so a broken download never leaves a partial file at the path.
     */
    @Override
    protected NetworkResponse readNetworkResponse(okhttp3.Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return super.readNetworkResponse(response);
        }
        File target = new File(mDownloadPath);
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(mDownloadPath + ".download");
        final long total = body.contentLength();
        long received = 0;
        long reported = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCanceled()) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, read);
                received += read;
                if (mProgressListener != null && received - reported >= PROGRESS_STEP) {
                    reported = received;
                    postProgress(received, total);
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(target)) {
            target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("Cannot move download to " + mDownloadPath);
            }
        }
        if (mProgressListener != null && received != reported) {
            postProgress(received, total);
        }
        return new NetworkResponse(response.code(), mDownloadPath.getBytes(StandardCharsets.UTF_8),
                headersOf(response), false);
    }

    private void postProgress(final long received, final long total) {
        final Response.ProgressListener listener = mProgressListener;
        MAIN_HANDLER.post(() -> listener.onProgress(received, total));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(mDownloadPath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
