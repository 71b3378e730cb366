/*
 * Checks MD5Util's output format: 32 lowercase hex digits, an empty string for empty or null
 * input, and an uppercase variant.
 */
package com.norrera.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The room info secret of a join rests on this digest.
@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {
    @Test
    public void digestIsLowerHexZeroPaddedAndEmptyForNoInput() {
        // Of the digest of "abc", the second byte 0x01 shows that each byte is zero-padded to two
        // digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
        assertEquals("", MD5Util.md5(""));
        assertEquals("", MD5Util.md5(null));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.md5ToUpperCase("abc"));
    }
}
