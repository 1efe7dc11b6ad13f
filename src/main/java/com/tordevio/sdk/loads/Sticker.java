package com.tordevio.sdk.loads;

import java.util.Map;

/**
 * A label a load wears on its row, with a colour and an icon drawn at several densities.
 */
public class Sticker {
    private String label;
    private String color;
    private Icon icon;

    /**
     * The icon's urls by density bucket: mdpi, hdpi, xhdpi, xxhdpi.
     */
    public static class Icon {
        private static final String[] BUCKETS = {"mdpi", "hdpi", "xhdpi", "xxhdpi"};
        private static final int[] BUCKET_DPI = {160, 240, 320, 480};

        private Map<String, String> urls;

        /**
         * The url of the smallest bucket at or above the density, else of the nearest one below.
         */
        public String forDensity(int densityDpi) {
            if (urls == null) {
                return null;
            }
            String below = null;
            for (int i = 0; i < BUCKETS.length; i++) {
                String url = urls.get(BUCKETS[i]);
                if (url != null) {
                    if (BUCKET_DPI[i] >= densityDpi) {
                        return url;
                    }
                    below = url;
                }
            }
            return below;
        }
    }

    public String getLabel() {
        return label;
    }

    public String getColor() {
        return color;
    }

    public Icon getIcon() {
        return icon;
    }
}
