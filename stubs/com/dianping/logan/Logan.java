// Replacement for Logan (Meituan-Dianping log library): buffers lines, writes them to one plain-text file per day on f(), uploads a day's file.
package com.dianping.logan;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Logan {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static LoganConfig sConfig;
    private static final StringBuilder sBuffer = new StringBuilder();
    private static OkHttpClient sClient;

    /** Sets the log folder; lines written before init are dropped. */
    public static synchronized void init(LoganConfig config) {
        sConfig = config;
        if (config != null && config.mPath != null) {
            new File(config.mPath).mkdirs();
        }
    }

    /** Buffers one line: a JSON object with the text, its type, time and thread. */
    public static synchronized void w(String log, int type) {
        if (sConfig == null || sConfig.mPath == null || log == null) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("c", log);
            line.put("f", type);
            line.put("l", System.currentTimeMillis());
            line.put("n", Thread.currentThread().getName());
            line.put("i", Thread.currentThread().getId());
            line.put("m", Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread());
        } catch (JSONException e) {
            return;
        }
        sBuffer.append(line.toString()).append('\n');
    }

    /** Appends the buffered lines to today's file. */
    public static synchronized void f() {
        if (sConfig == null || sConfig.mPath == null || sBuffer.length() == 0) {
            return;
        }
        File file = new File(sConfig.mPath, String.valueOf(dayStart(System.currentTimeMillis())));
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(sBuffer.toString());
            sBuffer.setLength(0);
        } catch (IOException e) {
            // the lines stay buffered for the next flush
        }
    }

    /** Day ("yyyy-MM-dd") to size in bytes of each day file in the log folder. */
    public static synchronized Map<String, Long> getAllFilesInfo() {
        Map<String, Long> info = new HashMap<>();
        if (sConfig == null || sConfig.mPath == null) {
            return info;
        }
        File[] files = new File(sConfig.mPath).listFiles();
        if (files == null) {
            return info;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        for (File file : files) {
            try {
                long day = Long.parseLong(file.getName());
                info.put(format.format(day), file.length());
            } catch (NumberFormatException ignored) {
                // not a day file
            }
        }
        return info;
    }

    /**
     * Flushes, then POSTs the file of the given day ("yyyy-MM-dd") to url with the identifying
     * headers. The callback gets the HTTP status and body, or -1 when the day has no file or the
     * request fails. It runs on a background thread.
     */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, final SendLogCallback callback) {
        File file;
        synchronized (Logan.class) {
            f();
            file = null;
            if (sConfig != null && sConfig.mPath != null && date != null) {
                try {
                    long day = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date).getTime();
                    file = new File(sConfig.mPath, String.valueOf(dayStart(day)));
                } catch (ParseException ignored) {
                    // not a day
                }
            }
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
        }
        if (file == null || !file.isFile() || url == null) {
            if (callback != null) {
                callback.onLogSendCompleted(-1, null);
            }
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .header("fileDate", date)
                .header("appId", nonNull(appId))
                .header("unionId", nonNull(unionId))
                .header("deviceId", nonNull(deviceId))
                .header("buildVersion", nonNull(buildVersion))
                .header("appVersion", nonNull(appVersion))
                .header("platform", "1")
                .post(RequestBody.create(file, MediaType.parse("binary/octet-stream")))
                .build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onLogSendCompleted(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    byte[] data = body == null ? null : body.bytes();
                    if (callback != null) {
                        callback.onLogSendCompleted(response.code(), data);
                    }
                }
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
