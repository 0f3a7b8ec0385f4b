/*
 * Unwraps a Result envelope and routes every failure (null envelope, non-200 code, transport
 * error) into handleError, which picks the toast text. Subclasses implement onData and may
 * override handleError or showMessage to change how failures surface.
 */
package vlor.net.airing.data.callback;

import net.elvinia.app.library.callback.ResponseCallback;
import net.elvinia.app.library.util.ToastUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.utils.NetworkUtils;
import vlor.net.airing.utils.ViewUtils;

public abstract class ResultCallback<T> extends ResponseCallback {

    private Result<T> result;

    public abstract void onData(T data);

    @Override
    public void onSuccess(Object obj) {
        handleResult((Result<T>) obj);
    }

    /**
     * Stores the envelope first so getMessage works even on failure; a null envelope becomes code
     * -201, and a non-200 code becomes a CustomException carrying msg.
     */
    public final void handleResult(Result<T> reqData) {
        this.result = reqData;
        if (reqData == null)
            handleError(-201, null, new RuntimeException("reqData is null."));
        else {
            if (reqData.code != 200) {
                handleError(reqData.code, reqData.data, new CustomException(reqData.msg));
            } else {
                onData(reqData.data);
            }
        }
    }

    public void handleError(int errCode, T object, Throwable throwable) {
        throwable.printStackTrace();
        // Connectivity is checked before the code, so offline users see the no-network text even
        // when a msg was sent.
        if (!NetworkUtils.isConnected(AIRingApp.getContext()))
            showMessage(errCode, object, ViewUtils.getStringRes(R.string.toast_no_network));
        else if (errCode == -100) {
            showMessage(errCode, object, ViewUtils.getStringRes(R.string.toast_quest_error));
        } else if (errCode == -101) showMessage(errCode, object, ViewUtils.getStringRes(R.string.toast_quest_error));
        else if (errCode == -201) showMessage(errCode, object, ViewUtils.getStringRes(R.string.toast_quest_error));
        else if (throwable instanceof CustomException) {
            showMessage(errCode, object, throwable.getMessage());
        } else showMessage(errCode, object, ViewUtils.getStringRes(R.string.toast_quest_error));
    }

    public void showMessage(int errCode, T object, String message) {
        ToastUtil.showToast(AIRingApp.getContext(), message);
    }

    @Override
    public final void onError(int errCode, Throwable throwable) {
        handleError(errCode, null, throwable);
    }

    /**
     * Null before any envelope arrives, or after a null one.
     */
    protected String getMessage() {
        return result != null ? result.msg : null;
    }

}
