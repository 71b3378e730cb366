/*
 * React Native bridge module that sends HTTP requests through BaseService and reports back to
 * JavaScript callbacks. A success passes on the raw response string, and a failure passes the
 * status code plus a JSON error message built by getErrMsg. Each request gets its own BaseService,
 * started on the UI queue thread. downloadImage checks the storage permission and cancels the
 * previous download by its tag. It then reuses a cached file named by the URL's hash, or downloads
 * it, and hands the decoded bitmap to saveBitmap, which writes a JPEG to DCIM and registers it
 * with the MediaStore.
 */
package com.norrera.common.module;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.norrera.MainApplication;
import com.norrera.common.AppDef;
import com.norrera.common.module.vo.ErrorMsgVO;
import com.norrera.common.network.baseservice.BaseService;
import com.norrera.common.network.nethandler.NetHandler;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "NetworkModule";

    private ReactContext reactContext;

    /**
     * Decimal hashCode of the last requested image URL, used as the cache file name.
     */
    private String downloadImageKey = "";
    private Callback downloadImageCallBack;
    /**
     * Tag of the last download request; the next downloadImage call cancels that request before
     * starting its own.
     */
    private String downloadImageTag = "";
    private MediaScannerConnection mMediaonnection = null;

    public NetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * paramStr should be a JSON object; if it does not parse, the error is swallowed and the
     * service gets a null param. callbackFailed may be null, in which case failures are dropped.
     */
    @ReactMethod
    public void postService(String api, String paramStr, final Callback callback, final Callback callbackFailed) {
        // The service is built and started on the UI queue thread, not on the bridge thread that
        // calls this method.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject target = null;
                try {
                    target = new JSONObject(paramStr);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = target;
                service.postWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String object) {
                        callback.invoke(object);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if (callbackFailed != null) {
                            // Passes the HTTP status code and the JSON text from getErrMsg, for
                            // example {"message":"..."}.
                            callbackFailed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as postService, sent through putWithApi.
     */
    @ReactMethod
    public void putService(String api, String paramStr, final Callback callback, final Callback callbackFailed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject target = null;
                try {
                    target = new JSONObject(paramStr);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = target;
                service.putWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String object) {
                        callback.invoke(object);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if (callbackFailed != null) {
                            callbackFailed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }


    /**
     * Same flow as postService, sent through getWithApi.
     */
    @ReactMethod
    public void getService(String api, String paramStr, final Callback callback, final Callback callbackFailed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject target = null;
                try {
                    target = new JSONObject(paramStr);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                service.param = target;
                service.getWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String object) {
                        callback.invoke(object);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        if (callbackFailed != null) {
                            callbackFailed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, named after the current time in milliseconds. For
     * example, 12345 ms gives "12345.jpg". The file goes into DCIM/Camera when that folder exists
     * and into DCIM otherwise. The callback receives "success" or "failed".
     */
    public void saveBitmap(Bitmap bitmap, Callback callback) {
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
        File file = new File(filePath);
        if (file.exists()) {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        file = new File(filePath);
        // A file already at that path is removed first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != fos) {
                // If compress returns false, the stream is closed and the callback gets "failed".
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                    fos.close();
                    // Registers the image with the MediaStore, passing filePath as the title. The
                    // app's context is used, since the user may have left the app meanwhile.
                    MediaStore.Images.Media.insertImage(reactContext.getContentResolver(), file.getAbsolutePath(), filePath, null);
                    callback.invoke("success");
                } else {
                    fos.close();
                    callback.invoke("failed");
                }
            }
        } catch (Exception e) {
            // Any exception ends here, including a null bitmap left by a decode failure, since
            // compress is then called on null. The stream is closed if it was opened, and the
            // callback gets "failed".
            Log.e("haha", "" + e.getMessage());
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeFailed) {
                }
            }
            callback.invoke("failed");
        }

        // The scan broadcast for filePath is sent after success and after failure alike.
        reactContext
            .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + filePath)));
    }

    /**
     * Builds the JSON error text in three steps. First it parses the body as an ErrorMsgVO; if
     * that throws or yields null, it reads the body's message array and takes its first entry; if
     * that also fails, it uses the fixed fallback message. For example, the body
     * {"message":["a","b"]} cannot fill the String field, so the first parse throws and the second
     * gives "a". An empty or null body reaches the fallback.
     */
    private String getErrMsg(NetworkResponse networkResponse) {
        ErrorMsgVO vo = null;
        Gson gson = new Gson();
        try {
            vo = gson.fromJson(new String(networkResponse.data), ErrorMsgVO.class);
        } catch (Exception e) {
        }
        // Gson returns null for an empty body, so this second attempt then fails on .message, and
        // the exception is caught.
        if (vo == null) {
            try {
                String message = gson.fromJson(new String(networkResponse.data), ErrorMsgVO.ErrorArrMsgVO.class).message.get(0);
                vo = new ErrorMsgVO();
                vo.message = message;
            } catch (Exception e) {
            }
        }
        if (vo == null) {
            vo = new ErrorMsgVO();
            vo.message = "请求数据失败";
        }
        // Status code 1000 (NetHandler's "no server response") replaces any parsed message with
        // the fixed no-connection message.
        if (networkResponse.statusCode == AppDef.TTErrorCodeServerError) {
            vo = new ErrorMsgVO();
            vo.message = "没有网络连接";
        }
        return gson.toJson(vo);
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE, the method shows a toast and opens this app's settings page
     * when a rationale should be shown. Otherwise it requests both storage permissions with
     * request code 1. In both cases it returns without invoking the callback, so JavaScript has to
     * call again once the permission is granted.
     */
    @ReactMethod
    public void downloadImage(String imageUrl, Callback callback) {
        String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getCurrentActivity(), "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getCurrentActivity().getPackageName(), null);
                intent.setData(uri);
                getCurrentActivity().startActivity(intent);
            } else {
                //申请权限
                ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_STORAGE, 1);
            }
            return;
        }
        // The tag starts as "", so cancelRequest is also called on the first download.
        if (downloadImageTag != null) {
            NetHandler.sharedInstance().cancelRequest(downloadImageTag);
        }

        // The cache key depends only on the URL's hash. For example, "a".hashCode() is 97, so the
        // file is named "97". Two URLs with the same hash share one cache file.
        downloadImageKey = "" + imageUrl.hashCode();
        downloadImageCallBack = callback;

        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        File file = new File(cacheDir, downloadImageKey);
        // A cached file is decoded and saved right away, without a network request.
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves the width and height, so the bitmap has a quarter of the
            // pixels.
            opts.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            saveBitmap(bitmap, callback);
            return;
        }

        // The download is written straight to the cache file, so a later call for the same URL
        // finds it. The returned request object is kept as the tag for cancelling.
        downloadImageTag = (String) NetHandler.sharedInstance().sendDownloadRequest(imageUrl, file.getAbsolutePath(), new NetHandler.DownloadListener() {
            @Override
            public void onDownloadFinish(String path) {
                Log.d("haha", "success");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                saveBitmap(bitmap, callback);
            }

            @Override
            public void onDownloadError() {
                Log.d("haha", "error");

                // The callback gets "failed" here; on success, saveBitmap reports the result
                // instead.
                if (callback != null) {
                    callback.invoke("failed");
                }
            }
        }, new Response.ProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalSize) {
            }
        });
    }


    /**
     * Uploads the single file at path to api. The failure callback gets the status code and the
     * JSON error message, as for postService.
     */
    @ReactMethod
    public void changeUserIcon(String api, String path, final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject target = null;
                try {
                    target = new JSONObject(path);
                } catch (Exception e) {
                }
                BaseService service = new BaseService();
                ArrayList<String> image = new ArrayList();
                image.add(path);
                service.uploadWithApi(api, image, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String object) {
                        success.invoke(object);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                    }
                });
            }
        });
    }


    /**
     * Uploads one file to api. The failure callback gets the status code and the JSON error
     * message, as for postService.
     */
    @ReactMethod
    public void upload(String api, String filePath, final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Unlike changeUserIcon, the path is not parsed; the list passed to uploadWithApi
                // holds only this one path.
                BaseService service = new BaseService();
                ArrayList<String> image = new ArrayList<>();
                image.add(filePath);
                service.uploadWithApi(api, image, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String object) {
                        success.invoke(object);
                    }

                    @Override
                    public void onServiceFailed(BaseService baseService, NetworkResponse networkResponse) {
                        failed.invoke(networkResponse.statusCode, getErrMsg(networkResponse));
                    }
                });
            }
        });
    }


    /**
     * JavaScript looks up this module under this name.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
