/*
 * Pairs a list presenter, which serves items by position and handles refresh, with a list view
 * that receives data, change notifications and load errors.
 */
package vlor.net.airing.view.base.contract;

import java.util.List;

public interface ListContract {

    interface ListPresenterView extends BaseContract.ActivityView {

        int getItemCount();

        Object getItem(int position);

        void onRefresh(int position);
    }

    interface ListView extends BaseContract.BaseDialogView {

        void setData(List data, boolean hasMore);

        void notifyItemRemoved(int position);

        void showLoadError(int code, String message);

        void notifyDataSetChanged();

        void refresh();

        void scrollToPosition(int position);
    }
}
