/*
 * A React Native native view that shows a bundled drawable at once and then an image from a URL,
 * cached as a file in the app's external cache directory. setParams parses the JSON props into
 * paramVO, and either it or onAttachedToWindow schedules showImage after a short delay on the main
 * activity's decor view. showImage uses the cached file if present, otherwise it starts one
 * download per cache key, tracked in a list shared by every instance. When a download finishes, an
 * EventBus event tells every attached view with the same URL to reload from the cache. Decoding
 * subsamples to the view's size and can then downscale to maxSize.
 */
package com.norrera.common.NativeViews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.norrera.MainActivity;
import com.norrera.MainApplication;
import com.norrera.R;
import com.norrera.common.network.nethandler.NetHandler;
import com.norrera.common.utils.MyLogger;
import com.norrera.common.utils.StringUtils;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTImageView extends FrameLayout
{
    /**
     * Cache keys of downloads in flight, shared across all instances, so two views with the same
     * URL trigger a single request.
     */
    private static ArrayList<String> arrDownloadTasks = new ArrayList<String>();
    /**
     * In seconds; multiplied by 1000 when posted, so 0.2 gives 200 ms.
     */
    private static double delayTimeInterval = 0.2; //200毫秒
    /**
     * Threshold in megabytes, compared with getAvailableMemorySize before any decode.
     */
    private static long remainMemSize = 1;  //1M, 可以设计为全局配置

    private View contentView;
    private TTImageParamVO paramVO;
    private ReactContext reactContext;
    private ImageView imageView;
    private MyLogger mLogger;
    /**
     * Lets setParams skip scheduling while detached; onAttachedToWindow schedules the load once
     * the view is attached.
     */
    private boolean isAttachedToWindow = false;

    public TTImageView(ReactContext context)
    {
        super(context);
        this.mLogger = MyLogger.getLogger(this.getClass().getCanonicalName());
        this.reactContext = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.tt_image_view_layout, this, true);
        this.imageView = contentView.findViewById(R.id.tt_image_view);
        this.imageView.setEnabled(false);
    }

    public void setParams(String json) {
        // Cancels the previous request so a view reused for a new URL stops fetching the old one.
        if (paramVO != null && paramVO.requestTag != null) {
        	NetHandler.sharedInstance().cancelRequest(paramVO.requestTag);
        }
        Gson gson = new Gson();
        this.paramVO = gson.fromJson(json,TTImageParamVO.class);
        if (paramVO.imageUrl != null) {
            // The URL's String.hashCode in decimal, which may be negative, names the cache file;
            // showImage and onImageDownloadEvent both rebuild the path from it.
            paramVO.key = paramVO.imageUrl.hashCode() + "";
        } else {
            paramVO.key = "";
        }

        //设置默认图片
        int resId = resovleResourceId(paramVO.defaultImage);
        // getIdentifier returns 0 when no drawable matches, so only resolved resources are
        // applied.
        if (resId > 0) {
            setDefaultImageResId(resId);
        }

        //设置Url图片
        if (isAttachedToWindow) {
            // paramVO.delay is in seconds: 0.5 becomes 500 ms; zero or negative falls back to the
            // 200 ms default.
            double delay = delayTimeInterval;
            if (paramVO.delay > 0) {
                delay = paramVO.delay;
            }
            //空闲的延迟显示
            MainActivity.instance.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showImage();
                }
            },(long)(delay * 1000));
        }
    }

    private void showImage() {
        //判断文件缓存目录下是否存在该文件, 如果存在, 直接读取该文件并显示;
        final File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        File file = new File(cacheDir, paramVO.key);
        if (file.exists()) {
            setUrlImage(file);
        } else {
            //如果文件不存在, 判断是否已经在下载中, 如果已经在下载中, 不再继续下载; 如果没有下载, 则发起下载
            if (!paramVO.isDownloadOngoing(paramVO.key)) {
                // Registered before the request is sent, so another view with the same URL sees it
                // as ongoing and waits for the finish event instead.
                paramVO.registerDownloadTask(paramVO.key);
                paramVO.requestTag = NetHandler.sharedInstance().sendDownloadRequest(paramVO.imageUrl, file.getAbsolutePath(), new NetHandler.DownloadListener() {
                    @Override
                    public void onDownloadFinish(String savedPath) {
                        paramVO.removeDownloadTask(paramVO.key);
                        //检测内存大小, 如果内存大小足够, 预读取图片
                        if (getAvailableMemorySize() >= remainMemSize) {
                            File localFile = new File(cacheDir, paramVO.key);
                            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        } else {
                            mLogger.d("内存已满!!!");
                        }
                        //发送事件, 通知界面更新显示
                        EventBus.getDefault().post(new TTImageDownloadEvent(paramVO.imageUrl));
                    }

                    @Override
                    public void onDownloadError() {
                        // Dropping the key lets a later showImage try the download again.
                        paramVO.removeDownloadTask(paramVO.key);
                    }
                }, new Response.ProgressListener() {
                    @Override
                    public void onProgress(long transferredBytes, long totalSize) {

                    }
                });
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 80; any exception is only printed, so the caller gets
     * no sign of failure.
     */
    private void saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MAIN thread mode means setUrlImage touches the ImageView on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageDownloadEvent(TTImageDownloadEvent event) {
        if (event.imageUrl.equalsIgnoreCase(paramVO.imageUrl)) {
            final File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
            File localFile = new File(cacheDir, paramVO.key);
            setUrlImage(localFile);
        }
    }

    private Bitmap resizeImage(Bitmap bitmap) {
        if (paramVO.maxSize <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w,h);
        if (max <= paramVO.maxSize) {
            return bitmap;
        }

        // maxSize is a float, so this is float division: a 2000x1000 bitmap with maxSize 500 gives
        // ratio 0.25 and a 500x250 result.
        float ratio = paramVO.maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(ratio,ratio);
        return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 解码文件带缩略图，
     */
    public Bitmap decodeBitmapFromFile(File file) {
        if (getAvailableMemorySize() >= remainMemSize) {
            int reqWidth = this.imageView.getWidth();
            int reqHeight = this.imageView.getHeight();
            // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // 调用上面定义的方法计算inSampleSize值
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // 使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            return null;
        }
    }

    /**
     * 计算合适的缩略图缩放的倍数
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: a 1200x800 source in a 300x400 view gives heightRatio round(800/400)=2 and
        // widthRatio round(1200/300)=4, so 2 is chosen; the decoder may round this down to a power
        // of two.
        int inSampleSize = 1;
        // When the source already fits in both directions, 1 keeps full resolution.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private void setDefaultImageResId(int resId) {
    	// CENTER draws the placeholder at its own size without scaling.
    	this.imageView.setScaleType(ImageView.ScaleType.CENTER);
        this.imageView.setImageResource(resId);
    }

    private void setUrlImage(File file) {
        //设置ScaleType
        if (!TextUtils.isEmpty(paramVO.contentMode)) {
            // cover maps to FIT_XY, which stretches to fill and ignores aspect ratio; contain maps
            // to FIT_CENTER; any other value or none gives CENTER_CROP.
            if (paramVO.contentMode.equalsIgnoreCase("cover")) {
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (paramVO.contentMode.equalsIgnoreCase("contain")) {
                this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        //加载并显示图片
        Bitmap bitmap = decodeBitmapFromFile(file);
        // Null when memory is below the threshold or the file cannot be decoded; the placeholder
        // then stays.
        if (bitmap != null) {
            this.imageView.setImageBitmap(resizeImage(bitmap));
        }
    }

    private int resovleResourceId(String imageName)
    {
        if (TextUtils.isEmpty(imageName)) {
            return 0;
        }
        try {
            String name = StringUtils.getFileNameNoEx(imageName);
            // After the extension is removed, a leading slash is dropped and inner slashes become
            // underscores, so images/home/icon resolves the drawable named images_home_icon.
            if (name.startsWith("/")) {
                name = name.substring(1);
            }
            name = name.replace("/", "_");
            return MainApplication.getAppContext().getResources().getIdentifier(name , "drawable", MainApplication.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here and unregistration on detach keep the pair balanced, so EventBus
        // delivers download events only while the view is on screen.
        EventBus.getDefault().register(this);
        isAttachedToWindow = true;
        //设置Url图片
        double delay = delayTimeInterval;
        // Reads paramVO, so the params prop has to be set before the view is attached.
        if (paramVO.delay > 0) {
            delay = paramVO.delay;
        }
        //空闲的延迟显示
        MainActivity.instance.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showImage();
            }
        },(long)(delay * 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        isAttachedToWindow = false;
    }

    //获得当前应用可用内存大小
    public long getAvailableMemorySize() {
        // Heap headroom in whole megabytes: maximum heap minus the heap already reserved, e.g. 256
        // minus 100 gives 156; integer division truncates each term.
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        long totalMemory = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long availableMemory = maxMemory - totalMemory;
        mLogger.d("---> maxMemory=" + maxMemory + "M, totalMemory=" + totalMemory + "M, availableMemory=" + availableMemory + "M");
        return availableMemory;
    }



    /**
     * Inner class whose download-tracking methods act on the outer static list, so the tracking is
     * shared by all views and not by this object.
     */
    private class TTImageParamVO {
        public String imageUrl; //图片Url
        public String defaultImage; //默认图片
        public float delay = 0; //延迟多久显示
        public float maxSize = 0; //最大尺寸
        public String contentMode; //可取值位cover, contain
        public String key;
        public Object requestTag;

        public void registerDownloadTask(String key) {
            arrDownloadTasks.add(key);
        }

        /**
         * Linear scan on string equality; the key is the same hash string used for the cache file.
         */
        public boolean isDownloadOngoing(String key) {
            for (String item : arrDownloadTasks) {
                if (item.equals(key)) {
                    return true;
                }
            }
            return false;
        }

        public void removeDownloadTask(String key) {
            arrDownloadTasks.remove(key);
        }
    }
}
