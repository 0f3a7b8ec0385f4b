/*
 * Declares the presenter and view interfaces of the message history page and builds the Intent
 * that opens it.
 */
package vlor.net.airing.view.msgs.contract;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.msgs.activity.MsgHistoryActicity;

public class MsgHistoryRouter implements BaseContract {
    public interface MsgHistoryPresenter extends ActivityView {
        void loadMore();

        void deleteAll();
    }

    public interface MsgHistoryView extends BaseDialogView {
        void prependMessages(List<MessageInfo> messages, boolean hasMore);

        void appendMessages(List<MessageInfo> messages, boolean hasMore);

        void finishLoading();
    }

    /**
     * The UserInfo goes under "EXTRA_USERINFO", the key MsgHistoryPresenterImpl.handleIntent
     * reads; the page closes itself when that extra is missing or its mobile is empty.
     */
    public static Intent createIntent(Context context, UserInfo userInfo) {
        return new Intent(context, MsgHistoryActicity.class)
                .putExtra("EXTRA_USERINFO", userInfo);
    }
}
