package com.tordevio.app.loads;

public class HOSUtil {
    /**
     * Milliseconds of driving time as hours and minutes, e.g. "4h 05m".
     */
    public static String formatHOS(long millis) {
        long minutes = Math.max(millis, 0) / 60000;
        return String.format(java.util.Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
    }
}
