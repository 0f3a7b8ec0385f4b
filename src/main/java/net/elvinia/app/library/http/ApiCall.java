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
    private OnRefreshListener refreshListener;

    public ApiCall(Call<T> call) {
        this.call = call;
    }

    public void enqueue(final ResponseCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                finished();
                if (callback == null) return;
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(response.code(), new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                finished();
                if (callback != null && !c.isCanceled()) callback.onError(-100, t);
            }
        });
    }

    public Response<T> execute() throws IOException {
        try {
            return call.execute();
        } finally {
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
