/*
 * Shows a vertical RecyclerView of messages and appends each MessageInfo passed to showBackMessage
 * through a MsgListAdapter. The presenter from createBackPresenter also serves as the adapter's
 * action listener. showArrangeAdded animates from the adapter's pending view toward the bells icon
 * and the app bar's right image. On destroy, the adapter's player and resources are released and
 * an EventEnum is posted on the default EventBus.
 */
package vlor.net.airing.view.main.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.adapter.MsgListAdapter;
import vlor.net.airing.view.main.compose.MessageDetailPresenter;
import vlor.net.airing.view.main.navigation.MsgBackIntents;

public class MsgBackActivity extends BaseActivity
        implements MsgBackIntents.MsgBackView {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.img_bells)
    View mImgBells;

    private MsgListAdapter adapter;

    @Override
    protected Contract.Presenter createPresenter() {
        return createBackPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_back;
    }

    protected MsgBackIntents.MsgBackPresenter createBackPresenter() {
        return new MessageDetailPresenter();
    }

    @Override
    protected void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(app));
        mRecyclerView.setAdapter(adapter = new MsgListAdapter(this));
        // The presenter is cast to MsgListAdapter.MessageActionListener, so any presenter returned
        // by createBackPresenter must implement that interface or init throws ClassCastException.
        adapter.setListener((MsgListAdapter.MessageActionListener) presenter);
        me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);
    }

    @Override
    public void showBackMessage(MessageInfo info) {
        adapter.addMessage(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.releasePlayer();
        adapter.destory();
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventEnum(2));
    }

    @Override
    public void showArrangeAdded() {
        ImageView v = adapter.getPendingArrangeView();
        // When the adapter has no pending view, nothing is animated.
        if (v != null) {
            AnimationHelper.showAddArrangeSuccess(v,
                    mImgBells,
                    getAppbar().getRightImageView(),
                    null, false);
        }
    }
}
