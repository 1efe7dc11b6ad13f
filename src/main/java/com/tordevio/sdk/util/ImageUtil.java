package com.tordevio.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ImageUtil {
    /**
     * Draws the view, at its own measured size, into a bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1),
            Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Fills the url's "{scale}" with the image scale for the screen density: 1x, 2x or 3x.
     */
    public static String convertImageUrl(float density, String url) {
        int scale = density > 2 ? 3 : density > 1 ? 2 : 1;
        return url.replace("{scale}", scale + "x");
    }
}
