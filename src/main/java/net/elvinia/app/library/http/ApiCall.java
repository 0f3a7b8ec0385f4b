/*
 * Wraps a Retrofit call so its outcome reaches a ResponseCallback and, before that, the refresh
 * listener that ends a loading dialog. enqueue gives Retrofit a Callback whose two branches each
 * post a Runnable to the callback executor. Each Runnable calls finished first, then routes the
 * result: a 2xx body to onSuccess, a non-2xx response to onError with its HTTP code, and a failure
 * to onError with -100. execute runs synchronously and calls finished even when it throws. The
 * listener is read only when the request ends, so a listener set after that is never told.
 */
package net.elvinia.app.library.http;

import java.io.IOException;

import net.elvinia.app.library.callback.Refreshable;
import net.elvinia.app.library.callback.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * What every service method returns: a Retrofit call whose asynchronous result goes to a
 * ResponseCallback, and a Refreshable that reports the end of the request (the loading dialog).
 */
public class ApiCall<T> implements Refreshable {

    private final Call<T> call;
    private final java.util.concurrent.Executor callbackExecutor;
    private OnRefreshListener refreshListener;

    public ApiCall(Call<T> call, java.util.concurrent.Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    public void enqueue(final ResponseCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> c, final Response<T> response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        finished();
                        // finished runs before this check, so the loading dialog ends even when no
                        // callback was given.
                        if (callback == null) return;
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body());
                        } else {
                            // A non-2xx status such as 404 becomes onError(404, HttpException),
                            // and the body is not passed on.
                            callback.onError(response.code(), new HttpException(response));
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> c, final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        finished();
                        // A cancelled call still ends the loading dialog but reports no error; any
                        // other failure reports -100.
                        if (callback != null && !c.isCanceled()) callback.onError(-100, t);
                    }
                });
            }
        });
    }

    /** Results go through Retrofit's callback executor (the main thread on Android) when it has one. */
    private void post(Runnable r) {
        // Without an executor the Runnable runs on the thread that delivered Retrofit's callback.
        if (callbackExecutor != null) {
            callbackExecutor.execute(r);
        } else {
            r.run();
        }
    }

    public Response<T> execute() throws IOException {
        try {
            return call.execute();
        } finally {
            // finally makes the listener fire both on a returned response and on an IOException.
            finished();
        }
    }

    public void cancel() {
        call.cancel();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private void finished() {
        if (refreshListener != null) refreshListener.onRefresh();
    }
}
