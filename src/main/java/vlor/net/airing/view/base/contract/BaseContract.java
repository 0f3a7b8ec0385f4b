/*
 * Groups the two sides that BaseActivity uses: BaseDialogView lists the loading, alert,
 * action-sheet and toast calls a presenter can make on its screen, and ActivityView is the
 * presenter type BaseActivity is parameterised with. BaseDialogView also extends
 * AsrManager.AsrListener, so every such view takes part in speech handling.
 */
package vlor.net.airing.view.base.contract;

import android.content.DialogInterface;

import net.elvinia.app.library.core.callback.Loadable;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.widget.alertview.OnItemClickListener;

public interface BaseContract {

    interface BaseDialogView extends Contract.View2, AsrManager.AsrListener {

        void showLoading();

        void hideLoading();

        void showAlertWithGravityAndCancel(String title, String body, int gravity,
                                           String cancelMsg, DialogInterface.OnCancelListener onCancelListener,
                                           String destructiveMsg, DialogInterface.OnClickListener onClickListener);

        void showAlertWithGravity(String title, String body, int gravity, String destructiveMsg, DialogInterface.OnClickListener onClickListener);

        /**
         * In BaseActivity's implementation the cancel button reports position -1 to onCancel, and
         * other buttons go to onOk.
         */
        void showAlertWithCancel(String title,
                                 String body,
                                 String cancelTitle,
                                 DialogInterface.OnCancelListener onCancel,
                                 String okTitle,
                                 DialogInterface.OnClickListener onOk);

        void showAlert(String title,
                       String body,
                       String okTitle,
                       DialogInterface.OnClickListener onOk);

        void showActionSheet(String cancelMessage, String[] buttons, OnItemClickListener onItemClickListener);

        /**
         * BaseActivity shows its loading dialog for the given Loadable.
         */
        void attachView(Loadable v);

        void showToast(String message);

        void showToastRes(int messageId);
    }

    interface ActivityView extends Contract.Presenter {

    }
}
