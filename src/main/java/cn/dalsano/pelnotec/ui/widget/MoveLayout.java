/*
 * Moves, scales and rotates itself by touch. One finger drags the view by changing its
 * translation. A second finger switches to pinch mode, where changes in finger spacing and angle
 * scale and rotate it. onTouchEvent keeps the running translation, scale and rotation in fields
 * and applies them through the View transform setters, and tells the inner OnTouchListener when
 * each gesture starts. The other members hold image paths, type, ids and size limits for callers,
 * and screenWidth and screenHeight stay 500 until setViewWidthHeight is called.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MoveLayout extends RelativeLayout {
    public static final float DEFAULT_RATIO = 1f;

    private static final String TAG = "MoveLinearLayout";
    private Paint mBorderPaint;
    // 整个控件的四个坐标，相对于父视图
    private int oriRight, oriLeft, oriBottom, oriTop;
    // 控件的长度和宽度
    private int oriHeight, oriWidth;

    // 记录移动过程中上一个触点的位置
    private int lastX;
    private int lastY;
    // 记录触摸点坐标
    private float actionX, actionY;
    // 判断是否有编辑框
    private boolean isBorder = true;

    // 记录拖动方向
    private int dragDirection = 0;
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;

    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;

    private int identity = 0;

    // 区分不同的view
    private int imgLocalId;

    // 设置触摸区域大小
    private int touchAreaLength = 60;
    // 设置控件的最小宽高
    private int minHeight = 120;
    private int minWidth = 180;

    private String imgUrlPath; // 图片在线地址
    private String imgLocalPath; // 图片离线地址
    private int imgType;// 贴纸的类型

    private String imgLogcalBitmap;
    private String editBg;

    // 设置为动态贴纸布局
    private boolean isBubble = false;

    private boolean isInDeleteArea = false;
    private boolean isImage = false;

    // 按比例缩放
    private float ratio = DEFAULT_RATIO;

    // 开始动作
    private int moveType;
    /**
     * moveType above is 0 when idle, 1 for a one-finger drag and 2 for a two-finger pinch; spacing
     * and degree hold the finger distance and angle from the previous pinch event.
     */
    private float spacing, degree;
    private float translationX, translationY; // 偏移量 + 上次的偏移量
    /**
     * Starts at 1 and is multiplied on each pinch move.
     */
    private float scale = 1f; // 放缩大小
    private float rotation; // 旋转角 + 上次的旋转角
    private OnTouchListener mOnTouchListener;

    private int screenWidth;
    private int screenHeight;

    public MoveLayout(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
        init(context);
    }

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.RED);
        mBorderPaint.setStrokeWidth(5);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Defaults used until setViewWidthHeight; setDeleteWidthHeight reads screenWidth.
        screenHeight = 500;
        screenWidth = 500;
    }

    public MoveLayout(Context context, AttributeSet attrs, int flag) {
        super(context, attrs, flag);
        init(context);
    }

    public void setViewWidthHeight(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Values below twice the 60-px touch area are raised to it: setMinHeight(100) stores 120.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        if (this.minHeight < 2 * touchAreaLength)
            this.minHeight = 2 * touchAreaLength;
    }

    /**
     * Values below three touch areas are raised to that: setMinWidth(100) stores 180.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if (this.minWidth < 3 * touchAreaLength)
            this.minWidth = 3 * touchAreaLength;
    }

    public String getImgUrlPath() {
        return imgUrlPath;
    }

    public void setImgUrlPath(String imgUrlPath) {
        this.imgUrlPath = imgUrlPath;
    }

    public String getEditBg() {
        return editBg;
    }

    public void setEditBg(String editBg) {
        this.editBg = editBg;
    }

    public boolean isBorder() {
        return isBorder;
    }

    public void setBorder(boolean border) {
        isBorder = border;
    }

    private int mDeleteWidth = 0, mDeleteHeight = 0;

    /**
     * Stores screenWidth minus the given width, so setViewWidthHeight should come first: 1080 and
     * 200 give 880, while the default 500 would give 300.
     */
    public void setDeleteWidthHeight(int deleteWidth, int deleteHeight) {
        mDeleteWidth = screenWidth - deleteWidth;
        mDeleteHeight = deleteHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Local copy so a pinch multiplies from the last applied scale.
        float currentScale = scale;

        // ACTION_MASK strips the pointer index, so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener is told at the start of each gesture, before any tracking begins.
                mOnTouchListener.onTouch(this);

                moveType = 1;
                // Raw screen coordinates are not shifted by the view's own translation, so drag
                // deltas stay true.
                actionX = event.getRawX();
                actionY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger stops tracking; the remaining finger does not drag again until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                moveType = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                moveType = 2;
                // The pinch baseline spacing and angle are taken when the second finger lands,
                // and move on to each move event's values, so each event applies only its change.
                spacing = getSpacing(event);
                degree = getDegree(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (moveType == 1) {
                    // Example: down at raw x 100, move to 130: translationX grows by 30 and the
                    // baseline moves to 130, so the next event adds only new movement.
                    translationX = translationX + event.getRawX() - actionX;
                    translationY = translationY + event.getRawY() - actionY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    actionX = event.getRawX();
                    actionY = event.getRawY();
                } else if (moveType == 2) {

                    float newDis = getSpacing(event);
                    // Example: spacing 100 growing to 120 with scale 1 gives 1.2.
                    currentScale = currentScale * newDis / spacing;
                    spacing = newDis;

                    scale = currentScale;
                    setScaleX(scale);
                    setScaleY(scale);

                    float newDegree = getDegree(event);
                    rotation = rotation + newDegree - degree;
                    degree = newDegree;
                    // Keeps the angle within one turn either way: 365 becomes 5.
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    setRotation(rotation);
                }
                break;
        }

        // Returning true consumes ACTION_DOWN, so the rest of the gesture keeps arriving here.
        return true;

    }

    // 计算两点距离
    private float getSpacing(MotionEvent event) {
        // Needs two pointers; called only on a second finger's arrival and during pinch moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 计算旋转角度
    private float getDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 yields the direction from pointer 1 to pointer 0, converted to a value from -180
        // to 180 degrees.
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public int getImgLocalId() {
        return imgLocalId;
    }

    public void setImgLocalId(int imgLocalId) {
        this.imgLocalId = imgLocalId;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    /**
     * A separate type from View.OnTouchListener; setOnTouchListener below overloads View's method
     * with it, and onTouch receives this layout.
     */
    protected interface OnTouchListener {
        public void onTouch(View v);
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    public boolean isBubble() {
        return isBubble;
    }

    public void setBubble(boolean isBubble) {
        this.isBubble = isBubble;
    }

    public int getOriWidth() {
        return oriWidth;
    }

    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }

    public int getOriHeight() {
        return oriHeight;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public String getImgLogcalBitmap() {
        return imgLogcalBitmap;
    }

    public void setImgLogcalBitmap(String imgLogcalBitmap) {
        this.imgLogcalBitmap = imgLogcalBitmap;
    }

}
