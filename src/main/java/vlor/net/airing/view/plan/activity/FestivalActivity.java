/*
 * Shows a festival page made of an image banner, a text body in a scroll view and an app bar that
 * fades in as the page scrolls. init sizes the back button and banner from the screen width and
 * status bar height and works out the fade range and threshold. The presenter then calls
 * showContent, which stores the image list, fills the text and title, and wires the scroll
 * listener, pager adapter and indicator. Auto-scroll runs between onResume and onPause only when
 * more than one image was given. Tapping a banner page passes its position to the presenter's
 * openDetail.
 */
package vlor.net.airing.view.plan.activity;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.plan.contract.FestivalContract;
import vlor.net.airing.view.plan.edit.FestivalThumbPresenter;
import vlor.net.airing.widget.ObScrollView.ObservableScrollView;
import vlor.net.airing.widget.ObScrollView.ScrollViewListener;
import vlor.net.airing.widget.autoscroll.AutoScrollViewPager;
import vlor.net.airing.widget.autoscroll.CirclePageIndicator;

public class FestivalActivity extends BaseActivity implements FestivalContract.FestivalView,ScrollViewListener,CirclePageIndicator.OnIndicatorClickListener {

    @BindView(R.id.rLayout_page_auto)
    RelativeLayout mLayout;
    @BindView(R.id.auto_viewpager)
    AutoScrollViewPager mAutoPage;
    @BindView(R.id.auto_indicator)
    CirclePageIndicator mAutoIndicator;
    @BindView(R.id.tv_festival)
    TextView mTextView;
    @BindView(R.id.scroll_festival)
    ObservableScrollView mScrollView;
    @BindView(R.id.left_image)       View mBack;

    /**
     * Set by showContent; the adapter reads its size in getCount, so the adapter is attached only
     * after this list is stored.
     */
    private ArrayList<String> imageUrls = null;
    /**
     * True only when showContent got more than one image; it gates auto-scroll and indicator taps.
     */
    private boolean autoScrollEnabled = false;

    /**
     * Scroll distance in pixels used as the divisor for the app bar alpha; set in init.
     */
    private float scrollRange;
    /**
     * Scroll offset at or below which the app bar stays fully transparent; set in init.
     */
    private int scrollThreshold;

    @Override
    protected Contract.Presenter createPresenter() {
        return createFestivalPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_festival;
    }

    /**
     * Overridable factory; the pager adapter casts presenter to FestivalThumbPresenter, so a
     * replacement must still be of that type.
     */
    protected FestivalThumbPresenter createFestivalPresenter() {
        return new FestivalThumbPresenter();
    }

    @Override
    protected void init() {
        // 42 dp in pixels, used as both width and height of the back button.
        final int buttonSize = DisplayUtils.dipToPixelsFromContext(this, 42.0f);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        // banner height is 11/20 of the screen width
        int imageHeight = screenWidth * 11 / 20;
        // Stays 0 below KitKat, so there the button and banner get no status bar offset.
        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusHeight = DisplayUtils.getActivityStatusBarHeight(this);
        }

        // Top margin pushes the back button below the status bar.
        rlp.setMargins(0, statusHeight, 0, 0);
        rlp.width = buttonSize;
        rlp.height = buttonSize;
        mBack.setLayoutParams(rlp);

        // The banner container is the image height plus the status bar height, e.g. width 1080
        // gives 594 px of image, plus a 72 px status bar makes 666.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, imageHeight + statusHeight);
        mLayout.setLayoutParams(layoutParams);

        // scroll distance over which the app bar fades in
        scrollRange = (imageHeight - statusHeight  - 100) * 1.0f;
        // With 594 px image, 72 px status bar and a 126 px button, scrollRange is 594 - 72 - 100 =
        // 422 and the threshold is 72 + 126 = 198.
        scrollThreshold = statusHeight + buttonSize;
    }

    @Override
    public void showContent(ArrayList<String> imgUrls, String text, String title) {
        this.imageUrls = imgUrls;
        mTextView.setText(text);
        appbar.setTitleText(title);
        // With one image or none the flag stays false, so the banner never auto-scrolls and
        // indicator taps are ignored.
        if (this.imageUrls.size() > 1) {
            autoScrollEnabled = true;
        }
        // The scroll listener is attached only here, so the app bar alpha is not driven before
        // content arrives.
        mScrollView.setScrollViewListener(this);
        mAutoPage.setAdapter(new FestivalPagerAdapter());
        mAutoIndicator.setOnIndicatorClickListener(this);
        // The adapter is set before the indicator is bound to the pager, so the indicator sees the
        // pages.
        mAutoIndicator.setViewPager(mAutoPage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (autoScrollEnabled) {
            // Starts only if showContent has already set the flag; stopped again in onPause.
            mAutoPage.startAutoScroll(5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (autoScrollEnabled) {
            mAutoPage.stopAutoScroll();
        }
    }

    /**
     * Only the back button is bound to this handler; it closes the activity.
     */
    @OnClick(R.id.left_image)
    public void onClick(final View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.left_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndicatorClick(int position) {
        // Ignores taps on the current page and all taps when auto-scroll is off; otherwise
        // switches with animation.
        if (position != mAutoPage.getCurrentItem() && autoScrollEnabled) {
            mAutoPage.setCurrentItem(position, true);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                 int oldx, int oldy) {

        // Alpha is y divided by scrollRange, so with range 422 and threshold 198 it jumps from 0
        // to about 0.47 at y = 199 and reaches 1 at y = 422.
        if(y > scrollThreshold) {
            appbar.setAlpha(y / scrollRange);
        } else {
            appbar.setAlpha(0);
        }

    }

    /**
     * Builds one page per image URL, each loading its image and opening the detail view on tap.
     */
    class FestivalPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list still yields one page so the failure placeholder can be shown.
            return (imageUrls.size() == 0 ? 1 : imageUrls.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(FestivalActivity.this);

            // Inflated without a parent and added to the container by hand below.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_festival_view, null);
            final SimpleDraweeView imageView = (SimpleDraweeView) layout.findViewById(R.id.iv_festival);
            final RelativeLayout fail = (RelativeLayout) layout.findViewById(R.id.rLayout_fail);
            // With no URLs the single page shows only the failure layout and gets no click
            // handler.
            if (imageUrls != null && imageUrls.size() != 0) {
                // The failure overlay becomes visible only if the image load reports failure.
                ImageLoader.showWithListener(imageUrls.get(position), imageView,
                        ScalingUtils.ScaleType.CENTER_CROP, R.color.white_black_20,new BaseControllerListener() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                fail.setVisibility(View.VISIBLE);
                            }
                        });
                // position is captured per page, so each tap opens the detail for its own image.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FestivalThumbPresenter)presenter).openDetail(position);
                    }
                });
            } else {
                fail.setVisibility(View.VISIBLE);
            }
            // The returned view is the page key that isViewFromObject compares by identity and
            // destroyItem removes.
            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View) object);
        }
    }
}
