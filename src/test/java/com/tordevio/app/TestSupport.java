package com.tordevio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.RuntimeEnvironment;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.GsonRequest;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Shared by the tests, which extend it: the backend stand-in, the app's start and waiting for
 * its calls.
 */
public class TestSupport {
    /**
     * The next test's app gets a fresh default event bus, which the activities of this one are
     * not registered on.
     */
    @After
    public void resetEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * The backend stand-in, seeded afresh.
     */
    public static BackendServer backend() {
        BackendServer server = BackendServer.get();
        server.reset();
        return server;
    }

    /**
     * Stores the backend's user of that name as the identity of a driver who logged in before,
     * and makes it the session's, as the app does when it starts with a stored identity.
     */
    public static Authentication storeIdentity(String username) {
        Authentication identity = GsonRequest.GSON.fromJson(
            BackendServer.get().data.getAsJsonObject("users").get(username), Authentication.class);
        Prefs.putIdentity(app(), identity);
        app().setAuthentication(identity);
        return identity;
    }

    /**
     * Starts the launcher activity as a device would, from the manifest.
     */
    public static Activity launch() {
        Context context = app();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the drawer's entry of that label and starts the activity it opens.
     */
    public static <T extends Activity> T openFromDrawer(Activity activity, String label) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return start(shadowOf(activity).getNextStartedActivity());
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /**
     * Runs the main looper, a frame of its clock at a time, until the condition holds, while the
     * app's calls go to the backend.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /**
     * Runs the main looper for a moment, while answers on their way reach the app.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown views below root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
