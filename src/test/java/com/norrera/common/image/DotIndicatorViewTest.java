/*
 * Checks the column style of DotIndicatorView with three markers, using real graphics so that
 * pixels can be compared. With image attributes, every marker must be the launcher bitmap, stacked
 * with the spacing dimension between them. Without them, the top and bottom markers must be dots
 * in the current and normal fallback colours. drawnColumn builds, measures, lays out and draws the
 * view the same way for both tests.
 */
package com.norrera.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.norrera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

/** The note image style (sslStyle 2): a wrap-content column of three page markers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotIndicatorViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap drawnColumn(AttributeSetBuilder attrs) {
        DotIndicatorView view = new DotIndicatorView(context, attrs.addAttribute(R.attr.sslStyle, "2").build());
        view.setSize(3);
        // Unspecified specs let the view choose its own wrap-content size, and the bitmap takes
        // that size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void everyImageMarkerIsDrawnWholeInTheColumn() {
        Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int size = marker.getHeight();
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ssl_dot_spacing);
        Bitmap drawn = drawnColumn(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sslCurrentColor, "@mipmap/ic_launcher").addAttribute(R.attr.sslDotColor, "@mipmap/ic_launcher"));
        // The height must be three markers plus two gaps: with, say, 48 px markers and 8 px
        // spacing, that is 3 * 48 + 2 * 8 = 160.
        assertEquals(3 * size + 2 * spacing, drawn.getHeight());
        Bitmap expected = Bitmap.createBitmap(size, drawn.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Marker i is drawn at x 0 and y i * (size + spacing), that is at 0, size + spacing
            // and 2 * (size + spacing).
            new Canvas(expected).drawBitmap(marker, 0, i * (size + spacing), null);
        }
        // sameAs also compares dimensions, so the drawn column must be exactly one marker wide.
        assertTrue(expected.sameAs(drawn));
    }

    @Test
    public void withoutImagesTheMarkersAreDotsOfTheFallbackColours() {
        Bitmap drawn = drawnColumn(Robolectric.buildAttributeSet());
        int r = context.getResources().getDimensionPixelSize(R.dimen.ssl_dot_radius);
        // (r, r) is treated as the centre of the top dot, which must use the current colour, and
        // the point r above the bottom edge as the centre of the last dot.
        assertEquals(context.getColor(R.color.ssl_dot_current_color), drawn.getPixel(r, r));
        assertEquals(context.getColor(R.color.ssl_dot_color), drawn.getPixel(r, drawn.getHeight() - r));
    }
}
