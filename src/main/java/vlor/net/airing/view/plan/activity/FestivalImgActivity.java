/*
 * Shows festival images full screen in a pager, one caption under each image, starting at a page
 * given by the presenter. The presenter calls showImages with URL and caption lists and a start
 * position; this loads the action sheet colours, sets the adapter and indicator, and jumps to the
 * start page. Once a page's image has loaded, a long press on it records its position in index and
 * opens an action sheet with one item. Choosing that item hands the recorded page's URL to the
 * presenter's openUrl. index is the state shared between the long-press handler and onItemClick.
 */
package vlor.net.airing.view.plan.activity;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.plan.contract.FestivalImgContract;
import vlor.net.airing.view.plan.edit.FestivalDetailPresenter;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.autoscroll.AutoScrollViewPager;
import vlor.net.airing.widget.autoscroll.CirclePageIndicator;

public class FestivalImgActivity extends BaseActivity implements FestivalImgContract.FestivalImgView,OnItemClickListener,CirclePageIndicator.OnIndicatorClickListener {

    @BindView(R.id.auto_viewpager)
    AutoScrollViewPager mAutoPage;
    @BindView(R.id.auto_indicator)
    CirclePageIndicator mAutoIndicator;
    @BindView(R.id.left_image)       View mBack;

    /**
     * The single action sheet entry; onItemClick acts only on its position 0.
     */
    private String[] menuItems2={"保存图片"};

    /**
     * Action sheet colours, loaded in showImages before any page can be long-pressed.
     */
    private int textColor;
    private int cancelColor;

    private List<String> imageUrls = null;
    /**
     * Captions indexed by the same position as imageUrls, so this list needs at least as many
     * entries.
     */
    private List<String> imageTexts = null;

    /**
     * -1 until a long press; then holds the page whose URL onItemClick uses.
     */
    private int index = -1;

    @Override
    protected Contract.Presenter createPresenter() {
        return createFestivalImgPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_festival_img;
    }

    protected FestivalDetailPresenter createFestivalImgPresenter() {
        return new FestivalDetailPresenter();
    }

    @Override
    protected void init() {
        // Same back button sizing as the festival page: 42 dp square, placed below the status bar
        // from KitKat on.
        int buttonSize = DisplayUtils.dipToPixelsFromContext(this, 42.0f);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusHeight = DisplayUtils.getActivityStatusBarHeight(this);
        }
        rlp.setMargins(0, statusHeight, 0, 0);

        rlp.width = buttonSize;
        rlp.height = buttonSize;
        mBack.setLayoutParams(rlp);
    }

    @Override
    public void showImages(ArrayList<String> imgUrls,ArrayList<String> texts, final int position) {
        Resources resource = this.getResources();
        textColor = resource.getColor(R.color.black);
        cancelColor = resource.getColor(R.color.black_44);
        imageUrls = imgUrls;
        imageTexts = texts;
        mAutoPage.setAdapter(new FestivalImgPagerAdapter());
        mAutoIndicator.setOnIndicatorClickListener(this);
        mAutoIndicator.setViewPager(mAutoPage);
        // Page 0 is the default, so only a later start page needs a jump; it is posted to run
        // after the current UI pass instead of immediately.
        if (position > 0) {
            mAutoPage.post(new Runnable() {
                @Override
                public void run() {
                    mAutoPage.setCurrentItem(position);
                }
            });

        }
    }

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
    public void onItemClick(Object o, int position) {
        // Acts only on the single item, only after a long press set index, and only while index is
        // within the URL list.
        if(position==0) {
            if(index >= 0) {
                if(imageUrls.size() > index) {
                    ((FestivalDetailPresenter)presenter).openUrl(imageUrls.get(index));
                }
            }
        }
    }

    @Override
    public void onIndicatorClick(int position) {
        // Switches only when a different dot is tapped; unlike the festival page there is no
        // auto-scroll check.
        if (position != mAutoPage.getCurrentItem()) {
            mAutoPage.setCurrentItem(position);
        }
    }

    class FestivalImgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list still yields one page for the failure placeholder.
            return (imageUrls.size() == 0 ? 1 : imageUrls.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(FestivalImgActivity.this);

            // Final so the load listener below can attach the long-press handler to it.
            final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_festival_img_view, null);
            final SimpleDraweeView imageView = (SimpleDraweeView) layout.findViewById(R.id.iv_festival_img);
            final ImageView fail = (ImageView) layout.findViewById(R.id.iv_festival_fail);
            final TextView textView = (TextView) layout.findViewById(R.id.tv_festival_img);
            if (imageUrls != null && imageUrls.size() != 0) {
                ImageLoader.showWithListener(imageUrls.get(position), imageView,
                        ScalingUtils.ScaleType.CENTER_CROP, R.color.white_black_20,new BaseControllerListener() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        fail.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // long press opens the menu only once the image has loaded
                        layout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Records this page so onItemClick knows which URL to pass on.
                                index = position;
                                FestivalImgActivity.this.showActionSheetWithColor("取 消", cancelColor, menuItems2, textColor, FestivalImgActivity.this);
                                // Returning true consumes the long press.
                                return true;
                            }
                        });
                    }
                });
                // The caption comes from the same position as the image.
                textView.setText(imageTexts.get(position));
            } else {
                fail.setVisibility(View.VISIBLE);
                // With no URLs the placeholder page gets an empty caption.
                textView.setText("");
            }

            // The returned view is the page key matched by identity in isViewFromObject and
            // removed in destroyItem.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View) object);
        }
    }
}
