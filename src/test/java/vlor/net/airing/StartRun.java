package vlor.net.airing;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** The app as a user starts it: launcher screen, the first-run panel, "I know", Home with its timeline. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRun {
    @Test
    public void run() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + Screens.save(splash, "01-splash"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        System.out.println("screen: " + Screens.save(splash, "02-splash-first-run"));
        splash.findViewById(R.id.text_iknow).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities instead of launching them, so Home has to be
        // built here from the recorded intent.
        Intent home = shadowOf(splash).getNextStartedActivity();
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // settle pumps the main looper in real time, so replies from the replacement server reach
        // Home before the capture.
        TestServer.settle(3000);
        System.out.println("screen: " + Screens.save(homeActivity, "03-home"));
    }
}
