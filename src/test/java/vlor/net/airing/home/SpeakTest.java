/*
 * Drives voice input from Home to the compose screen. Holding Home's button opens the voice
 * screen, where releasing without speech shows an error and brings back the microphone. Holding
 * the microphone, speaking and releasing then opens compose with the parsed result. Gestures are
 * sent as hand-built MotionEvents. Ui.pump runs the main looper in bounded steps because the voice
 * screen keeps animating and the looper never goes idle.
 */
package vlor.net.airing.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.activity.MsgVoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Hold the home button, speak, let go: the spoken text, analysed, opens the compose screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SpeakTest {
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    /**
     * Every event lands on the same pixel (500, 1700), inside a 1080×1920 px screen at 360×640 dp
     * and xxhdpi. Down and time are both now, and only the action differs.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 500, 1700, 0);
    }

    @Test
    public void holdHomeSpeakReleaseOpensCompose() {
        TestLogin.login("13800000050");
        HomeActivity home = Ui.home();
        TestServer.settle(500);
        // the finger goes down on the home button and stays: a long press
        home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        home.findViewById(R.id.group_home).performLongClick();
        Intent voice = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgVoiceActivity.class.getName(), voice.getComponent().getClassName());
        // Robolectric does not launch a started intent, so the voice screen is built from it by
        // hand and then given window focus.
        Activity voiceScreen = Robolectric.buildActivity(MsgVoiceActivity.class, voice).setup().get();
        voiceScreen.onWindowFocusChanged(true);
        // the finger still on Home moves and lets go with nothing said: the error, and the microphone to try again
        home.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE));
        // With a null condition, pump runs the looper for the full 300 ms of wall time and then
        // returns without failing.
        Ui.pump(null, 300);
        home.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Ui.pump(null, 300);
        assertEquals("没有听清，请再说一次", ((TextView) voiceScreen.findViewById(R.id.text_subject)).getText().toString());
        View mic = voiceScreen.findViewById(R.id.group_voice);
        assertEquals(View.VISIBLE, mic.getVisibility());
        // held on the microphone, the user speaks and lets go
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Ui.pump waits in wall-clock time, which does not move Robolectric's SystemClock, so the
        // hold time has to be advanced explicitly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300)); // past the microphone's 200 ms hold
        Ui.pump(null, 300);
        SpeechRecognizer.speak("下周二上午10点开会");
        Ui.pump(null, 300);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Waits until the voice screen finishes itself after handing its result to the compose
        // screen; this times out after 5 s.
        Ui.pump(voiceScreen::isFinishing, 5000);
        Intent edit = shadowOf(voiceScreen).getNextStartedActivity();
        assertEquals(MsgEditActivity.class.getName(), edit.getComponent().getClassName());
        // The parsed time is in epoch seconds in the system zone. next(MONDAY) is strictly after
        // today, so on a Sunday the expected Tuesday is 2 days away and on a Monday it is 8.
        LexerResultInfo lexer = (LexerResultInfo) edit.getSerializableExtra("EXTRA_LEXER_RESULT_INFO");
        // 下周二: Tuesday of next week
        assertEquals(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusDays(1).atTime(10, 0)
                .atZone(ZoneId.systemDefault()).toEpochSecond(), (long) lexer.time);

        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, edit).setup().get();
        TestServer.settle(300);
        // Once the time phrase is parsed out of the spoken sentence, only the remaining words
        // reach the text field, trimmed.
        assertEquals("开会", ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().toString().trim());
    }
}
