/*
 * Formats audio playback state: elapsed time as minutes and seconds, and a position as a whole
 * percentage.
 */
package com.lorsanix.fine.helpers;

import java.util.Locale;

public class UtilsTime {

    /** Milliseconds as m:ss. */
    public static String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        // Example: 125000 ms gives 125 s, shown as 2:05; minutes never roll over into hours.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int getProgressPercentage(long current, long total) {
        // A total of zero or less gives 0 rather than dividing by zero; current 30 of total 120
        // gives 25.
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }
}
