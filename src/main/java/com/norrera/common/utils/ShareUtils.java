/*
 * Shares web pages and mini-program cards through the WeChat open SDK, holding one IWXAPI in a
 * static field that init() creates and registers and unInit() unregisters and clears. Both share
 * methods call init() when that field is null and build a WXMediaMessage. They then load the
 * thumbnail with Glide, and only when the bitmap arrives is it shrunk by bmpToByteArray and the
 * request sent, so sending happens after the method has returned. The caller's React callback is
 * invoked here only when the thumbnail fails to load; otherwise it is handed to DataHolder before
 * the request goes out.
 */
package com.norrera.common.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.bridge.Callback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtils {
    /**
     * Besides creating and registering the API, this ID is the DataHolder key under which pending
     * share callbacks are stored.
     */
    public final static String APP_ID_WX = "YOUR_WX_APP_ID";
    /**
     * Shared by every method here; null until init() runs and null again after unInit().
     */
    private static IWXAPI mWxapi;
    private static BroadcastReceiver mBroadcastReceiver;

    public static void init(final Context context) {
        mWxapi = WXAPIFactory.createWXAPI(context, APP_ID_WX);
        mWxapi.registerApp(APP_ID_WX);
    }

    public static void unInit(Context context) {
        // A null context makes unInit a no-op even though the context is not otherwise used;
        // clearing the field means the next share or getWxapi call creates and registers the API
        // again.
        if (context == null) {
            return;
        }
        if (mWxapi != null) {
            mWxapi.unregisterApp();
            mWxapi = null;
        }
    }

    public static IWXAPI getWxapi(Context context) {
        // Lazy creation lets callers obtain the API without calling init() first; the context is
        // only used on that first call.
        if (mWxapi == null) {
            init(context);
        }
        return mWxapi;
    }

    /**
     * @param thumbUrl    缩略图
     * @param webpageUrl
     * @param title       标题
     * @param description 描述
     * @param type        WXSceneSession = 0;//分享到会话
     *                    WXSceneTimeline  = 1;//分享到朋友圈
     */
    @SuppressLint("CheckResult")
    public static void shareWxWebpage(final Context context, String webpageUrl, String title, String description, String thumbUrl, final int type, final Callback callback) {
        // Lazy initialisation means the first share also registers the app.
        if (mWxapi == null) {
            init(context);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // Glide loads the thumbnail asynchronously; the target captures msg and completes it in
        // onResourceReady, so a request is sent only if a bitmap is obtained.
        Glide.with(context)
                .asBitmap()
                .load(thumbUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // needRecycle is false, so the bitmap Glide delivered is left intact and
                        // only the scaled copy is recycled.
                        msg.thumbData = bmpToByteArray(resource, false);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction ID, giving
                        // each request a distinct value.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // type is the scene, 0 for a chat session and 1 for the timeline, as
                        // listed in the parameter notes.
                        req.scene = type;
                        // The callback is stored before sendReq rather than invoked, so this
                        // method itself reports nothing on the success path.
                        DataHolder.getInstance().setData(APP_ID_WX, callback);
                        mWxapi.sendReq(req);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            // Failure code 1 is the only result this class reports to the callback
                            // directly.
                            callback.invoke(1);
                        }
                    }
                });
    }

    /**
     * @param context
     * @param thumbUrl    缩略图 url
     * @param webpageUrl  兼容低版本的网页链接
     * @param title       标题
     * @param description 描述
     * @param userName    小程序原始id
     * @param path        小程序页面路径
     */
    @SuppressLint("CheckResult")
    public static void shareWxMiniProgram(final Context context, String webpageUrl, String title, String description, String thumbUrl, String userName, String path, final Callback callback) {
        if (mWxapi == null) {
            init(context);
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2，测试版是需要审核的dev版本
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description; // 小程序消息desc

        // Same thumbnail-then-send flow as shareWxWebpage, except that the scene is fixed to a
        // chat session further down.
        Glide.with(context)
                .asBitmap()
                .load(thumbUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        msg.thumbData = bmpToByteArray(resource, false);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
                        DataHolder.getInstance().setData(APP_ID_WX, callback);
                        mWxapi.sendReq(req);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.invoke(1);
                        }
                    }
                });

    }

    /**
     * bmp to byteArray
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // The image is scaled to exactly 120x120 regardless of aspect ratio, so non-square
        // thumbnails are stretched; the scaled copy is always recycled after compression, the
        // source only when needRecycle is true.
        Bitmap bm = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();
        bm.recycle();
        byte[] result = output.toByteArray();
        // The bytes are already copied into result, so a failure while closing only prints a stack
        // trace and the thumbnail is still returned.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
