package vlor.net.airing.plan;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.lib.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.widget.custom.Appbar;

import static org.robolectric.Shadows.shadowOf;

/** The user's steps on the arrangement editor (act_revise), shared by the create, revise and message screens. */
final class Editor {
    private Editor() {
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_revise_title)).setText(text);
    }

    /** Opens the time picker and confirms the time it shows (the screen's day, at the current time of day). */
    static void pickShownTime(Activity a) {
        pickTime(a, 0);
    }

    /** Opens the time picker, turns its day wheel by the given days and confirms; returns the turn made. */
    static int pickTime(Activity a, int days) {
        tap(a.findViewById(R.id.rLayout_revise_time));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView day = pop.getContentView().findViewById(R.id.day);
        if (day.getCurrentItem() + days < 0) days = 2; // first of the month: turn forward instead
        day.setCurrentItem(day.getCurrentItem() + days);
        tap(pop.getContentView().findViewById(R.id.group_confirm));
        return days;
    }

    /** Opens the advance-notice picker (hours and minutes), turns its minute wheel to the given minutes and confirms. */
    static void pickNotice(Activity a, int minutes) {
        tap(a.findViewById(R.id.rLayout_revise_notify));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.min)).setCurrentItem(minutes);
        tap(pop.findViewById(R.id.text_confirm));
    }

    /** Records from the microphone for the given time; the recorder's file is what the device's microphone writes. */
    static void record(Activity a, Duration length) throws Exception {
        tap(a.findViewById(R.id.iv_revise_voice_audio));
        idle(Duration.ofMillis(600)); // start cue, then the recorder starts
        MediaRecorder recorder = AudioManager2.create(RuntimeEnvironment.getApplication()).getRecorder();
        File out = new File(shadowOf(recorder).getOutputPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), "#!AMR\n0123456789".getBytes("ISO-8859-1"));
        TestServer.settle(length.toMillis()); // the recorder's length is wall-clock time
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(pop.getContentView().findViewById(R.id.text_finish));
    }

    static void save(Activity a) {
        tap(((Appbar) a.findViewById(R.id.appbar)).getRightTextView());
    }

    /** A tap, then the main thread runs what it posted (ButterKnife takes one tap per frame). */
    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
