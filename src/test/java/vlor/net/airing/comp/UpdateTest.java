/*
 * Robolectric tests of Home's version check. Opening HomeActivity for a logged-in user leads to an
 * update dialog; tapping its update button downloads the package from the test server and starts
 * an ACTION_VIEW install intent. A version below the server's forced line gets a dialog that
 * cannot be put off. The dialog is found through ShadowDialog and is read and clicked by walking
 * its view tree with texts and click.
 */
package vlor.net.airing.comp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home checks the server for a newer version, prompts, downloads it and hands it to the package installer. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpdateTest {
    @Before
    public void start() {
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class);
        // Only audio recording is granted and overlays are reported as allowed; logging in here
        // means Home opens for a signed-in user in every test.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        TestLogin.login("13800000301");
    }

    /** Home opens; its update check is made 2 s later and the prompt comes when the server answers. */
    private static Dialog openHomeAndWaitForPrompt() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Device.app(), HomeActivity.class)).setup();
        // 2100 ms passes the 2 s delay with 100 ms to spare, so the delayed check has been sent
        // before the wait for the server's answer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Polls until the latest dialog is showing and its views include the new-version title, so
        // an earlier dialog does not satisfy it.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本"), 5000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first walk collecting the text of each TextView; buttons are TextViews, so their
     * labels are included.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Clicks every TextView in the tree whose text matches exactly, not only the first one.
     */
    private static void click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Dialog prompt = openHomeAndWaitForPrompt();
        View content = prompt.getWindow().getDecorView();
        // The release notes must appear as one view holding the full text, newline included.
        assertTrue(texts(content).contains("1. 新增节日页面\n2. 修复已知问题"));
        // The put-off button shows the update is optional here; the forced test expects it to be
        // absent.
        assertTrue(texts(content).contains("以后再说"));

        click(content, "立即更新");
        TestServer.waitFor(() -> {
            // peek does not consume the intent, so getNextStartedActivity below still returns the
            // one matched here.
            Intent i = shadowOf(Device.app()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }, 5000);
        Intent install = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is exposed through the app's FileProvider authority, and the intent grants
        // read access to its URI.
        assertEquals("vlor.net.airing.updatefileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the installer reads the downloaded package through the app's provider
        try (InputStream in = Device.app().getContentResolver().openInputStream(install.getData())) {
            assertEquals("placeholder apk of the replacement server", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void tooOldVersionMustUpdate() {
        // the installed version is below the server's forced-update line
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName()).versionCode = 0;
        Dialog prompt = openHomeAndWaitForPrompt();
        assertFalse(texts(prompt.getWindow().getDecorView()).contains("以后再说"));
        // The back key must not dismiss a forced prompt, so the dialog is still showing
        // afterwards.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
    }
}
