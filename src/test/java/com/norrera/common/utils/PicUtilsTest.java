/*
 * Checks that PicUtils.compressImage still returns the full 1500-pixel-wide image when even
 * quality zero cannot bring a noisy photo under its size target.
 */
package com.norrera.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicUtilsTest {

    @Test
    public void aPhotoOver80KbEvenAtQualityZeroIsCompressedAtZero() {
        int side = 1500;
        int[] pixels = new int[side * side];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Random colours with alpha forced to 0xff give opaque pixels that compress poorly;
            // seed 1 keeps the image identical on every run.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        Bitmap photo = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        assertEquals(side, PicUtils.compressImage(photo).getWidth());
    }
}
