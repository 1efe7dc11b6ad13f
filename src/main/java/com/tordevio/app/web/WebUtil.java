package com.tordevio.app.web;

import android.view.View;
import android.webkit.WebView;

public class WebUtil {
    /**
     * Draws the page in a hardware layer.
     */
    public static void handleHardwareAcceleration(WebView view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
