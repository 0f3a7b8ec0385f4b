package vlor.net.airing.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Finding what a screen shows, and the phone's contacts (the device's stand-in). */
final class Ui {
    private Ui() {
    }

    /** The shown TextView containing part in any window of the screen (its own, popups, dialogs), or null. */
    static TextView anywhere(Activity a, String part) {
        TextView t = text(a, part);
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(a.getWindowManager());
        for (View root : wm.getViews()) {
            if (t == null) {
                t = text(root, part);
            }
        }
        return t;
    }

    /**
     * Runs the main looper until done holds (null: for timeoutMs), a bounded number of tasks at a time: for screens with a never-ending
     * animation, where each frame asks for the next and an idle looper is never reached.
     */
    static void pump(java.util.function.BooleanSupplier done, long timeoutMs) {
        org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (done == null || !done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (done == null) {
                    return;
                }
                throw new AssertionError("timed out waiting");
            }
            for (int i = 0; i < 50 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A finger's tap on v: the touch reaches the nearest clickable view holding it. */
    static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * What a new process would have (tests share one class loader): Dexter bound to this run's application, and no
     * speech manager left over whose float view sits in an earlier run's window manager.
     */
    static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{com.karumi.dexter.Dexter.class, vlor.net.airing.comp.manager.AsrManager.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.karumi.dexter.Dexter.initialize(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Another person's phone: a request to the server under that user's token (body JSON or null); the reply's data. */
    static com.fasterxml.jackson.databind.JsonNode call(String token, String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    vlor.net.airing.TestServer.get().baseUrl() + path).openConnection();
            c.setRequestProperty("x-access-token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.getOutputStream().write(json.getBytes("UTF-8"));
            }
            return new com.fasterxml.jackson.databind.ObjectMapper().readTree(c.getInputStream()).get("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Home as Splash opens it, with the overlay, microphone and contacts allowed. */
    static vlor.net.airing.view.main.activity.HomeActivity home() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_CONTACTS);
        return Robolectric.buildActivity(vlor.net.airing.view.main.activity.HomeActivity.class,
                vlor.net.airing.view.main.navigation.HomeIntents.buildHomeIntent(app)).setup().get();
    }

    /** Runs the display for ms: the clock moves on frame by frame and each frame is drawn (animations that scroll on draw move). */
    static void frames(Activity a, long ms) {
        View decor = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Long-presses the timeline appbar's left image (the menu row) and returns the shown view with that id. */
    static View menu(vlor.net.airing.view.main.activity.HomeActivity home, int id) {
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        ((vlor.net.airing.widget.custom.Appbar) list.findViewById(vlor.net.airing.R.id.appbar)).getLeftImageView().performLongClick();
        vlor.net.airing.TestServer.settle(300);
        View v = find(list, id);
        if (v == null) {
            throw new AssertionError("menu row not shown");
        }
        return v;
    }

    static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown TextView whose text contains part, or null. */
    static TextView text(View root, String part) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = text(((ViewGroup) root).getChildAt(i), part);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static TextView text(Activity a, String part) {
        return text(a.getWindow().getDecorView(), part);
    }
}
