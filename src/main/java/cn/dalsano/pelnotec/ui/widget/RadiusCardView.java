package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Panel container whose four corners are rounded each with its own radius (px); background and
 * children are clipped to that shape.
 */
public class RadiusCardView extends FrameLayout {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    // top-left, top-right, bottom-left, bottom-right
    private float[] mRadii = new float[4];

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setRadiu(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        mRadii = new float[]{topLeft, topRight, bottomLeft, bottomRight};
        updatePath();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        // Path radii go clockwise from the top-left corner, one (x, y) pair per corner.
        mPath.addRoundRect(mRect, new float[]{
                mRadii[0], mRadii[0],
                mRadii[1], mRadii[1],
                mRadii[3], mRadii[3],
                mRadii[2], mRadii[2]}, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
