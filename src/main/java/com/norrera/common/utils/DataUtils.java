package com.norrera.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates from JS.
 */
public class DataUtils {

    /**
     * Milliseconds of a local date "yyyy-MM-dd HH:mm:ss" (or without seconds); 0 when the text is
     * no such date.
     */
    public static long getTimestamp(String date) {
        if (date == null) {
            return 0;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
