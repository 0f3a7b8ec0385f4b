/*
 * Shows the arrangement screen, with lyric-style content and a title image, over the lock screen,
 * handing those views to the presenter in init. When the presenter reports no network,
 * showNoNetwork reveals an overlay with a no-network icon and message. Tapping that overlay or
 * pressing back hides it, and back closes the screen only once the overlay is hidden. When the
 * screen is destroyed, onDestroy clears the arrange-showing flag in UserSession and the voice-live
 * flag in NotifyManager, then asks NotifyManager to dispatch its next item.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.NotifyManager;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.ArrangeIntents.ArrangePresenter;
import vlor.net.airing.view.main.navigation.ArrangeIntents.ArrangeView;
import vlor.net.airing.widget.lrcview.LrcView;

public class ArrangeActivity extends BaseActivity implements ArrangeView{

    @BindView(R.id.lrcView)
    LrcView mLrcView;
    @BindView(R.id.iv_arrange_title)
    ImageView mIvTitle;
    @BindView(R.id.layout_abnormal)
    LinearLayout mEmptyLayout;
    @BindView(R.id.img_abnormal)
    ImageView mEmptyIv;
    @BindView(R.id.text_abnormal)
    TextView mEmptyText;
    @BindView(R.id.text_abnormal_nitify)
    TextView mEmptyNotify;

    private static boolean sFlag = false;

    @Override
    protected ArrangePresenter createPresenter() {
        return newArrangePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_arrange;
    }

    /**
     * createPresenter delegates here, so a subclass can supply a different ArrangePresenter by
     * overriding it.
     */
    protected ArrangePresenter newArrangePresenter() {
        return new vlor.net.airing.view.main.compose.ArrangePresenter();
    }

    @Override
    protected void beforeSetContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * The presenter gets the lyric view, title image and empty-state layout directly, plus this
     * view for callbacks such as showNoNetwork.
     */
    @Override
    protected void init() {
        ((ArrangePresenter) presenter).bindArrangeViews(mLrcView, mIvTitle, mEmptyLayout, this);
    }

    @OnClick(R.id.layout_abnormal)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_abnormal:
                // Tapping the no-network overlay only hides it; nothing is retried here.
                mEmptyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showNoNetwork() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyIv.setImageResource(R.drawable.icon_no_net);
        mEmptyText.setText("无网络");
        mEmptyNotify.setText("\"只有连接上网络，才能让我离开这儿\"");
    }

    /**
     * While the overlay is visible, the first back press closes it and a second one leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mEmptyLayout.getVisibility() == View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Both flags are cleared before dispatchNext so NotifyManager sees this screen and its
        // voice output as finished.
        super.onDestroy();
        UserSession.setArrangeShowing(false);
        NotifyManager.setVoiceLive(false);
        NotifyManager.dispatchNext();
    }
}
