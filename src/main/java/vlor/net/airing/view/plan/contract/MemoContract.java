/*
 * Declares what the memo page's presenter may ask of its view. This covers deletion and restore
 * results, the empty state, showing and refreshing the list, removing a single arrangement, the
 * end of a recurrence and voice playback. It also builds the Intent that opens MemoActivity for a
 * date under "EXTRA_DATE".
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.MemoActivity;

/**
 * usage: 封装[小备忘页面]操作的协议
 */
public class MemoContract {

    public interface MemoView extends BaseContract.BaseDialogView {
        void showDeleted(ArrayList<ArrangeInfo> deleted);

        void showRefreshed(ArrayList<ArrangeInfo> restored);

        void showEmpty();

        void hideEmpty();

        void showArranges(ArrayList<ArrangeInfo> arranges, boolean dup);

        void refreshList();

        /**
         * Carries the list position of the removed arrangement as well as the arrangement itself.
         */
        void onArrangeRemoved(int position, ArrangeInfo arrange);

        void onRecurrenceEnded(ArrangeInfo arrange, boolean added);

        void onVoicePlayStart(ArrangeInfo arrange);

        void onVoicePlayStop(ArrangeInfo arrange);
    }

    public interface MemoPresenter extends BaseContract.ActivityView {

    }

    public static Intent createIntent(Context context, long date) {
        return new Intent(context, MemoActivity.class)
                .putExtra("EXTRA_DATE", date);
    }
}
