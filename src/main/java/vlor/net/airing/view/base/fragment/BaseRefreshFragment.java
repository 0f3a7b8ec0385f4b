/*
 * List fragment built on RefreshRecyclerView2 and a nested RefreshAdapter. Pull-to-refresh (type
 * 1) and load-more (type 2) reach onRefresh and are passed to the presenter, which answers through
 * setData or showLoadError. RefreshAdapter puts an optional header at position 0 followed by the
 * items. When the list is empty it shows a placeholder view that displays the current error type.
 * Subclasses supply the row layouts and binding, and receive positions with the header offset
 * already removed.
 */
package vlor.net.airing.view.base.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import java.util.List;

import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;
import net.elvinia.app.library.widget.refresh.layout.MyLinearLayoutManager;
import net.elvinia.app.library.widget.refresh.layout.RecyclerLayoutHelper;

import vlor.net.airing.R;
import vlor.net.airing.view.base.contract.ListContract;
import vlor.net.airing.widget.custom.AbnormalView;

public abstract class BaseRefreshFragment<P extends ListContract.ListPresenterView> extends BaseFragment<P> implements RefreshRecyclerView2.OnRefreshListener, ListContract.ListView {

    /**
     * Assigned by RefreshFragmentUnbinder and cleared on unbind, so it is usable only between
     * binding and unbind.
     */
    @BindView(R.id.refresh_recycler) RefreshRecyclerView2 recyclerView;
    private RefreshAdapter refreshAdapter;
    /**
     * Read by RefreshAdapter for the row count and view types. setData replaces the whole list
     * rather than editing it.
     */
    protected List items;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    /**
     * 初始化基础视图
     */
    @Override
    protected void initView() {
        // The listener is set before any postRefresh, so the automatic refresh reaches onRefresh
        // and then the presenter.
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
        // The first getRefreshAdapter call builds the adapter. Its field initializers call
        // getHeaderView and createAbnormalView here, after recyclerView is bound, which
        // createAbnormalView needs as its inflate parent.
        recyclerView.setAdapter(getRefreshAdapter());
        if (shouldAutoRefresh()) {
            recyclerView.postRefresh();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after initView.
        recyclerView.onLoadFinished();
    }

    protected RefreshAdapter getRefreshAdapter() {
        // Creates a single adapter lazily and reuses it for the fragment's lifetime.
        if (refreshAdapter == null) {
            refreshAdapter = new RefreshAdapter();
        }
        return refreshAdapter;
    }

    @Override
    public void refresh() {
        recyclerView.postRefresh();
    }

    /**
     * 初始化视图时是否自动刷新
     */
    public boolean shouldAutoRefresh() {
        return true;
    }

    /**
     * Types other than 1 and 2 are ignored. Nothing happens while presenter is null.
     */
    @Override public void onRefresh(int type) {
        if (presenter != null) {
            if (type == 1) { // 下拉刷新
                presenter.onRefresh(1);
            } else if (type == 2) { // 加载更多
                presenter.onRefresh(2);
            }
        }
    }

    @Override public void setData(List items, boolean canLoadMore) {
        this.items = items;
        // Only an empty list changes the error type. With data present the old type stays, but the
        // placeholder is not shown, because view type 102 is chosen only for an empty list.
        if (ValidateUtil.isEmpty(items)) {
            getRefreshAdapter().setErrorType(AbnormalView.NO_DATA);
        }
        // After initView this adapter is refreshAdapter.
        recyclerView.getAdapter().notifyDataSetChanged();

        // The state reset and the load-more flag are posted so they run after the current message,
        // following the notify above. canLoadMore is captured by the Runnable.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.resetState();
                recyclerView.setLoadMoreEnabled(canLoadMore);
            }
        });
    }

    // 加载失败：重置刷新状态并提示错误信息
    @Override public void showLoadError(int code, String message) {
        // Any items already shown stay in place. NETWORK_ERROR only matters if the list is empty,
        // where the placeholder shows it.
        recyclerView.resetState();
        refreshAdapter.setErrorType(AbnormalView.NETWORK_ERROR);
        ToastUtil.showToast(context, message);
    }

    /**
     * 列表布局管理器，子类可覆盖
     */
    protected RecyclerLayoutHelper createLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }


    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * With null there is no header row and no position offset anywhere in the adapter.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * 页头显示模式：101 一直显示，102 集合不为空时显示
     */
    public int getHeaderMode() {
        // Read by getDataCount only when the list is empty. Read by getCustomItemViewType at
        // position 0.
        return 101;
    }

    public View createAbnormalView() {
        // Inflated against recyclerView for its layout params but not attached; the adapter's
        // placeholder holder wraps it.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_abnormal_view,
            recyclerView, false);
    }

    @Override
    public void notifyItemRemoved(int index) {
        try {
            // Rows from index to the end are re-notified so their bound positions shift down by
            // one. If any notify throws, the whole list is refreshed instead.
            getRefreshAdapter().notifyItemRemoved(index);
            getRefreshAdapter().notifyItemRangeChanged(index,
                getRefreshAdapter().getItemCount() - index);
        } catch (Exception e) {
            e.printStackTrace();
            getRefreshAdapter().notifyDataSetChanged();
        }
    }

    /**
     * position 已去掉页头的偏移，对应集合中的位置
     */
    protected abstract void bindItem(RecyclerViewHolder viewHolder, int position, int viewType);

    /**
     * Used only for ordinary rows. The header (101) and placeholder (102) holders don't call it.
     */
    protected abstract int getLayoutIdForType(int viewType);

    /**
     * position 已去掉页头的偏移，对应集合中的位置
     */
    protected void onItemClick(View v, int position) {

    }

    protected boolean onItemLongClick(View v, int position) {
        return false;
    }

    /**
     * position 已去掉页头的偏移，对应集合中的位置
     */
    protected int getItemViewType(int position) {
        // Return values must avoid 101 and 102, since onCreateItemHolder reserves those for the
        // header and placeholder holders.
        return 0;
    }

    protected RefreshRecyclerView2 getRecyclerView2() {
        return recyclerView;
    }

    @Override
    public void notifyDataSetChanged() {
        getRefreshAdapter().notifyDataSetChanged();
    }

    @Override
    public void scrollToPosition(int i) {
        // Works only when the layout manager is a LinearLayoutManager or a subclass; otherwise the
        // call does nothing. The index is an adapter position, so it counts the header.
        if (getRecyclerView2().getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getRecyclerView2().getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(i, 0);
        }
    }

    /**
     * Same as scrollToPosition but with a pixel offset from the top edge.
     */
    public void scrollToPositionWithOffset2(int i, int offset) {
        if (getRecyclerView2().getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getRecyclerView2().getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(i, offset);
        }
    }

    /**
     * 带页头和异常视图的刷新 adapter。
     */
    public class RefreshAdapter extends LoadMoreAdapter {
        /**
         * Looked up in the placeholder holder's bindPosition, so it is null until the placeholder
         * is first bound.
         */
        private AbnormalView abnormalView;
        /**
         * Shown until setData or showLoadError sets another type.
         */
        private int errorType = 6;
        /**
         * These initializers run once when the adapter is constructed, so the header and
         * placeholder can't be swapped later.
         */
        private View mHeaderView = getHeaderView();
        private View abnormalViewContainer = createAbnormalView();

        @Override
        protected RecyclerViewHolder onCreateItemHolder(ViewGroup parent, final int viewType) {
            RecyclerViewHolder viewHolder;
            // The header holder binds nothing and ignores clicks.
            if (viewType == 101) {
                viewHolder = new RecyclerViewHolder(mHeaderView) {
                    @Override
                    public void bindPosition(int position) {}

                    @Override public void onItemClick(View v, int position) {}
                };
            // 异常视图布局
            } else if (viewType == 102) {
                viewHolder = new RecyclerViewHolder(abnormalViewContainer) {

                    @Override
                    public void bindPosition(int position) {
                        // The placeholder takes the current errorType on each bind. Its height is
                        // set to the list's height so it fills the visible area.
                        abnormalView = (AbnormalView) abnormalViewContainer.findViewById(R.id.abnormal_view);
                        if (abnormalView != null) {
                            abnormalView.setErrorType(errorType);
                            ViewGroup.LayoutParams params = abnormalView.getLayoutParams();
                            if (params != null) {
                                params.height = recyclerView.getHeight();
                                abnormalView.setLayoutParams(params);
                            }
                        }
                    }

                    @Override
                    public void onItemClick(View v, int position) {}
                };
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutIdForType(viewType), parent, false);
                viewHolder = new RecyclerViewHolder(itemView) {

                    @Override
                    public void bindPosition(int position) {
                        // With a header, adapter position 3 becomes list index 2; without one,
                        // positions pass through unchanged.
                        bindItem(this, mHeaderView != null ? position - 1 : position, viewType);
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        BaseRefreshFragment.this.onItemClick(v, mHeaderView != null ? position - 1 : position);
                    }

                    @Override
                    protected boolean onItemLongClick(View v, int position) {
                        // Long clicks use the same header offset as clicks.
                        return mHeaderView == null ? BaseRefreshFragment.this.onItemLongClick(v, position)
                            : BaseRefreshFragment.this.onItemLongClick(v, position - 1);
                    }
                };
            }
            return viewHolder;
        }

        @Override
        public int getDataCount() {
            int size = 0;
            // Each of these is 0 or 1.
            int headers = mHeaderView == null ? 0 : 1; // 页头的数量
            int abnormal = abnormalViewContainer == null ? 0 : 1; // 异常项数量
            if (items == null || items.size() == 0) {
                // 集合为空时显示异常项，页头模式为一直显示时再加上页头
                if (getHeaderMode() == 101) {
                    // Example with a header present and an empty list: mode 101 gives 2 rows
                    // (header and placeholder), and any other mode gives 1. Five items with a
                    // header give 6 rows regardless of mode.
                    size = headers + abnormal;
                } else {
                    size = abnormal;
                }
            } else {
                // 集合不为空时为数据项加上页头
                size = items.size() + headers;
            }
            return size;
        }

        @Override
        protected int getCustomItemViewType(int position) {
            // 若头布局不为空，且位置为 0 时，且头模式为一直显示或者集合不为空时显示就显示头
            if (mHeaderView != null && position == 0 && (getHeaderMode() == 101
                || (getHeaderMode() == 102 && !ValidateUtil.isEmpty(items)))) {
                // In mode 102 with an empty list, position 0 is not the header, so it falls
                // through to the placeholder branch.
                return 101;
                // 集合为空时显示异常视图
            } else if (ValidateUtil.isEmpty(items) && abnormalViewContainer != null) {
                // With mode 101 and an empty list, position 0 is the header and position 1 reaches
                // this branch.
                return 102;
                // 正常 item 显示
            } else {
                // Subclass view types get the index with the header offset removed.
                return BaseRefreshFragment.this.getItemViewType(mHeaderView != null ? position - 1 : position);
            }
        }

        public void setErrorType(int error) {
            // When the placeholder isn't bound yet, the value is only stored and is applied at its
            // next bind.
            this.errorType = error;
            if (abnormalView != null) abnormalView.setErrorType(errorType);
        }
    }
}
