package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The README's start command: runs the backend stand-in and boots the app under Robolectric
 * from its manifest, then prints the texts of the screen it opened and saves it as a PNG.
 * -Duser=NAME starts as the backend's user, logged in before; -Dactivity=CLASS then opens that
 * screen, with -Dextras=KEY=VALUE,... as its extras ("true" and "false" as booleans).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.get();
        // Location is allowed, as the driver would at the app's prompt.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        if (System.getProperty("user") != null) {
            TestSupport.storeIdentity(System.getProperty("user"));
        }
        Activity activity = TestSupport.launch();
        run(2000);
        String name = System.getProperty("activity");
        if (name != null) {
            Intent intent = new Intent().setClassName(TestSupport.app(), name);
            String extras = System.getProperty("extras", "");
            for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
                String[] pair = extra.split("=", 2);
                if (pair[1].equals("true") || pair[1].equals("false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            activity = TestSupport.start(intent);
            run(2000);
        } else if (activity.isFinishing()) {
            // Without a stored identity the launcher hands over to the login screen.
            activity = TestSupport.start(shadowOf(activity).getNextStartedActivity());
            run(1000);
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

    /**
     * Lets the app run for a while, its calls to the backend included.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }
}
