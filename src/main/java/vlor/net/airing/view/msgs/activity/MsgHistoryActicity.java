/*
 * Shows the chat history with one contact in a refreshable list and passes user actions to a
 * MsgHistoryPresenter. init sets up a reversed layout manager, a MessageAdapter and a refresh
 * listener whose load-more state calls presenter.loadMore. The presenter answers through
 * prependMessages, appendMessages and finishLoading, which feed the adapter and switch load-more
 * on or off. The appbar's right image starts deleteAll, and onDestroy releases the adapter after
 * the base teardown.
 */
package vlor.net.airing.view.msgs.activity;

import android.view.View;

import butterknife.BindView;

import java.util.List;

import net.elvinia.app.library.view.contract.Contract.Presenter;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;
import net.elvinia.app.library.widget.refresh.layout.MyLinearLayoutManager;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.msgs.adapter.MessageAdapter;
import vlor.net.airing.view.msgs.contract.MsgHistoryRouter.MsgHistoryPresenter;
import vlor.net.airing.view.msgs.contract.MsgHistoryRouter.MsgHistoryView;
import vlor.net.airing.view.msgs.presenter.MsgHistoryPresenterImpl;
import vlor.net.airing.widget.custom.Appbar;

/**
 * usage: 与某个好友聊天消息页面
 */
public class MsgHistoryActicity extends BaseActivity implements MsgHistoryView {

    /**
     * Assigned by MsgHistoryBinder and set back to null when it unbinds.
     */
    @BindView(R.id.recycler_view)
    RefreshRecyclerView2 mRefreshView;

    private MessageAdapter messageAdapter;
    private MyLinearLayoutManager layoutManager;

    @Override
    protected Presenter createPresenter() {
        return createHistoryPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_history;
    }

    /**
     * Protected hook behind createPresenter; the casts to MsgHistoryPresenter in this class rely
     * on whatever it returns implementing that interface.
     */
    protected MsgHistoryPresenter createHistoryPresenter() {
        return new MsgHistoryPresenterImpl();
    }

    @Override
    protected void init() {
        layoutManager = new MyLinearLayoutManager(app);
        // Reversed and stacked from the end, so position 0 is laid out at the end edge, which
        // prependMessages scrolls back to after each batch.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        mRefreshView.setLoadMoreEnabled(true);
        mRefreshView.setLayoutManager(layoutManager);
        mRefreshView.setAdapter(messageAdapter = new MessageAdapter(this));
        mRefreshView.setOnRefreshListener(new RefreshRecyclerView2.OnRefreshListener() {
            @Override
            public void onRefresh(int state) {
                // Only refresh state 2 triggers a page load; every other state is ignored here.
                if (state == 2) {
                    ((MsgHistoryPresenter) presenter).loadMore();
                }
            }
        });
    }

    @Override
    public void onAppbarClick(View view, int id) {
        if (id == Appbar.RIGHT_IMAGE) {
            ((MsgHistoryPresenter) presenter).deleteAll();
        }
        else
            super.onAppbarClick(view, id);
    }

    @Override
    public void prependMessages(List<MessageInfo> messages, boolean hasMore) {
        messageAdapter.addData(messages);
        mRefreshView.setLoadMoreEnabled(hasMore);
        // An offset of 0 pins position 0 flush to the edge once the new batch is in.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void appendMessages(List<MessageInfo> messages, boolean hasMore) {
        mRefreshView.setLoadMoreEnabled(hasMore);
        messageAdapter.addData(messages);
    }

    @Override
    public void finishLoading() {
        mRefreshView.resetState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageAdapter.release();
    }
}
