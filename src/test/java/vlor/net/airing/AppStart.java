package vlor.net.airing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.util.TimeZone;

/**
 * The start command (README): runs the app under Robolectric from AIRingApp and SplashActivity (StartRun) against
 * the replacement server, writing a PNG of each screen it shows to target/screens/.
 */
public class AppStart {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the app keys its days in China time
        Result r = JUnitCore.runClasses(StartRun.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "app run finished; screens in target/screens/" : "app run failed");
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric leaves a non-daemon main thread behind
    }
}
