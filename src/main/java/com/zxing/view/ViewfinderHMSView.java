/*
 * Draws a dimmed mask around a frame rectangle and white L-shaped marks at the frame's four
 * corners. setRect supplies the frame and triggers a redraw, and nothing is drawn until setRect
 * has been called.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan frame over the camera: the screen outside the frame is dimmed and the frame has
 * corner marks.
 */
public class ViewfinderHMSView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mRect;

    public ViewfinderHMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame, in this view's pixels. */
    public void setRect(Rect rect) {
        mRect = rect;
        // invalidate() schedules onDraw so the new frame shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(0x60000000);
        // Four bands cover everything outside the frame without overlapping. The top and bottom
        // bands span the full width, and the left and right strips run only between the frame's
        // top and bottom, so no pixel is dimmed twice.
        canvas.drawRect(0, 0, width, mRect.top, mPaint);
        canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mPaint);
        canvas.drawRect(mRect.right, mRect.top, width, mRect.bottom, mPaint);
        canvas.drawRect(0, mRect.bottom, width, height, mPaint);

        mPaint.setColor(Color.WHITE);
        // Each arm of a corner mark is a tenth of the frame width and at least 2 px thick. A 600
        // px wide frame gives len 60 and thick 7, since 60 / 8 is 7.
        int len = mRect.width() / 10;
        int thick = Math.max(2, len / 8);
        Rect r = mRect;
        // Each corner takes two rectangles, a horizontal arm and a vertical arm, both inside the
        // frame edges.
        canvas.drawRect(r.left, r.top, r.left + len, r.top + thick, mPaint);
        canvas.drawRect(r.left, r.top, r.left + thick, r.top + len, mPaint);
        canvas.drawRect(r.right - len, r.top, r.right, r.top + thick, mPaint);
        canvas.drawRect(r.right - thick, r.top, r.right, r.top + len, mPaint);
        canvas.drawRect(r.left, r.bottom - thick, r.left + len, r.bottom, mPaint);
        canvas.drawRect(r.left, r.bottom - len, r.left + thick, r.bottom, mPaint);
        canvas.drawRect(r.right - len, r.bottom - thick, r.right, r.bottom, mPaint);
        canvas.drawRect(r.right - thick, r.bottom - len, r.right, r.bottom, mPaint);
    }
}
