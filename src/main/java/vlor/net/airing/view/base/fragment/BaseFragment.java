/*
 * Base fragment that hands loading and dialog requests to its host activity and shows toasts
 * through ToastUtil. It also connects to AsrManager for speech keywords. onCreate registers the
 * fragment as a listener only when getKeywords returns a non-empty list, and onDestroy unregisters
 * it. The keyword list is built lazily by createPopupItems and cached in popupItems.
 * onFloatViewClick reads that same cache to pop up the usable keyword texts.
 */
package vlor.net.airing.view.base.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.core.callback.Loadable;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.PopupManager;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.widget.alertview.OnItemClickListener;

/**
 * 描述：Fragment 基类
 */

public abstract class BaseFragment<P extends BaseContract.ActivityView> extends net.elvinia.app.library.view.fragment.BaseFragment<P> implements BaseContract.BaseDialogView {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册语音监听的关键字
        if (!ValidateUtil.isEmpty(getKeywords())) {
            // getKeywords is first called here, so createPopupItems runs during onCreate. Any
            // state it depends on must be ready by then.
            AsrManager.getInstance().registerAsrListener(this);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // This runs whether or not onCreate registered the fragment.
        AsrManager.getInstance().unregisterAsrListener(this);
    }

    @Override public void showLoading() {
        // The loading calls take effect only when the host activity implements BaseDialogView.
        // When it doesn't, or the fragment is detached (getActivity is null), they are dropped
        // without error.
        if (getActivity() instanceof BaseContract.BaseDialogView) ((BaseContract.BaseDialogView) getActivity()).showLoading();
    }

    @Override public void attachView(Loadable callback) {
        if (getActivity() instanceof BaseContract.BaseDialogView) ((BaseContract.BaseDialogView) getActivity()).attachView(callback);
    }

    @Override public void hideLoading() {
        if (getActivity() instanceof BaseContract.BaseDialogView) ((BaseContract.BaseDialogView) getActivity()).hideLoading();
    }

    @Override public void showToastRes(int id) {
        ToastUtil.showToastRes(getContext(), id);
    }

    @Override public void showToast(String msg) {
        ToastUtil.showToast(getContext(), msg);
    }

    @Override public void showAlertWithCancel(String title, String message,
                                              String cancel, DialogInterface.OnCancelListener onCancel,
                                              String confirm, DialogInterface.OnClickListener listener) {
        // The alert and action-sheet methods need the host to be a BaseActivity, not just a
        // BaseDialogView. Otherwise, or when detached, nothing is shown.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAlertWithCancel(title, message, cancel, onCancel, confirm, listener);
        }
    }

    @Override public void showAlertWithGravityAndCancel(String title, String message, int gravity,
                                                        String cancel, DialogInterface.OnCancelListener onCancel,
                                                        String confirm, DialogInterface.OnClickListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAlertWithGravityAndCancel(title, message, gravity, cancel, onCancel, confirm, listener);
        }
    }

    @Override public void showAlert(String title, String message, String confirm, DialogInterface.OnClickListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAlert(title, message, confirm, listener);
        }
    }

    @Override public void showAlertWithGravity(String title, String message, int gravity, String confirm, DialogInterface.OnClickListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAlertWithGravity(title, message, gravity, confirm, listener);
        }
    }

    @Override public void showActionSheet(String title, String[] items, OnItemClickListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showActionSheet(title, items, listener);
        }
    }

    /**
     * 语义解析结果
     */
    @Override public void attachView(AsrManager.MatchResult nlu) {

    }

    /**
     * Stays null until getKeywords first runs. Subclasses may read it directly.
     */
    protected List<AsrManager.SpeechItem> popupItems;

    @Override public List<AsrManager.SpeechItem> getKeywords() {
        // A null result from createPopupItems is not cached, so createPopupItems is called again
        // on every getKeywords. A non-null list, even an empty one, is kept for the life of the
        // fragment.
        if (popupItems == null) {
            popupItems = createPopupItems();
        }
        return popupItems;
    }

    protected List<AsrManager.SpeechItem> createPopupItems() {
        // The default of null means no speech registration and no help popup.
        return null;
    }

    @Override
    public void onFloatViewClick(View v) {
        // 有语音关键字时，弹出可用关键字的提示
        if (!ValidateUtil.isEmpty(getKeywords()) && getRootView() != null) {
            // Only items that are final, have non-empty text and report isAvailable are kept. For
            // example, of three items where one is not final and one has empty text, the popup
            // lists a single string.
            ArrayList<String> finalList = new ArrayList<>();
            for (AsrManager.SpeechItem speechItem : getKeywords()) {
                if (speechItem.isFinal && !TextUtils.isEmpty(speechItem.text) && speechItem.isAvailable()) {
                    finalList.add(speechItem.text);
                }
            }
            // When no item qualifies, no popup is shown at all.
            if (!ValidateUtil.isEmpty(finalList)) {
                PopupManager.showFloatHelpPopup(getActivity(), getRootView(), finalList);
            }
        }
    }


}
