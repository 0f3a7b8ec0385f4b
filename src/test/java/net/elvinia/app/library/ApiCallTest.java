/*
 * Checks that an ApiCall delivers each outcome to a ResponseCallback exactly once, on the main
 * thread, and that its refresh listener also hears the end once. The run helper enqueues a call
 * and pumps the main looper until the callback fires. It then keeps pumping briefly, so a second
 * delivery would be counted. Three calls go through it: a real endpoint on the replacement server,
 * a path that server does not serve, and the same endpoint aimed at a closed port.
 */
package net.elvinia.app.library;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;

import net.elvinia.app.library.callback.ResponseCallback;
import net.elvinia.app.library.http.ApiCall;

import retrofit2.HttpException;
import retrofit2.http.GET;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.WebInfo;
import vlor.net.airing.data.service.ServiceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ApiCall's callback paths against the replacement server: body, HTTP error status, no connection. */
@RunWith(AppTestRunner.class)
public class ApiCallTest {

    /**
     * A route the replacement server has no page for, so the call ends in an HTTP 404.
     */
    interface Missing {
        @GET("o/no-such-page")
        ApiCall<Result<Object>> get();
    }

    /**
     * Records the last outcome, how many callbacks arrived and the thread of the last one, so run
     * can assert on all of them.
     */
    static class Seen extends ResponseCallback {
        Object body;
        int code;
        Throwable error;
        int calls;
        Thread thread;

        @Override
        public void onSuccess(Object obj) {
            body = obj;
            seen();
        }

        @Override
        public void onError(int errCode, Throwable throwable) {
            code = errCode;
            error = throwable;
            seen();
        }

        /**
         * Both callbacks go through here, so calls counts success and error deliveries together.
         */
        private void seen() {
            calls++;
            thread = Thread.currentThread();
        }
    }

    /** Runs the call as the presenters do; the loading dialog's listener must hear its end once. */
    private Seen run(ApiCall<?> call) {
        Seen seen = new Seen();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must still count.
        int[] ended = {0};
        call.setOnRefreshListener(() -> ended[0]++);
        call.enqueue(seen);
        // waitFor idles the main looper between checks, so a callback posted there can run and set
        // calls.
        TestServer.waitFor(() -> seen.calls > 0, 10000);
        // Without this short extra pumping, a duplicate callback or a second listener call
        // arriving just after the first could go unseen by the counts below.
        TestServer.settle(100);
        assertEquals(1, seen.calls);
        assertEquals(1, ended[0]);
        assertSame("results come on the main thread", Looper.getMainLooper().getThread(), seen.thread);
        return seen;
    }

    @Test
    public void successHttpErrorAndNetworkFailureReachTheCallback() throws IOException {
        Seen ok = run(ServiceFactory.create(UserApi.class).getProtocol());
        Result<?> result = (Result<?>) ok.body;
        assertEquals(200, result.code);
        assertNotNull(((WebInfo) result.data).url);

        // ServiceFactory's client reaches the same server, so the only difference from the first
        // call is the unknown path.
        Seen missing = run(ServiceFactory.create(Missing.class).get());
        assertEquals(404, missing.code);
        assertTrue(missing.error instanceof HttpException);

        // A refused connection must reach onError as an IOException carrying code -100, not as an
        // HTTP status.
        Seen down = run(ClosedPort.service(UserApi.class).getProtocol());
        assertEquals(-100, down.code);
        assertTrue(down.error instanceof IOException);
    }
}
