/*
 * Checks what the application's onCreate has set up once the runner has created it: the static
 * context, Fresco, Countly and a broadcast with the daemon action. It also checks the server base
 * URL, which must equal the address of the replacement server that AppTestRunner started.
 */
package vlor.net.airing;

import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ly.count.android.sdk.Countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AIRingAppTest {
    @Test
    public void onCreateStartsTheAppsParts() {
        AIRingApp app = (AIRingApp) RuntimeEnvironment.getApplication();
        assertSame(app, AIRingApp.getContext());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(Countly.sharedInstance().isInitialized());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast is matched by action only, so its extras and its place among other sent
        // intents do not matter.
        assertTrue(sent.stream().anyMatch(i -> "vlor.net.airing.ACTION_AIRING_DAEMON".equals(i.getAction())));
        assertEquals(TestServer.get().baseUrl(), AppPaths.BASE_URL);
    }
}
