// Replacement for VolleyPlus's MultiPartRequest (HTTP library): a multipart/form-data upload of text fields and files, with upload progress.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class MultiPartRequest<T> extends Request<T> {

    private static final String PROTOCOL_CHARSET = "utf-8";
    /** Progress is posted each time this many more bytes are sent, and at the end. */
    private static final long PROGRESS_STEP = 64 * 1024;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Response.Listener<T> mListener;
    private final Map<String, String> mStringParams = new LinkedHashMap<>();
    private final Map<String, String> mFileParams = new LinkedHashMap<>();
    private Response.ProgressListener mProgressListener;

    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void addStringParam(String name, String value) {
        mStringParams.put(name, value);
    }

    /** Adds the file at filePath as the part called name. */
    public void addFile(String name, String filePath) {
        mFileParams.put(name, filePath);
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    public String getProtocolCharset() {
        return PROTOCOL_CHARSET;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected RequestBody getRequestBody() {
        if (mStringParams.isEmpty() && mFileParams.isEmpty()) {
            return null;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : mStringParams.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        for (Map.Entry<String, String> param : mFileParams.entrySet()) {
            File file = new File(param.getValue());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart(param.getKey(), file.getName(),
                    RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream")));
        }
        MultipartBody body = builder.build();
        return mProgressListener == null ? body : new ProgressBody(body, mProgressListener);
    }

    /** Counts the bytes written and posts the count to the progress listener on the main thread. */
    private static final class ProgressBody extends RequestBody {

        private final RequestBody mBody;
        private final Response.ProgressListener mListener;

        ProgressBody(RequestBody body, Response.ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mSent;
                private long mReported;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mSent += byteCount;
                    if (mSent - mReported >= PROGRESS_STEP || mSent == total) {
                        mReported = mSent;
                        final long sent = mSent;
                        MAIN_HANDLER.post(() -> mListener.onProgress(sent, total));
                    }
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
