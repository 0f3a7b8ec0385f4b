package vlor.net.airing.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import vlor.net.airing.R;
import vlor.net.airing.widget.custom.Appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Taps and look-ups on the screens, as a user's finger and eye would do them. */
final class Ui {
    private Ui() {
    }

    /** The shown row of the list whose text view (id) reads text, or null. */
    static View row(RecyclerView list, int id, String text) {
        ShadowLooper.idleMainLooper();
        // a tall enough list, so that every row is laid out (as if the user had scrolled to it)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView tv = child.findViewById(id);
            if (tv != null && tv.isShown() && text.equals(tv.getText().toString())) return child;
        }
        return null;
    }

    static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Appbar appbar(Activity a) {
        return a.findViewById(R.id.appbar);
    }

    static void confirm(Activity a) {
        tap(appbar(a).getRightTextView());
    }

    /** The screen the activity started for a result, with the given request code, built as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type, int requestCode, ShadowActivity.IntentForResult[] out) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        if (out != null) out[0] = started;
        return Robolectric.buildActivity(type, parcel(started.intent)).setup().get();
    }

    /** A copy of the intent as it crosses to another activity on a device (its extras written to a parcel and read back). */
    static Intent parcel(Intent intent) {
        if (intent == null) return null;
        android.os.Parcel p = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(Ui.class.getClassLoader());
            return copy;
        } finally {
            p.recycle();
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static Intent back(Activity from, ShadowActivity.IntentForResult started, Activity to) {
        ShadowActivity s = shadowOf(to);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        Intent data = parcel(s.getResultIntent());
        shadowOf(from).receiveResult(started.intent, s.getResultCode(), data);
        ShadowLooper.idleMainLooper();
        return data;
    }
}
