package com.tordevio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

/**
 * The README's start command: runs the backend stand-in and boots the app under Robolectric
 * from its manifest, then prints the texts of the screen it opened and saves it as a PNG.
 * -Duser=NAME logs in as the backend's user first; -Dactivity=CLASS opens that screen instead
 * of the launcher, with -Dextras=KEY=VALUE,... as its extras ("true" and "false" as booleans).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.get();
        if (System.getProperty("user") != null) {
            TestSupport.storeIdentity(System.getProperty("user"));
        }
        String name = System.getProperty("activity");
        Intent intent = name == null
            ? TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName())
            : new Intent().setClassName(TestSupport.app(), name);
        String extras = System.getProperty("extras", "");
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair[1].equals("true") || pair[1].equals("false")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Activity activity = TestSupport.start(intent);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + ":");
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
