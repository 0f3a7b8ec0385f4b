package vlor.net.airing.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Finding what a screen shows, and building the screen an activity started (as the system would). */
final class AccUi {
    private AccUi() {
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

    static TextView button(View root, String label) {
        if (root instanceof TextView && root.hasOnClickListeners() && ((TextView) root).getText().toString().equals(label)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = button(((ViewGroup) root).getChildAt(i), label);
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

    /** Taps the button of the dialog (alert or action sheet) on top that reads label. */
    static void dialogButton(String label) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView b = d == null || !d.isShowing() ? null : button(d.getWindow().getDecorView(), label);
        if (b == null) {
            throw new AssertionError("no dialog button " + label);
        }
        tap(b);
    }

    /** A tap, then the frame ends (Butter Knife's listeners take one click per frame). */
    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the finished {@code to}'s result back to {@code from}, which started it for a result. */
    static void result(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The activity that {@code from} started last, built from its intent and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, got " + i);
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }
}
