/*
 * Drives ResultCallback through real ApiCall requests, to the test server and to a closed port,
 * and checks what reaches onData and which toast appears. Got stores whatever onData gets, and run
 * enqueues a call, then waits until data arrives or a new toast shows. The return value of run is
 * the toast text, so a null result means the call succeeded without a toast.
 */
package vlor.net.airing.data;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import net.elvinia.app.library.ClosedPort;
import net.elvinia.app.library.http.ApiCall;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.WebInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ResultCallback against the replacement server: data on, the server's message on an error code, and no answer. */
@RunWith(AppTestRunner.class)
public class ResultCallbackTest {

    /**
     * Records the value onData receives; data stays null when the callback ends in a toast
     * instead.
     */
    static class Got<T> extends ResultCallback<T> {
        T data;

        @Override
        public void onData(T data) {
            this.data = data;
        }
    }

    /** Runs the call; returns the toast it left (null if none). */
    private static <T> String run(ApiCall<Result<T>> call, Got<T> got) {
        // Counting toasts before the call keeps a toast from an earlier run from being taken as
        // this call's.
        int toasts = ShadowToast.shownToastCount();
        call.enqueue(got);
        // Waits up to 10 seconds for either data or a new toast, whichever comes first.
        TestServer.waitFor(() -> got.data != null || ShadowToast.shownToastCount() > toasts, 10000);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void dataGoesOnAndAServerErrorCodeShowsTheServersMessage() throws IOException {
        UserApi api = ServiceFactory.create(UserApi.class);
        Got<WebInfo> page = new Got<>();
        assertNull(run(api.getProtocol(), page));
        assertNotNull(page.data.url);

        String mobile = "13800000088";
        String token = api.sendVerificationCode(mobile, "test", "device", "").execute().body().data;
        // Picks a code that is certain to differ from the one the server issued for this number.
        String wrong = "000000".equals(TestServer.get().lastCode(mobile)) ? "111111" : "000000";
        Got<Object> check = new Got<>();
        // The raw cast lets Got<Object> accept the call whatever its declared result type is.
        assertEquals("验证码错误", run((ApiCall) api.checkVerificationCode(token, wrong), check));
        assertNull(check.data);
    }

    @Test
    public void noAnswerShowsRequestFailedOrNoNetwork() throws IOException {
        Got<WebInfo> got = new Got<>();
        // A closed port gives no answer, which shows the generic request-failed toast.
        assertEquals("请求失败，请稍后再试", run(ClosedPort.service(UserApi.class).getProtocol(), got));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same failure shows the no-network message instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("网络不可用，请检查网络设置", run(ClosedPort.service(UserApi.class).getProtocol(), got));
        assertNull(got.data);
    }
}
