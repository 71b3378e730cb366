/*
 * Draws a check box whose left compound drawable is moved horizontally so that, with CENTER
 * gravity, the drawable and the text sit together in the middle of the view; with any other
 * gravity the drawable goes to the left edge.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CenterCheckBox extends AppCompatCheckBox {
    private final static String TAG ="CenterCheckBox";

    public CenterCheckBox(Context context) {
        super(context);
    }

    public CenterCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center the left drawable together with the text when gravity is CENTER
        Drawable drawableLeft = getCompoundDrawables()[0];
        // Without a left drawable there is nothing to place.
        if (drawableLeft == null) {
            return;
        }
        int left = 0;
        if (getGravity()== Gravity.CENTER){
            // Space left over after the drawable and the text; for example a 300 px view, a 40 px
            // drawable and 100 px of text leave 160, so left becomes 80.
            float width = getWidth() - drawableLeft.getIntrinsicWidth() - getPaint().measureText(getText().toString());
            // The cast applies to width before dividing, so this is integer division: 161.5
            // becomes 161, then 80.
            left =(int) width/2;

        }
        // Only the horizontal offset is set here; the vertical extent always runs from 0 to the
        // drawable's own height.
        drawableLeft.setBounds(left, 0 , left+ drawableLeft.getIntrinsicWidth() , drawableLeft.getIntrinsicHeight());

    }
}
