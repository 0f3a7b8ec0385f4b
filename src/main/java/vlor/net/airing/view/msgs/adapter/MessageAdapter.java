/*
 * Adapts MsgListAdapter to a LoadMoreAdapter. Counts, view types, holder creation and binding are
 * all forwarded to the delegate, and this class adds the load-more footer handling. After addData,
 * or after the delegate reports a deletion, this class calls notifyDataSetChanged on itself,
 * because it is the adapter set on the activity's list.
 */
package vlor.net.airing.view.msgs.adapter;

import android.view.ViewGroup;

import java.util.List;

import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.adapter.MsgListAdapter;

/**
 * usage: 更多消息的消息列表适配器
 */
public class MessageAdapter extends LoadMoreAdapter implements MsgListAdapter.MessageActionListener {

    private MsgListAdapter delegate;

    public MessageAdapter(BaseDialogView view) {
        delegate = new MsgListAdapter(view, 3);
        // Registers this adapter so deletions come back through onMessageDeleted; the other
        // callbacks do nothing on this page.
        delegate.setListener(this);
    }

    public void addData(List<MessageInfo> messages) {
        delegate.addData(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return delegate.getItemCount();
    }

    @Override
    public int getCustomItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    protected RecyclerViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return delegate.createMessageHolder(parent, viewType);
    }

    @Override
    public void bindHolder(RecyclerViewHolder holder, int position) {
        // positions beyond the data belong to the load-more footer
        if (position < getDataCount()) {
            delegate.bindMessageHolder(holder, position);
        }
    }

    @Override
    public void onAvatarClick(UserInfo userInfo) {

    }

    @Override
    public void onVoicePlayStateChanged(boolean playing) {

    }

    @Override
    public void onArrangeDone(MessageInfo message) {

    }

    @Override
    public void onReply(MessageInfo message) {

    }

    @Override
    public void onMessageDeleted(MessageInfo message) {
        delegate.removeMessage(message);
        notifyDataSetChanged();
    }

    /**
     * Called from the activity's onDestroy; stops the delegate's player before destroying the
     * delegate.
     */
    public void release() {
        delegate.releasePlayer();
        delegate.destory();
    }
}
