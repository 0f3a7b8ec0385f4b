/*
 * Pages through local media with delete support. showDeletableMedia builds a
 * FragmentStatePagerAdapter over the given list, opens it at the given position and keeps a
 * "current/total" label in step with page changes. The delete icon passes the visible page index
 * to the presenter, and showPageIndex takes the new count and makes the adapter rebuild every
 * page. Back, the left image and the label all call onDeleteConfirmed instead of finishing, and
 * toggleBars switches between the bar overlay and fullscreen.
 */
package vlor.net.airing.view.main.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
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
import vlor.net.airing.view.main.compose.ImgPreviewPresenter;
import vlor.net.airing.view.main.fragment.PreviewDeleteFragment;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;

public class PreviewDeleteActivity extends BaseActivity
        implements PreviewDeleteIntents.PreviewDeleteView {
    @BindView(R.id.preview_pager)
    PreviewViewPager mViewPager;
    @BindView(R.id.tv_preview)
    TextView mText;
    @BindView(R.id.lLayout_bar)
    View mBarLayout;
    @BindView(R.id.bar_top)
    View mBarTop;
    private PreviewDeletePagerAdapter pagerAdapter;
    private int mSize;
    private int currentPosition;
    private boolean barsVisible = false;

    @Override
    protected Contract.Presenter createPresenter() {
        return createDeletePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pre_delete;
    }

    protected PreviewDeleteIntents.PreviewDeletePresenter createDeletePresenter() {
        return new ImgPreviewPresenter();
    }

    @Override
    public void showDeletableMedia(ArrayList<LocalMedia> localMedia, int currentPosition) {
        setStatusBarPadding();
        mSize = localMedia.size();

        pagerAdapter = new PreviewDeletePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setMedia(localMedia);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentPosition);
        this.currentPosition = currentPosition;
        // Integer addition runs before concatenation, so position 0 of 5 items shows "1/5".
        mText.setText(currentPosition + 1 + "/" + mSize);

        setPageListener();
    }

    @Override
    public void showPageIndex(int size) {
        this.mSize = size;
        // The adapter reads the list reference it was given on every call, so the page count
        // follows that list's current size, not mSize.
        pagerAdapter.notifyDataSetChanged();
        mText.setText(currentPosition + 1 + "/" + mSize);
    }

    @OnClick({R.id.left_image, R.id.tv_preview, R.id.iv_preview_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
            case R.id.tv_preview:
                ((PreviewDeleteIntents.PreviewDeletePresenter) presenter).onDeleteConfirmed();
                break;
            case R.id.iv_preview_delete:
                ((PreviewDeleteIntents.PreviewDeletePresenter) presenter).onItemDeleted(mViewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ((PreviewDeleteIntents.PreviewDeletePresenter) presenter).onDeleteConfirmed();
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
        // Only page selection is handled: it updates currentPosition and the label.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                mText.setText(currentPosition + 1 + "/" + mSize);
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

    public class PreviewDeletePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<LocalMedia> media;

        public PreviewDeletePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setMedia(ArrayList<LocalMedia> media) {
            this.media = media;
        }

        @Override
        public Fragment getItem(int position) {
            // setMedia must run before the adapter is attached, or getItem and getCount throw
            // NullPointerException.
            return PreviewDeleteFragment.newInstance(media.get(position));
        }

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public int getItemPosition(Object object) {
            //返回POSITION_NONE，数据变化后重建所有页面
            return POSITION_NONE;
        }

    }
}
