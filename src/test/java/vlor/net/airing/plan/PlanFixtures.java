/*
 * Sets up and reads test state outside the UI, and finds views by their text. The createOnServer
 * overloads fill in defaults (type ARRANGE, then source NEW) and end in the five-argument form,
 * which posts through ArrangeApi. onServer reads an arrangement back by its text. openPlanFromHome
 * goes from HomeActivity to the PlanActivity its appbar icon starts. Every call uses execute(), so
 * it blocks and returns what the server held at that moment. find does an exact-text depth-first
 * search, which clickInDialog reuses on the latest dialog.
 */
package vlor.net.airing.plan;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.widget.custom.Appbar;

import static org.robolectric.Shadows.shadowOf;

/** Arrangements made and read on the server as another of the user's devices would, through the app's own ArrangeApi. */
final class PlanFixtures {
    private PlanFixtures() {
    }

    static ArrangeInfo createOnServer(String text, long remindedAt, String recurrenceMode) throws Exception {
        return createOnServer(text, remindedAt, recurrenceMode, "ARRANGE");
    }

    static ArrangeInfo createOnServer(String text, long remindedAt, String recurrenceMode, String typeMode) throws Exception {
        return createOnServer(text, remindedAt, recurrenceMode, typeMode, "NEW");
    }

    static ArrangeInfo createOnServer(String text, long remindedAt, String recurrenceMode, String typeMode, String source) throws Exception {
        // A null id lets the server assign one. The returned copy carries it.
        ArrangeInfo a = new ArrangeInfo(null, text, source, recurrenceMode, typeMode);
        a.reminded_at = remindedAt;
        // Each arrangement made here starts in RING mode with both timestamps set to now.
        a.reminded_mode = "RING";
        a.created_ts = a.updated_ts = System.currentTimeMillis();
        // Only recurring modes get a Recurrence. It starts on the reminder's day: remindedAt in
        // seconds is multiplied by 1000 for getDayStartMillis, then divided by 1000 again. For
        // example, day + 7 * 3600 gives day.
        if (!"NO".equals(recurrenceMode)) {
            a.recurrence = new Recurrence();
            a.recurrence.start_at = DateUtils.getDayStartMillis(remindedAt * 1000) / 1000;
        }
        return ServiceFactory.create(ArrangeApi.class).createArrangement(a).execute().body().data;
    }

    /** The server's copy of the user's arrangement with this text (any status). */
    static ArrangeInfo onServer(String text) throws Exception {
        // Only the first 50 arrangements by update are searched, whatever their status, deleted
        // included.
        List<ArrangeInfo> all = ServiceFactory.create(ArrangeApi.class).getArrangementsByUpdate(0, 50).execute().body().data;
        ArrangeInfo found = null;
        // Later matches overwrite earlier ones, so with duplicate texts the last one in the list
        // is returned. With no match the result is null.
        for (ArrangeInfo a : all) {
            if (text.equals(a.text)) found = a;
        }
        return found;
    }

    /** Home as the splash screen opens it (voice allowed), then its appbar's plan icon: the day plan it starts. */
    static PlanActivity openPlanFromHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The audio and overlay permissions are set before Home is built, so its setup already
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntents.buildHomeIntent(app)).setup().get();
        // After a 1000 ms settle, the message-list fragment's view must exist. It is looked up by
        // its tag.
        TestServer.settle(1000);
        View msgList = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        ((Appbar) msgList.findViewById(R.id.appbar)).getRightImageView().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The plan screen is built from the intent the icon click started, then settled for 300 ms
        // before it is returned.
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        TestServer.settle(300);
        return plan;
    }

    /** Clicks the view showing this text in the latest dialog (action sheets and alerts). */
    static void clickInDialog(String text) {
        // Only the most recent dialog is searched; earlier dialogs are ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no '" + text + "' in the dialog");
        v.performClick();
    }

    static View find(View root, String text) {
        // Matches the whole text exactly. Children are visited in order, so the first match in
        // depth-first order wins, and null means there is no such view.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
