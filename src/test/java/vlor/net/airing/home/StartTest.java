/*
 * Covers the app's start. Splash waits on first run for its panel to be dismissed and forwards to
 * Home on its own on later runs within the same test. On start, Home asks for permissions through
 * Dexter, loads the phone's contacts into ContactsManager and stores the server's default settings
 * in prefs. About 2 s after start it checks for an update and shows a dialog with the new
 * version's notes. The last test opens the drawer from the appbar menu and checks that Back first
 * closes the drawer, then asks for a second press, then exits.
 */
package vlor.net.airing.home;

import vlor.net.airing.PhoneContactsProvider;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.karumi.dexter.DexterActivity;

import net.elvinia.app.library.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.AppSettingInfo;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Splash to Home, and Home's start (permission, contacts, start-up tasks, update check, drawer, back). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
    /**
     * The single application of this Robolectric run. Permissions, overlay rights and started
     * intents are set or read on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    @Test
    public void splashFirstRunPanelThenLaterRunsStraightToHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On first run nothing starts on its own, even after 2.1 s of looper time; only the
        // panel's button moves on to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.text_iknow).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The second launch in the same test sees what the first one stored, so the panel is
        // skipped.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(again).getNextStartedActivity());
        // Together with the 1900 ms check above, this places the automatic forward to Home between
        // 1.9 s and 2.1 s after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(again.findViewById(R.id.text_iknow));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAsksAudioLoadsContactsRunsStartupChecksUpdate() throws Exception {
        // the overlay page Home sends to for the voice float view lists only apps that ask for the right
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
        ShadowSettings.setCanDrawOverlays(true);
        // The number is stored formatted. The check below expects 13800000009, so the +86 prefix,
        // the spaces and the dashes are removed on loading.
        PhoneContactsProvider.phoneContacts(new String[]{"张三", "+86 138-0000-0009"});
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Dexter's permission screen is started through the application, so it is recorded on the
        // application's shadow and not on Home's.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        // the system's part: the user grants the microphone (and, asked next, the contacts)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(DexterActivity.class, ask).setup();
        TestServer.waitFor(() -> Ui.text(home, "欢迎使用") != null, 5000);
        TestServer.waitFor(() -> !ContactsManager.getInstance().getAllContacts().isEmpty(), 5000);
        assertEquals("13800000009", ContactsManager.getInstance().getAllContacts().get(0).mobile);
        // Start-up work stores the default settings in prefs under `app_default_setting`; the wait
        // ends once they can be read back.
        TestServer.waitFor(() -> PrefsUtil.getObject("app_default_setting", AppSettingInfo.class) != null, 5000);
        // update check 2 s after the start: the server has a newer version
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新增节日页面") != null, 5000);
    }

    @Test
    public void drawerOpensFastModeAndDoubleBackExits() {
        // Overlay and permissions are granted before Home is built; this test never builds a
        // permission screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        TestServer.settle(500);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Ui.menu long-presses the appbar's left image to show the menu row, and clicking
        // `group_menu3` opens the left drawer.
        Ui.menu(home, R.id.group_menu3).performClick();
        // Draws 600 ms of 16 ms frames so the drawer's slide animation finishes before its state
        // is read.
        Ui.frames(home, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Back closes an open drawer first, without starting the exit sequence.
        home.onBackPressed();
        Ui.frames(home, 600);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer closed, the first Back only shows the hint toast; the immediate second
        // press finishes Home.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
