/*
 * Base for the app's activities: it locks portrait, wires the appbar back button, reports sessions
 * to Countly in onStart and onStop, and offers loading dialogs, toasts, alerts and action sheets
 * through BaseContract.BaseDialogView. One loadingDialog field and one alertView field are shared
 * by all these methods, so showing a new alert overwrites the reference to the previous one, and
 * onDestroy and onBackPressed act on whichever is current. Speech keywords come from the
 * overridable createMenuItems, cached by getKeywords; when they are non-empty the activity
 * registers with AsrManager, and a float-view click lists the usable phrases in a help popup.
 */
package vlor.net.airing.view.base.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.elvinia.app.library.core.callback.Loadable;
import net.elvinia.app.library.callback.Refreshable;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.PopupManager;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.widget.alertview.AlertView;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.custom.Appbar;

public abstract class BaseActivity<P extends BaseContract.ActivityView> extends net.elvinia.app.library.view.activity.BaseActivity<P> implements BaseContract.BaseDialogView, Appbar.OnAppbarClickListener {
    /**
     * Set before super.onCreate, so it is already available to anything the parent's onCreate
     * triggers; toasts use it as their context.
     */
    protected AIRingApp app;
    /**
     * Nullable because ActivityUnbinder binds it as an optional view, so every use checks it for
     * null.
     */
    @Nullable
    @BindView(R.id.appbar)
    protected Appbar appbar;
    /**
     * Created lazily by showLoading or attachView and set back to null when dismissed, so the next
     * call builds a fresh dialog.
     */
    protected SweetAlertDialog loadingDialog;
    /**
     * Most recent alert or action sheet; each show method that builds one overwrites this
     * reference.
     */
    protected AlertView alertView;

    /**
     * Cache for getKeywords; it stays null for as long as createMenuItems returns null.
     */
    protected List<AsrManager.SpeechItem> menuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Assigned before super.onCreate, so app is usable during the parent's creation.
        this.app = (AIRingApp) getApplication();
        super.onCreate(savedInstanceState);
        // appbar is null when the layout has no appbar view.
        if (appbar != null) {
            appbar.setOnAppbarClickListener(this);
        }
        // getKeywords runs here for the first time, so createMenuItems overrides execute during
        // onCreate, after super.onCreate, and see only the state set by then; activities without
        // keywords do not register with AsrManager.
        if (!ValidateUtil.isEmpty(getKeywords())) {
            AsrManager.getInstance().registerAsrListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Countly session
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so neither is left attached to the
        // closing activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }
        super.onDestroy();
        // Runs whether or not onCreate registered the listener.
        AsrManager.getInstance().unregisterAsrListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open alert; only when none is showing does it reach the normal back
        // handling.
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAppbarClick(View v, int tag) {
        // The left appbar image acts as back, so it too closes an open alert before leaving.
        if (tag == Appbar.LEFT_IMAGE) {
            onBackPressed();
        }
    }

    protected Appbar getAppbar() {
        return appbar;
    }

    @Override
    public void showLoading() {
        // The keyboard is hidden before the dialog appears.
        ViewUtils.hideSoftInputForView(getWindow().getDecorView());
        if (loadingDialog == null) {
            loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    @Override
    public void attachView(Loadable view) {
        ViewUtils.hideSoftInputForView(getWindow().getDecorView());
        if (loadingDialog == null) {
            loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.setCancelable(true);
        }
        // A Refreshable view gets a refresh listener that dismisses and drops the dialog, so the
        // loading state ends when that view reports a refresh.
        if (view instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) view;
            refreshable.setOnRefreshListener(new Refreshable.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (loadingDialog != null) {
                        loadingDialog.dismissWithAnimation();
                        loadingDialog = null;
                    }
                }
            });
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog exists or it is already hidden; nulling it makes the next
        // show create a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissWithAnimation();
            loadingDialog = null;
        }
    }

    @Override
    public void showToastRes(int messageId) {
        // Uses the application context rather than the activity.
        ToastUtil.showToastRes(this.app, messageId);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(this.app, message);
    }

    @Override
    public void showAlertWithCancel(String title, String body, String cancelTitle,
                                    DialogInterface.OnCancelListener onCancel,
                                    String destructiveMsg,
                                    DialogInterface.OnClickListener onClickListener) {
        // Skipped while another alert is still showing, so a second call in that state is dropped
        // rather than stacked.
        if (alertView == null || !alertView.isShowing()) {
            if (appbar != null) {
                ViewUtils.hideSoftInputForView(appbar);
            }
            // A null or empty title falls back to a fixed default.
            String realTitle = TextUtils.isEmpty(title) ? "提示" : title;
            alertView = new AlertView.Builder().setContext(this)
                    .setStyle(AlertView.Style.Alert).setTitle(realTitle)
                    .setMessage(body).setCancelText(cancelTitle)
                    .setDestructive(destructiveMsg)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // The alert closes before either callback runs, and both callbacks
                            // receive a null dialog.
                            alertView.dismiss();
                            // Position -1 marks the cancel button and goes to onCancel; any other
                            // position is passed unchanged to onClickListener.
                            if (position == -1) {
                                if (onCancel != null)
                                    onCancel.onCancel(null);
                            } else {
                                if (onClickListener != null)
                                    onClickListener.onClick(null, position);
                            }
                        }
                    }).build();
            alertView.setCancelable(false);
            alertView.show();
        }
    }

    @Override
    public void showAlertWithGravityAndCancel(String title, String body, int gravity,
                                              String cancelTitle,
                                              DialogInterface.OnCancelListener onCancel,
                                              String destructiveMsg,
                                              DialogInterface.OnClickListener onClickListener) {
        // Same guard and callback routing as showAlertWithCancel, plus a gravity for the message
        // text.
        if (alertView == null || !alertView.isShowing()) {
            if (appbar != null) {
                ViewUtils.hideSoftInputForView(appbar);
            }
            String realTitle = TextUtils.isEmpty(title) ? "提示" : title;
            alertView = new AlertView.Builder().setContext(this)
                    .setStyle(AlertView.Style.Alert).setTitle(realTitle)
                    .setMessage(body).setMessageGravity(gravity).setCancelText(cancelTitle)
                    .setDestructive(destructiveMsg)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            alertView.dismiss();
                            if (position == -1) {
                                if (onCancel != null)
                                    onCancel.onCancel(null);
                            } else {
                                if (onClickListener != null)
                                    onClickListener.onClick(null, position);
                            }
                        }
                    }).build();
            alertView.setCancelable(false);
            alertView.show();
        }
    }

    @Override
    public void showAlert(String title,
                          String body,
                          String okTitle,
                          DialogInterface.OnClickListener onClickListener) {
        // Unlike the cancel variants, this builds a new alert even when one is showing, and its
        // click handler only forwards to the listener without dismissing the alert itself.
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        String realTitle = TextUtils.isEmpty(title) ? "提示" : title;
        alertView = new AlertView.Builder().setContext(this).setStyle(AlertView.Style.Alert)
                .setTitle(realTitle).setMessage(body).setDestructive(okTitle)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (onClickListener != null)
                            onClickListener.onClick(null, position);
                    }
                }).build();
        alertView.setCancelable(false);
        alertView.show();
    }

    /**
     * Same behaviour as showAlert, with the message text aligned by the given gravity.
     */
    @Override
    public void showAlertWithGravity(String title, String body, int gravity, String destructiveMsg, DialogInterface.OnClickListener onClickListener) {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        String realTitle = TextUtils.isEmpty(title) ? "提示" : title;
        alertView = new AlertView.Builder().setContext(this).setStyle(AlertView.Style.Alert)
                .setTitle(realTitle).setMessage(body).setMessageGravity(gravity)
                .setDestructive(destructiveMsg)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (onClickListener != null)
                            onClickListener.onClick(null, position);
                    }
                }).build();
        alertView.setCancelable(false);
        alertView.show();
    }

    /**
     * Action sheets hand the caller's listener straight to AlertView, so no dismissal or cancel
     * routing happens here; they are built even if an alert is open, and they are marked
     * cancelable.
     */
    @Override
    public void showActionSheet(String cancelMessage, String[] buttons, OnItemClickListener onItemClickListener) {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        alertView = new AlertView.Builder().setContext(this)
                .setStyle(AlertView.Style.ActionSheet)
                .setCancelText(cancelMessage)
                .setDestructive(buttons)
                .setOnItemClickListener(onItemClickListener).build();
        alertView.setCancelable(true);
        alertView.show();
    }

    /**
     * Same as showActionSheet, with separate colors for the cancel text and the buttons.
     */
    public void showActionSheetWithColor(
            String cancelMessage,
            int cancelColor,
            String[] buttons,
            int buttonsColor,
            OnItemClickListener onItemClickListener) {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        alertView = new AlertView.Builder().setContext(this)
                .setStyle(AlertView.Style.ActionSheet)
                .setCancelText(cancelMessage)
                .setCancelColor(cancelColor)
                .setDestructive(buttons)
                .setDestructiveColor(buttonsColor)
                .setOnItemClickListener(onItemClickListener).build();
        alertView.setCancelable(true);
        alertView.show();
    }

    /**
     * Adds a title with its own text and background colors to the colored action sheet.
     */
    public void showTitledActionSheet(String title,
                                      int titleColor,
                                      int titleBackgroundColor,
                                      String cancelMessage,
                                      int cancelColor,
                                      String[] buttons,
                                      int buttonsColor,
                                      OnItemClickListener onItemClickListener) {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        alertView = new AlertView.Builder().setContext(this)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(title)
                .setTitleColor(titleColor)
                .setTitleBgColor(titleBackgroundColor)
                .setCancelText(cancelMessage)
                .setCancelColor(cancelColor)
                .setDestructive(buttons)
                .setDestructiveColor(buttonsColor)
                .setOnItemClickListener(onItemClickListener).build();
        alertView.setCancelable(true);
        alertView.show();
    }

    /**
     * Speech matches are ignored by default; subclasses override this to act on them.
     */
    @Override
    public void attachView(AsrManager.MatchResult asrResult) {

    }

    @Override
    public List<AsrManager.SpeechItem> getKeywords() {
        // A null result from createMenuItems is not cached, so it is requested again on each call.
        if (menuItems == null)
            menuItems = createMenuItems();
        return menuItems;
    }

    /**
     * Override to supply speech keywords; the default null means no ASR registration and no help
     * popup.
     */
    protected List<AsrManager.SpeechItem> createMenuItems() {
        return null;
    }

    @Override
    public void onFloatViewClick(View floatView) {
        List<AsrManager.SpeechItem> list = getKeywords();
        // Skipped when there are no keywords or no root view.
        if (!ValidateUtil.isEmpty(list) && getRootView() != null) {
            ArrayList<String> tempList = new ArrayList<>();
            for (AsrManager.SpeechItem item : list) {
                // Only final, available items with non-empty text are listed; with all items
                // available, final "A", non-final "B" and final "" yield just ["A"].
                if (item.isFinal && !TextUtils.isEmpty(item.text) && item.isAvailable())
                    tempList.add(item.text);
            }
            // No popup is shown when filtering leaves nothing.
            if (!ValidateUtil.isEmpty(tempList)) {
                PopupManager.showFloatHelpPopup(this, getRootView(), tempList);
            }
        }
    }
}
