/*
 * Drives the map place picker reached from compose under Robolectric. setUp logs in, grants the
 * location and storage permissions, feeds the location manager a GPS fix near Tiananmen and builds
 * a new-message compose screen. Most tests tap the keyboard's location icon. Ui.open then builds
 * the map screen from the intent compose started, and the tests wait until the map's confirm label
 * appears before reading its places list. Results travel back through Ui.back, which needs the
 * IntentForResult that open stored, so each test keeps it in a one-slot array. Other paths covered
 * are the search screen with its history, the place popup, a fix with no places near it, and
 * refused location permission.
 */
package vlor.net.airing.message;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import android.content.pm.PackageManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.util.Collections;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.message.activity.MsgLocSearchActivity;
import vlor.net.airing.view.message.activity.MsgLocationActivity;
import vlor.net.airing.widget.keyboard.MsgEditKeyBoard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vlor.net.airing.message.Ui.*;

/** A place picked on the map (from the location fix, a drag, a search) for compose and its place popup. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocationTest {
    /**
     * The test application, used for the location service, permission and popup shadows, and the
     * activities built outside compose.
     */
    private Application app;
    /**
     * Built fresh by every setUp, after the fix is in place; each test starts its flow from this
     * screen.
     */
    private MsgEditActivity compose;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestLogin.login("13800000001");
        // The permissions are granted before any screen is built, so the location flow starts
        // without a prompt; the permission test later denies the two location ones again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Time and elapsed-realtime come from the current clocks, so the fix carries the age of
        // one just taken.
        Location fix = new Location(LocationManager.GPS_PROVIDER);     // the phone stands by Tiananmen
        fix.setLatitude(39.9150);
        fix.setLongitude(116.4040);
        fix.setAccuracy(30);
        fix.setBearing(270);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, so the fix arrives on a
        // provider that reads as on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // setup() runs the activity through create, start and resume, so compose's views exist
        // when the tests tap them.
        compose = Robolectric.buildActivity(MsgEditActivity.class, MsgEditIntents.buildNewMessageIntent(app)).setup().get();
    }

    private static RecyclerView places(MsgLocationActivity a) {
        return a.findViewById(R.id.recyclerView_message_address);
    }

    /**
     * The row call with an empty string is made only for its side effects: it idles the main
     * looper and lays the list out so its children exist. The first child's title is then read, so
     * the list needs at least one row.
     */
    private static String first(RecyclerView list) {
        row(list, R.id.tv_message_address_title, "");
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_address_title)).getText().toString();
    }

    /**
     * open asserts that request code 201 started MsgLocationActivity and puts that request in
     * started[0] for a later back. The wait of up to 3000 ms on the confirm label marks the map as
     * ready.
     */
    private MsgLocationActivity openMap(IntentForResult[] started) {
        tap(((MsgEditKeyBoard) compose.findViewById(R.id.msg_edit_keyboard)).getToolbar().findViewById(R.id.img_location));
        MsgLocationActivity map = open(compose, MsgLocationActivity.class, 201, started);
        // contentEquals is used because getText returns a CharSequence, which need not be a
        // String.
        TestServer.waitFor(() -> "确定".contentEquals(appbar(map).getRightTextView().getText()), 3000);
        return map;
    }

    @Test
    public void pickNearbyPlaceFromTheFixForCompose() {
        IntentForResult[] s = new IntentForResult[1];
        MsgLocationActivity map = openMap(s);
        assertEquals("天安门", first(places(map)));                 // nearest place to the fix first
        // Opening the map stores the fix in the session: the saved latitude matches the 39.9150
        // set in setUp.
        LocationInfo saved = UserSession.getLocationInfo();
        assertEquals(39.9150, saved.latitude, 1e-6);
        assertEquals(View.GONE, map.findViewById(R.id.rLayout_bar).getVisibility());

        // The tap goes to the row's lLayout_message_address container, the clickable part, not to
        // the title text.
        tap(row(places(map), R.id.tv_message_address_title, "故宫博物院").findViewById(R.id.lLayout_message_address));
        confirm(map);
        // back asserts RESULT_OK, parcels the map's result intent and hands it to compose with the
        // original request.
        Intent result = back(compose, s[0], map);
        LocationInfo picked = (LocationInfo) result.getSerializableExtra("EXTRA_LOCATION_INFO");
        assertEquals("故宫博物院", picked.label);
        // The result carries the chosen place's own coordinates (39.924091), not the fix's
        // 39.9150.
        assertEquals(39.924091, picked.latitude, 1e-6);
        assertTrue(((TextView) compose.findViewById(R.id.text_location)).getText().toString().contains("故宫博物院"));
    }

    @Test
    public void dragTheMapAndRelocate() {
        // A throwaway array, because this test never hands a result back.
        MsgLocationActivity map = openMap(new IntentForResult[1]);
        MapView view = map.findViewById(R.id.bmap_message);
        long t = SystemClock.uptimeMillis();
        // The gesture runs along the map's vertical middle, so only x changes.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        // The moves run at x = 800, 700, …, 200, which is seven events after the down at 900, a
        // net drag of 700 px.
        for (int x = 800; x >= 200; x -= 100)                        // the finger drags the map to the left (east)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
        // After the drag the list reloads around the new map centre, and its first row changes.
        TestServer.waitFor(() -> "东方广场".equals(first(places(map))), 3000);

        tap(map.findViewById(R.id.bmap_local));                       // back to where the phone is
        TestServer.waitFor(() -> "天安门".equals(first(places(map))), 3000);
    }

    @Test
    public void searchPlaceKeepsHistoryAndLoadsMore() {
        IntentForResult[] s = new IntentForResult[1], s2 = new IntentForResult[1];
        MsgLocationActivity map = openMap(s);
        tap(map.findViewById(R.id.bmap_search));
        // Search is started for a result with request code 1000, and the city taken from the fix
        // travels as EXTRA_CITY.
        IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals("北京市", started.intent.getStringExtra("EXTRA_CITY"));
        // The controller is kept so that the search screen can be destroyed and then built again
        // to check its stored history.
        ActivityController<MsgLocSearchActivity> c = Robolectric.buildActivity(MsgLocSearchActivity.class, parcel(started.intent)).setup();
        MsgLocSearchActivity search = c.get();
        EditText key = search.findViewById(R.id.ev_msg_map_key);
        key.setText("北京");                                          // 16 places: a page of 15, then one more
        tap(search.findViewById(R.id.tv_msg_map_right));
        RecyclerView found = search.findViewById(R.id.recyclerView_message_address);
        // The key is submitted with the right-hand button, and the test waits up to 3000 ms for
        // 中关村广场 to appear among the results.
        TestServer.waitFor(() -> row(found, R.id.tv_message_address_title, "中关村广场") != null, 3000);

        key.setText("公园");
        tap(search.findViewById(R.id.tv_msg_map_right));
        TestServer.waitFor(() -> row(found, R.id.tv_message_address_title, "北海公园") != null, 3000);
        assertNull(row(found, R.id.tv_message_address_title, "深圳湾公园"));   // only places in the city
        tap(row(found, R.id.tv_message_address_title, "北海公园").findViewById(R.id.lLayout_message_address));
        // The search screen is destroyed first, as when it finishes. Its result code and parcelled
        // result intent are then delivered to the map under the original request.
        c.destroy();
        shadowOf(map).receiveResult(started.intent, shadowOf(search).getResultCode(), parcel(shadowOf(search).getResultIntent()));
        // The map's text field shows the keyword that was searched, not the place picked.
        assertEquals("公园", ((TextView) map.findViewById(R.id.text_map)).getText().toString());
        TestServer.waitFor(() -> "北海公园".equals(first(places(map))), 3000);
        confirm(map);
        assertEquals("北海公园", ((LocationInfo) back(compose, s[0], map).getSerializableExtra("EXTRA_LOCATION_INFO")).label);

        // the searches are kept as history; a deleted entry stays deleted
        Intent again = parcel(started.intent);
        // A fresh parcel of the same intent builds a new search screen; the history list must show
        // both earlier keywords.
        c = Robolectric.buildActivity(MsgLocSearchActivity.class, again).setup();
        RecyclerView history = c.get().findViewById(R.id.recycler_view_history);
        assertNotNull(row(history, R.id.text_history, "公园"));
        assertNotNull(row(history, R.id.text_history, "北京"));
        tap(row(history, R.id.text_history, "公园").findViewById(R.id.img_delete));
        tap(row(history, R.id.text_history, "北京").findViewById(R.id.img_delete));
        // Destroying and rebuilding the screen shows that the deletions are stored and not only
        // removed from the view.
        c.destroy();
        c = Robolectric.buildActivity(MsgLocSearchActivity.class, parcel(started.intent)).setup();
        assertNull(row(c.get().findViewById(R.id.recycler_view_history), R.id.text_history, "北京"));
    }

    @Test
    public void placePopupGetsThePickThroughEventBus() {
        // The popup is asked with a single place. The shadow gives the latest popup, whose content
        // view is kept to read its text later.
        compose.showLocationChoices(Collections.singletonList("天安门"));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View root = popup.getContentView();
        tap(root.findViewById(R.id.group_map_location));
        // The popup starts the map with a plain start, not one for a result, so it is fetched with
        // getNextStartedActivity and no result is handed back.
        Intent started = shadowOf(compose).getNextStartedActivity();
        MsgLocationActivity map = Robolectric.buildActivity(MsgLocationActivity.class, parcel(started)).setup().get();
        TestServer.waitFor(() -> "确定".contentEquals(appbar(map).getRightTextView().getText()), 3000);
        assertEquals("天安门", ((TextView) map.findViewById(R.id.text_map)).getText().toString());
        confirm(map);
        assertTrue(map.isFinishing());
        // Compose receives no result intent here, yet after the map finishes the popup's text
        // reads the place twice, in the form label（label）.
        assertEquals("天安门（天安门）", ((TextView) root.findViewById(R.id.text_map_location)).getText().toString());
    }

    @Test
    public void noPlaceNearTheFixAllowsNoConfirm() {
        Location far = new Location(LocationManager.GPS_PROVIDER);      // in the desert, no place within 50 km
        far.setLatitude(42.0);
        far.setLongitude(101.0);
        // The time is set one second past setUp's fix, so this fix is the newer one.
        far.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
        tap(((MsgEditKeyBoard) compose.findViewById(R.id.msg_edit_keyboard)).getToolbar().findViewById(R.id.img_location));
        // null, because in this test the map never returns a result to compose.
        MsgLocationActivity map = open(compose, MsgLocationActivity.class, 201, null);
        TestServer.waitFor(() -> "检索不到附近位置".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(0, places(map).getAdapter().getItemCount());
        // With zero places, confirming leaves the map open.
        confirm(map);
        assertFalse(map.isFinishing());
    }

    @Test
    public void withoutLocationPermissionTheAlertClosesTheMap() throws Exception {
        // Dexter's static instance field is cleared by reflection so that initialize binds a new
        // instance to this test's application.
        java.lang.reflect.Field f = Dexter.class.getDeclaredField("instance");   // a new process: Dexter bound to this app
        f.setAccessible(true);
        f.set(null, null);
        Dexter.initialize(app);
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The location permissions granted in setUp are denied again before the map opens.
        shadowOf(app).denyPermissions(perms);
        tap(((MsgEditKeyBoard) compose.findViewById(R.id.msg_edit_keyboard)).getToolbar().findViewById(R.id.img_location));
        MsgLocationActivity map = open(compose, MsgLocationActivity.class, 201, null);
        // Dexter asks for permissions through its own activity, which is started from the
        // application context.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dialog = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        TestServer.settle(100);
        // The last request made by the DexterActivity supplies the request code and the permission
        // list that the answer must echo.
        ShadowActivity.PermissionsRequest req = shadowOf(dialog).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        // Only the two location permissions are denied; any other permission in the request is
        // answered as granted.
        for (int i = 0; i < results.length; i++)                       // the user refuses location
            results[i] = java.util.Arrays.asList(perms).contains(req.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        dialog.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        TestServer.settle(100);
        // Refusing location leads to a showing dialog, whose confirm-labelled view is found by its
        // text.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The text view may not be clickable itself; the loop below climbs the parents to the
        // first clickable one.
        View ok = findText(alert.getWindow().getDecorView(), "确定");
        while (!ok.isClickable() && ok.getParent() instanceof View) ok = (View) ok.getParent();
        ok.performClick();
        assertTrue(map.isFinishing());
    }

    /**
     * A depth-first, pre-order search that returns the first TextView whose text equals s, or null
     * when none matches.
     */
    private static View findText(View root, String s) {
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = findText(((android.view.ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        return null;
    }
}
