/*
 * Draws a row or column of mSize position markers, with the one at mPos highlighted, in one of
 * three styles: plain circles painted with two Paints, bitmap markers strung along a connecting
 * line, or bitmap markers alone. The constructor reads style, sizes and colours, then init()
 * builds the paints or bitmaps, so init() must run after those fields are set. setSize() resets
 * the position and re-measures, setCurrentPos() redraws, and the draw methods lay markers along
 * the view's longer side. Only the line style answers taps, reporting the hit marker to an
 * OnDotClickedListener.
 */
package com.norrera.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrera.R;

public class DotIndicatorView extends View {
    public static final int STYLE_DOT = 0;
    public static final int STYLE_DOT_IMAGE = 1;
    public static final int STYLE_DOT_IMAGE_NOTE = 2;
    private int mRadius;
    private int mSpacing;
    private int mSize = 0;
    private int mPos = 0;
    private int style = STYLE_DOT;
    private int mCurrentColor;
    private int mColor, mLineColor;
    private Paint mPaint, mCurrentPaint;
    private Bitmap mCurrentBitmap, mBitmap;
    private OnDotClickedListener mOnDotClickedListener;

    public interface OnDotClickedListener {
        public void onDotClicked(int position, int x, int y);
    }

    public DotIndicatorView(Context context) {
        this(context, null);
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotIndicatorView, defStyle, 0);
            mRadius = typedArray.getDimensionPixelSize(R.styleable.DotIndicatorView_sslDotRadius, res.getDimensionPixelSize(R.dimen.ssl_dot_radius));
            mSpacing = typedArray.getDimensionPixelSize(R.styleable.DotIndicatorView_sslSpacing, res.getDimensionPixelSize(R.dimen.ssl_dot_spacing));
            // Only the attribute path clamps the radius; the image styles replace it in init()
            // with half the current marker's height anyway.
            if (mRadius < 1) {
                mRadius = 1;
            }

            // A style outside 0 to 2 matches no case here, in init() or in onDraw, so such a view
            // gets an uncoloured paint and draws nothing.
            style = typedArray.getInteger(R.styleable.DotIndicatorView_sslStyle, STYLE_DOT);

            // The image styles read the current and dot colours as drawable resource ids, not
            // colors; init() decodes them. Any other style value leaves every color at 0.
            switch (style) {
                case STYLE_DOT:
                    mColor = typedArray.getColor(R.styleable.DotIndicatorView_sslDotColor, res.getColor(R.color.ssl_dot_color));
                    mLineColor = typedArray.getColor(R.styleable.DotIndicatorView_sslLineColor, res.getColor(R.color.ssl_dot_color));
                    mCurrentColor = typedArray.getColor(R.styleable.DotIndicatorView_sslCurrentColor, res.getColor(R.color.ssl_dot_current_color));
                    break;
                case STYLE_DOT_IMAGE:
                case STYLE_DOT_IMAGE_NOTE:
                    mColor = typedArray.getResourceId(R.styleable.DotIndicatorView_sslDotColor, R.color.ssl_dot_color);
                    mCurrentColor = typedArray.getResourceId(R.styleable.DotIndicatorView_sslCurrentColor, R.color.ssl_dot_current_color);
                    mLineColor = typedArray.getColor(R.styleable.DotIndicatorView_sslLineColor, res.getColor(R.color.ssl_dot_color));
                    break;
            }
            init();
            typedArray.recycle();
        } else {
            // Without attributes the style stays STYLE_DOT, which never reads mLineColor, so it is
            // left at 0.
            mColor = res.getColor(R.color.ssl_dot_color);
            mCurrentColor = res.getColor(R.color.ssl_dot_current_color);

            mRadius = res.getDimensionPixelSize(R.dimen.ssl_dot_radius);
            mSpacing = res.getDimensionPixelSize(R.dimen.ssl_dot_spacing);
            init();
        }
    }

    protected void init() {
        mPaint = new Paint();
        switch (style) {
            case STYLE_DOT:
                mPaint.setColor(mColor);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(125);

                mCurrentPaint = new Paint();
                mCurrentPaint.setColor(mCurrentColor);
                mCurrentPaint.setAntiAlias(true);

                // The alpha of 255 set here overrides the 125 above, so ordinary dots end at full
                // alpha.
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(255);
                break;
            case STYLE_DOT_IMAGE:
            case STYLE_DOT_IMAGE_NOTE:
                // Both markers are decoded while mRadius still holds the attribute radius, which
                // sizes any colour fallback; only afterwards is the radius taken from the current
                // marker.
                mCurrentBitmap = decodeMarker(mCurrentColor);
                mBitmap = decodeMarker(mColor);
                mRadius = mCurrentBitmap.getHeight() / 2;
                mPaint.setColor(mLineColor);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(125);
                // The stroke width and half alpha apply to the connecting line drawn in
                // drawDotImage.
                mPaint.setStrokeWidth(3.5f);
                break;
        }
    }

    /**
     * The bitmap of a drawable resource. A colour resource, such as the image styles' fallbacks,
     * decodes to nothing and gives a dot of that colour and mRadius instead.
     */
    private Bitmap decodeMarker(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap == null) {
            // A square of side 2 * mRadius with the circle centred in it, so its height / 2 gives
            // back mRadius in init().
            bitmap = Bitmap.createBitmap(mRadius * 2, mRadius * 2, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(id));
            paint.setAntiAlias(true);
            new Canvas(bitmap).drawCircle(mRadius, mRadius, mRadius, paint);
        }
        return bitmap;
    }

    public void setOnDotClickedListener(OnDotClickedListener l) {
        mOnDotClickedListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled only for the line style with at least one marker and a listener; every
        // other case goes to the default View handling.
        if (style == STYLE_DOT_IMAGE && mSize > 0 && mOnDotClickedListener != null) {
            float x, y;
            x = event.getX();

            int x0 = getWidth() / 2;
            int r = mRadius * 2;
            float deltaX = Math.abs(x0 - x);
            // The tolerance is 2.5 * r = 5 * mRadius either side of the centre column; with
            // mRadius 10, a tap more than 50px left or right is passed on.
            if (deltaX > r * 2.5f)
                return super.onTouchEvent(event);

            y = event.getY();

            int height = getHeight();

            // itemHeight is the gap left between markers once mSize diameters share the height,
            // with the divisor held at 1 for a single marker. Example: height 200, mSize 3,
            // mRadius 10 give (200 - 60) / 2 = 70.
            int itemHeight = (height - r * mSize) / (mSize - 1 > 0 ? mSize - 1 : 1);
            for (int i = 0; i < mSize; i++) {
                // Centres step by r + itemHeight from mRadius: 10, 100 and 190 in that example,
                // nudged to 14 for the first and 192 for the last.
                int yPos = mRadius + i * (r + itemHeight);
                if (i == 0) {
                    yPos += 4;
                }
                if (i == (mSize - 1)) {
                    yPos += 2;
                }

                float deltaY = Math.abs(yPos - y);
                // Hit zones of 50px overlap with a 90px step, so the scan in index order gives the
                // tap to the lower index.
                if (deltaY < r * 2.5f) {
                    // The hit index becomes the current position, and the listener gets the tap's
                    // x with the marker's computed centre y.
                    mPos = i;
                    mOnDotClickedListener.onDotClicked(i, (int) x, yPos);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);

        // EXACTLY keeps the offered size; otherwise the content size is computed, then AT_MOST
        // caps it at the offered size while UNSPECIFIED keeps it.
        if (mode != MeasureSpec.EXACTLY) {
            if (style == STYLE_DOT) {
                // A row of diameters plus the gaps between them: mRadius 4, spacing 6 and mSize 5
                // give 40 + 24 = 64 before padding. The image styles stack vertically, so their
                // width is one marker diameter.
                val = mRadius * mSize * 2 + (mSpacing * (mSize - 1));
            } else {
                val = mRadius * 2;
            }

            val += getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                val = Math.min(val, MeasureSpec.getSize(measureSpec));
            }
        }
        return val;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            if (style == STYLE_DOT) {
                val = mRadius * 2 + getPaddingTop() + getPaddingBottom();
            } else {
                // The image styles are measured as a vertical stack of diameters and gaps, without
                // padding; the max keeps a count of 0 from giving a negative gap term.
                val = mSize * mRadius * 2 + mSpacing * Math.max(mSize - 1, 0);
            }

            if (mode == MeasureSpec.AT_MOST) {
                val = Math.min(val, MeasureSpec.getSize(measureSpec));
            }
        }
        return val;
    }

    public void setSize(int size) {
        // Negative counts are ignored; zero is accepted and makes onDraw draw nothing.
        if (size < 0) {
            return;
        }
        mSize = size;
        mPos = 0;
        requestLayout();
    }

    public void setCurrentPos(int pos) {
        // Out-of-range positions are ignored, so until setSize gives a positive count, every call
        // is rejected.
        if (pos < 0 || pos >= mSize) {
            return;
        }
        mPos = pos;
        invalidate();
    }

    public int getCurrentPosition() {
        return mPos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSize <= 0) {
            return;
        }
        switch (style) {
            case STYLE_DOT:
                drawDot(canvas);
                break;
            case STYLE_DOT_IMAGE:
                drawDotImage(canvas);
                break;
            case STYLE_DOT_IMAGE_NOTE:
                drawImageDot(canvas);
                break;
        }
    }

    private void drawImageDot(Canvas canvas) {
        int height, width, x, y, startX;
        boolean lanscape = false;
        height = getHeight();
        width = getWidth();
        lanscape = (width > height) ? true : false;

        if (!lanscape) {
            int temp = width;
            width = height;
            height = temp;
        }

        int cTotalWidth = mRadius * mSize * 2 + (mSpacing * (mSize - 1));
        startX = (width / 2) - (cTotalWidth / 2);

        y = x = height / 2;

        for (int i = 0; i < mSize; i++) {
            int xPos = startX + (i * (mRadius * 2 + mSpacing)) + mRadius;
            if (!lanscape) {
                y = xPos;
                xPos = x;
            }
            if ((0 <= xPos + mRadius && xPos <= mRadius + width)) {
                if (i == mPos) {
                    // Bitmaps are placed by their top-left corner, one radius up and left of the
                    // computed centre; the layout otherwise matches drawDot.
                    canvas.drawBitmap(mCurrentBitmap, xPos - mRadius, y - mRadius, null);
                } else {
                    canvas.drawBitmap(mBitmap, xPos - mRadius, y - mRadius, null);
                }
            }
        }
    }

    private void drawDotImage(Canvas canvas) {
        int height, width, x, y, startY;
        boolean lanscape = false;
        height = getHeight();
        width = getWidth();

        // Unlike drawDot, lanscape is true here when the view is taller than wide, and then the
        // line and markers run down the centre column x = width / 2.
        lanscape = (height > width) ? true : false;

        if(!lanscape) {
            y = height / 2;
            // In the horizontal case the line runs along y = height / 2, and width and height are
            // swapped so the loop below can treat the long side as height.
            canvas.drawLine(mRadius*2, y, width - mRadius, y, mPaint);
            int temp = height;
            height = width;
            width = temp;
        } else {
            x = width / 2;
            canvas.drawLine(x, mRadius*2, x, height - mRadius, mPaint);
        }

        // c is the gap that spreads the markers over the whole long side; height 200, mSize 3 and
        // mRadius 10 give c = 70.
        int c = (height - mSize * mRadius * 2) / (mSize - 1 > 0 ? mSize - 1 : 1);
        // startY is the cross-axis offset that centres a marker of diameter 2 * mRadius on the
        // short side.
        y = startY = (width/2) - mRadius;
        for (int i = 0; i < mSize; i++) {
            // spy is the marker's leading edge along the long side: 10, 100, then 190 pulled back
            // by mRadius to 180, so the last marker ends flush at 200.
            int spy = (i * (mRadius * 2 + c)) + mRadius;
            if(i == mSize-1) {
                spy -= mRadius;
            }

            if (!lanscape) {
                // Horizontally, the long-side offset becomes the drawn x and the centring offset
                // becomes the drawn y.
                y = spy;
                spy = startY;
            }
            if ((0 <= spy + mRadius && spy <= mRadius + height)) {
                if (i == mPos) {
                    canvas.drawBitmap(mCurrentBitmap, y, spy, null);
                } else {
                    canvas.drawBitmap(mBitmap, y, spy, null);
                }
            }
        }
    }

    private void drawDot(Canvas canvas) {
        int height, width, x, y, startX;
        boolean lanscape = false;
        height = getHeight();
        width = getWidth();
        lanscape = (width > height) ? true : false;

        if (!lanscape) {
            int temp = width;
            width = height;
            height = temp;
        }

        // The dots' total run is centred on the long side: width 100, mRadius 4, spacing 6 and
        // mSize 5 give 64, startX 18 and centres 22, 36, 50, 64 and 78.
        int cTotalWidth = mRadius * mSize * 2 + (mSpacing * (mSize - 1));
        startX = (width / 2) - (cTotalWidth / 2);

        y = x = height / 2;
        for (int i = 0; i < mSize; i++) {
            // 当前点的中心作标
            int xPos = startX + (i * (mRadius * 2 + mSpacing)) + mRadius;
            // When the view is not wider than tall, the computed position becomes y and every dot
            // sits on the centre line at half the view's width.
            if (!lanscape) {
                y = xPos;
                xPos = x;
            }
            // 若当前点不在显示范围则不绘制
            if ((0 <= xPos + mRadius && xPos <= mRadius + width)) {
                if (i == mPos) {
                    // 绘制选中的点
                    canvas.drawCircle(xPos, y, mRadius, mCurrentPaint);
                } else {
                    // 绘制普通点(实心点)
                    canvas.drawCircle(xPos, y, mRadius, mPaint);
                }
            }
        }
    }
}
