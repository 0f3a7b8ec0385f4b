package vlor.net.airing.fast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.widget.custom.Appbar;

import static org.robolectric.Shadows.shadowOf;

/** Opens Home as the splash screen does, and the timeline's menu row as the user does (long press on the appbar's left image). */
final class FastHome {
    private FastHome() {
    }

    static HomeActivity open() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntents.buildHomeIntent(app)).setup().get();
        TestServer.settle(1500);
        return home;
    }

    /**
     * The device's storage as on a phone: app-specific external dirs lie under the external storage root (the camera's
     * file provider relies on it); each test has new dirs, so the support library's per-process cache of provider
     * roots is emptied as a new process would have it.
     */
    static void deviceStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null)
                .toPath().getParent().getParent().getParent());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A test starts like a new app process: Robolectric gives each test a new Application but keeps static state, so
     * the app's singletons of an earlier test (holding its context, windows and alarm service) and the event bus go.
     */
    static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{AsrManager.class, AlarmScheduler.class, MessageManager.class,
                    ContactsManager.class, ArrangeManager.class, GuideManager.class, EventBus.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Long-presses the appbar's left image and returns the menu row's view with the given id. */
    static View menu(HomeActivity home, int id) {
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        View button = ((Appbar) list.findViewById(R.id.appbar)).getLeftImageView();
        if (!button.isShown() || button.getWidth() == 0) throw new AssertionError("no menu button a finger can press");
        button.performLongClick();
        TestServer.settle(300);
        View v = find(list, id);
        if (v == null) {
            throw new AssertionError("menu row not shown");
        }
        return v;
    }

    /** Plays the display's part for ms: the clock moves a frame at a time and each frame is drawn (which moves slides such as the drawer's). */
    static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bmp));
        }
    }

    /** A tap as on a device: frames pass between taps (butterknife's click debounce re-arms on the main looper). */
    static void tap(View v) {
        ShadowLooper.idleMainLooper();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An intent as another activity receives it on a device: a parceled copy (Robolectric hands over the same objects). */
    static Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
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
}
