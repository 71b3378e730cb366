/*
 * Shows a full-screen code scanner built on the HMS RemoteView, with a drawn viewfinder and a back
 * button. onCreate sizes the viewfinder frame and the scan bounding box, builds the RemoteView,
 * hooks up its result callback and adds it to the layout. The other lifecycle methods pass each
 * state change on to the RemoteView. A decoded value goes to the React Native callback held by
 * ScanManager. Further results are then ignored until ScanManager's listener either re-arms
 * scanning or closes the screen.
 */
package com.zxing.android;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.dalsano.logcat.BMLogCat;

import com.norrera.R;
import com.facebook.react.bridge.Callback;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.zxing.ScanManager;
import com.zxing.StatusBarUtil;
import com.zxing.view.ViewfinderHMSView;

/**
 * Use {@link RemoteView} To Get Scanning Results
 */
public class DefinedActivity extends AppCompatActivity {

    public static final String SCAN_RESULT = "scanResult";

    private static final String TAG = "DefinedActivity2:";
    private ImageView mImageButtonBack;
    private ViewfinderHMSView mViewfinderHMSView;

    /**
     * Side length of the scan bounding box in dp; multiplied by density it becomes pixels, for
     * example 300 × 3.0 = 900 px.
     */
    final int SCAN_FRAME_SIZE = 300;
    int mScreenHeight;
    int mScreenWidth;

    private RemoteView remoteView;
    /**
     * Gate on result delivery: true accepts the next scan, and false drops results.
     */
    private boolean isReserScan = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_defined);

        // The action bar height is read before the bar is hidden, and it is subtracted when
        // centering the viewfinder.
        int toolbarHeight = 0;
        if (getSupportActionBar() != null) {
            toolbarHeight = getSupportActionBar().getHeight();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Set the status bar style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setStatusBarMode(DefinedActivity.this,true, R.color.white);
        }
        mImageButtonBack = findViewById(R.id.capture_imageview_back);
        mViewfinderHMSView = findViewById(R.id.viewfinder_view);

        // Calculate the scanning area.
        float density = getResources().getDisplayMetrics().density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // The viewfinder side is two thirds of the screen width: a 1080×1920 screen with no
        // toolbar gives a side of 720, with left 180, top 600, right 900 and bottom 1320.
        int scanSize = mScreenWidth * 2 / 3;
        // The area of the scanning frame, centered on the screen.
        Rect rect = new Rect();
        rect.left = (mScreenWidth - scanSize) / 2;
        rect.top = (mScreenHeight - scanSize - toolbarHeight) / 2;
        rect.right = rect.left + scanSize;
        rect.bottom = rect.top + scanSize;
        // Set the scanning area shown by the viewfinder.
        mViewfinderHMSView.setRect(rect);

        // Set the parameters of the scanning area.
        //设置扫描区域的参数
        Rect scanFrameRect = new Rect();
        // The bounding box is centred on the full screen height with no toolbar offset; at width
        // 1080 and density 3, left = 540 − 450 = 90 and right = 990.
        scanFrameRect.left = mScreenWidth / 2 - (int)(density * SCAN_FRAME_SIZE) / 2;
        scanFrameRect.right = mScreenWidth / 2 + (int)(density * SCAN_FRAME_SIZE) / 2;
        scanFrameRect.top = mScreenHeight / 2 - (int)(density * SCAN_FRAME_SIZE) / 2;
        scanFrameRect.bottom = mScreenHeight / 2 + (int)(density * SCAN_FRAME_SIZE) / 2;

        /**
         * 1.create remoteView instance. 创建扫描识别实例
         * 2.setContext(Context). 设置上下文
         * 3.setBoundingBox(Rect). 设置扫描区域
         * 4.setFormat(int format, int... formats). 设置想要扫描的码制格式
         */

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(scanFrameRect).setFormat(0).build();
        // Import to create remoteView lifecycle management.
        //注释：导入以创建扫描识别实例
        remoteView.onCreate(savedInstanceState);

        //注释：设置扫描识别监听实例
        remoteView.setOnResultCallback(new OnResultCallback() {

            @Override
            public void onResult(HmsScan[] result) {
                // Results that arrive while delivery is paused are discarded.
                if(!isReserScan){
                    return;
                }
                //Check the result.
                //注释：检查扫描结果
                if (result == null || result.length <= 0||result[0] == null || TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // Reached for a null or empty array, a null first entry or a blank value; only
                    // result[0] is ever used, and delivery stays enabled.
                    return;
                }

                // With no callback registered, the result is dropped and delivery stays enabled,
                // so the next scan is tried again.
                Callback callback = ScanManager.getInstance().getCallback();
                if (callback != null) {
                    try {
                        // Pause delivering results until scanning is resumed through ScanManager.
                        isReserScan = false;
                        String val = result[0].getOriginalValue();
                        BMLogCat.d(TAG + " originalValue:" + val);
                        // Any exception from invoke is swallowed, and delivery stays paused either
                        // way.
                        callback.invoke(val);
                    } catch (Exception e) {

                    }
                }
            }
        });

        // The RemoteView is added to this container with both dimensions set to fill it.
        FrameLayout frameLayout = findViewById(R.id.rim);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //注释：将定制好的父视图载入到Activity中
        frameLayout.addView(remoteView, params);

        mImageButtonBack.setOnClickListener(v -> finish());
        // Registering replaces any listener the singleton already held; true re-enables delivery
        // after a scan, and false closes this activity.
        ScanManager.getInstance().setOnScanCallbackListener((flag -> {
            try {
                if (flag) {
                    isReserScan = true;
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notify view the activity is visible.
        //当Activity处于可见状态时，需要调用相应的处理方法
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notify view the activity is resumed.
        //当Activity处于恢复状态时，需要调用相应的处理方法
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notify view the activity is paused.
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notify view the activity life is over.
        //当Activity处于销毁状态时，需要调用相应的处理方法
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Notify view the activity is stop.
        //当Activity处于停止状态时，需要调用相应的处理方法
        remoteView.onStop();
    }

}
