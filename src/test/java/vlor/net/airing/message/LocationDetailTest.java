/*
 * Checks the place shown in a message, opened from Home's timeline. A friend posts three messages:
 * one with a full place and coordinates, one with only a name that is found on lookup, and one
 * with a name that is not found. Each is opened by tapping its label, and the detail screen's
 * title, address, lookup notice and map centre are checked. The back image and the not-found
 * dialog's button must each finish the screen. `send` posts straight to the server, and the
 * private `text` matches whole labels exactly, unlike Ui.text's containment.
 */
package vlor.net.airing.message;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.message.activity.MsgLocDetailActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A message's place opened from the timeline on the map. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocationDetailTest {
    /** Another person's phone sends me a message through the server. */
    private static void send(String token, String text, String location) {
        // The body is built by concatenation. `text` goes in unescaped and `location` goes in raw,
        // so it must already be a JSON object. The recipient is fixed.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    TestServer.get().baseUrl() + "i/messages/create").openConnection();
            c.setRequestProperty("x-access-token", token);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(("{\"text\":\"" + text + "\",\"to_users\":[{\"mobile\":\"13800000040\"}],\"location\":"
                    + location + "}").getBytes("UTF-8"));
            // Reading the response code completes the request, and it must be 200 for the message
            // to count as sent.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Matches the whole text exactly, depth-first, returning the first shown TextView. A label
     * therefore does not also match longer text that contains it.
     */
    private static TextView text(View root, String s) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(s)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = text(((ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        return null;
    }

    private static MsgLocDetailActivity openFrom(HomeActivity home, String label) {
        TestServer.waitFor(() -> text(home.getWindow().getDecorView(), label) != null, 5000);
        while (shadowOf(home).getNextStartedActivity() != null) ;     // what Home started before (permission screens)
        View v = text(home.getWindow().getDecorView(), label);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();   // the finger's tap reaches the row part
        v.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgLocDetailActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch the started intent, so the detail screen is built from it
        // after it passes through Ui.parcel.
        MsgLocDetailActivity detail = Robolectric.buildActivity(MsgLocDetailActivity.class, Ui.parcel(started)).setup().get();
        TestServer.settle(100);
        return detail;
    }

    /**
     * Reads the current centre and zoom from the detail screen's Baidu map.
     */
    private static MapStatus map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmap_message)).getMap().getMapStatus();
    }

    @Test
    public void viewMessagePlacesOnTheMap() {
        TestLogin.login("13800000040");
        String friend = TestLogin.login("13800000041").access_token;
        send(friend, "在这见", "{\"label\":\"故宫博物院\",\"address\":\"北京市东城区景山前街4号\",\"latitude\":39.924091,\"longitude\":116.403414}");
        send(friend, "去公园", "{\"custom_label\":\"北海公园\"}");
        send(friend, "去哪", "{\"custom_label\":\"没有的地方\"}");
        // Logs back in as the receiver, because the friend's login above was only needed for its
        // token.
        TestLogin.login("13800000040");
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntents.buildHomeIntent(app)).setup().get();

        MsgLocDetailActivity detail = openFrom(home, "故宫博物院");
        assertEquals("故宫博物院", ((TextView) detail.findViewById(R.id.tv_message_address_title)).getText().toString());
        assertEquals("北京市东城区景山前街4号", ((TextView) detail.findViewById(R.id.tv_message_address_content)).getText().toString());
        // With coordinates supplied no lookup happens, so the lookup notice stays hidden and the
        // map centres exactly on them at zoom 16.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_message_address_notify).getVisibility());
        assertEquals(39.924091, map(detail).target.latitude, 1e-6);
        assertEquals(16f, map(detail).zoom, 0);
        detail.findViewById(R.id.left_image).performClick();
        assertTrue(detail.isFinishing());

        detail = openFrom(home, "北海公园");                        // only a name: the place is looked up
        assertEquals("北海公园", ((TextView) detail.findViewById(R.id.tv_message_address_title)).getText().toString());
        // A name-only place is resolved by lookup, so the notice shows and the map centres on the
        // coordinates found.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_message_address_notify).getVisibility());
        assertEquals(39.931510, map(detail).target.latitude, 1e-6);

        detail = openFrom(home, "没有的地方");                      // not found: told so, and the screen closes
        // The screen's most recent dialog reports that the place was not found; pressing its
        // button finishes the detail screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(text(dialog.getWindow().getDecorView(), "没有找到这个地点"));
        text(dialog.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(detail.isFinishing());
    }
}
