/*
 * Formats milliseconds as minutes:seconds, dropping any remainder. 125999 gives 02:05, and 3725000
 * gives 62:05.
 */
package com.peldalor.loveenglish.util;

import java.util.Locale;

public class TimeUtils {
    /**
     * 毫秒转为 mm:ss
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
