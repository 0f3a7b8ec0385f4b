/*
 * Previews media with a per-item check mark. showSelection builds a FragmentPagerAdapter over the
 * media list and opens it at the given item, and each page change is forwarded to the presenter
 * through onItemSelected. The presenter sets the check mark with setSendButtonEnabled and the
 * label with showSelectToast; tapping the check reports its state and page index back. Back, the
 * left image and the label call onSelectConfirmed instead of finishing, and toggleBars switches
 * between the bar overlay and fullscreen.
 */
package vlor.net.airing.view.main.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.widget.PreviewViewPager;

import java.util.ArrayList;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.compose.ImgSelectPresenter;
import vlor.net.airing.view.main.fragment.PreviewSelectFragment;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;

public class PreviewSelectActivity extends BaseActivity
        implements PreviewSelectIntents.PreviewSelectView {
    @BindView(R.id.preview_pager)
    PreviewViewPager mViewPager;
    @BindView(R.id.tv_preview)
    TextView mText;
    @BindView(R.id.check)
    ImageView mCheck;
    @BindView(R.id.lLayout_bar)
    View mBarLayout;
    @BindView(R.id.bar_top)
    View mBarTop;
    private PreviewSelectPagerAdapter pagerAdapter;
    private boolean barsVisible = false;

    @Override
    protected Contract.Presenter createPresenter() {
        return createSelectPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pre_select;
    }

    protected PreviewSelectIntents.PreviewSelectPresenter createSelectPresenter() {
        return new ImgSelectPresenter();
    }

    @Override
    public void showSelection(ArrayList<LocalMedia> media, ArrayList<LocalMedia> list, int currentItem) {
        setStatusBarPadding();

        pagerAdapter = new PreviewSelectPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setMedia(media);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentItem);

        setPageListener();
    }

    @Override
    public void showSelectToast(String text) {
        mText.setText(text);
    }

    @Override
    public void setSendButtonEnabled(boolean enabled) {
        // Only this method changes the check mark's selected state; onClick reads it back
        // unchanged.
        mCheck.setSelected(enabled);
    }

    @OnClick({R.id.left_image, R.id.tv_preview, R.id.check})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
            case R.id.tv_preview:
                ((PreviewSelectIntents.PreviewSelectPresenter) presenter).onSelectConfirmed();
                break;
            case R.id.check:
                ((PreviewSelectIntents.PreviewSelectPresenter) presenter).onSelectionChanged(mCheck.isSelected(), mViewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ((PreviewSelectIntents.PreviewSelectPresenter) presenter).onSelectConfirmed();
    }

    private void setStatusBarPadding() {
        int statusBarHeight = 0;
        // Below API 19 the spacer gets height 0; the cast requires mBarTop's parent to be a
        // LinearLayout.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = DisplayUtils.getActivityStatusBarHeight(this);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBarTop.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mBarTop.setLayoutParams(layoutParams);
    }

    public void setPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                ((PreviewSelectIntents.PreviewSelectPresenter) presenter).onItemSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void toggleBars() {
        // barsVisible true means the bars are hidden: from false, the first call hides the bar
        // layout and enters fullscreen, the next restores both.
        barsVisible = !barsVisible;
        mBarLayout.setVisibility(barsVisible ? View.GONE : View.VISIBLE);
        if (barsVisible) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    private void enterFullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit changes (exitFullscreen clears it with &= ~); other window
        // flags are kept, and the attributes are written back to take effect.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void exitFullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Unlike the delete screen's adapter, item positions are not overridden, so pages are not
     * rebuilt on data change; setMedia must run before the adapter is attached.
     */
    public class PreviewSelectPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<LocalMedia> media;

        public PreviewSelectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setMedia(ArrayList<LocalMedia> media) {
            this.media = media;
        }

        @Override
        public Fragment getItem(int position) {
            return PreviewSelectFragment.newInstance(media.get(position));
        }

        @Override
        public int getCount() {
            return media.size();
        }
    }
}
