/*
 * Provides one shared FileUtils that picks the app's cache folders. init must be called with a
 * Context before getImageCacheDir, which returns null until then; it uses the external app cache
 * when external storage is mounted, else a folder under the internal files directory, and makes
 * sure the image subfolder exists.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    private static FileUtils mInstance;

    private FileUtils() {
    }

    public static FileUtils getInstance(){
        if(mInstance == null){
            synchronized(FileUtils.class){
                if(mInstance == null)
                    mInstance = new FileUtils();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        initCacheDir(context);
    }

    // 项目中用到的缓存目录
    private String CACHE_DIR;
    // Image缓存目录
    private String CACHE_IMAGE;

    /**
     * 这个方法时初始化项目中用到的缓存文件夹的方法
     */
    private void initCacheDir(Context con) {
        String extFileDir = con.getFilesDir().getAbsolutePath();

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // A cache path of /x/cache gives CACHE_DIR /x/cache/ and CACHE_IMAGE /x/cache/image/.
            CACHE_DIR = con.getExternalCacheDir().getPath() + "/"; // 外部存储上的应用缓存目录
        } else {
            CACHE_DIR = extFileDir + "/com/norrera/";
        }

        // 初始化图片缓存文件夹
        CACHE_IMAGE = CACHE_DIR + "image/";
        File imageDir = new File(CACHE_IMAGE);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    /** 获取图片缓存路径 */
    public String getImageCacheDir(){
        return CACHE_IMAGE;
    }
}
