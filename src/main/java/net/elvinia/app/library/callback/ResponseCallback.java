package net.elvinia.app.library.callback;

/**
 * Result of an ApiCall: the response body, or an error code with its cause
 * (-100 no response / network failure, otherwise the HTTP status).
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(Object obj);

    public abstract void onError(int errCode, Throwable throwable);
}
