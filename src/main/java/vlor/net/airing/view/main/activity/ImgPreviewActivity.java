/*
 * Shows a swipeable full-screen preview of a list of images, one fragment per image, with a
 * "current/total" counter. The presenter calls showImages with the media list and the starting
 * position. That call sizes a spacer to the status bar height, attaches a pager adapter, jumps to
 * the position and starts tracking page changes for the counter. Tapping the back image or the
 * counter closes the screen.
 */
package vlor.net.airing.view.main.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.widget.PreviewViewPager;

import java.util.ArrayList;

import net.elvinia.app.library.util.DisplayUtils;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents.ImgPreviewPresenter;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents.ImgPreviewView;
import vlor.net.airing.view.main.fragment.ImgPreviewFragment;

public class ImgPreviewActivity extends BaseActivity implements ImgPreviewView{

    @BindView(R.id.preview_pager)
    PreviewViewPager mViewPager;
    @BindView(R.id.lLayout_bar)
    View mBarLayout;
    @BindView(R.id.tv_preview)
    TextView mText;
    @BindView(R.id.bar_top)
    View mBarTop;

    /**
     * Image count kept for the page listener, which rebuilds the counter text on every page
     * change.
     */
    private int mSize;


    @Override
    protected ImgPreviewPresenter createPresenter() {
        return newImgPreviewPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_imgs_preview;
    }

    /**
     * createPresenter delegates here, so overriding it supplies a different ImgPreviewPresenter.
     */
    protected ImgPreviewPresenter newImgPreviewPresenter() {
        return new vlor.net.airing.view.main.compose.ImagePreviewPresenter();
    }

    @Override
    public void showImages(ArrayList<LocalMedia> media, int position) {
        adjustStatusBarHeight();
        // The media must be set on the adapter before it is attached, because getCount reads the
        // list size.
        mSize = media.size();
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        adapter.setMedia(media);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);
        // Positions start at 0, so position 0 of 5 images shows "1/5".
        mText.setText((position+1)+"/"+mSize);
        setupPageListener();
    }

    /**
     * Before KitKat the spacer height stays 0; from KitKat on it matches the status bar so the top
     * bar sits below it.
     */
    private void adjustStatusBarHeight() {
        int sbHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sbHeight = DisplayUtils.getActivityStatusBarHeight(this);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBarTop.getLayoutParams();
        lp.height = sbHeight;
        mBarTop.setLayoutParams(lp);
    }

    public void setupPageListener(){
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mText.setText((position + 1) + "/" + mSize);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions it does not already hold, so each
     * image's fragment is built on demand.
     */
    public class PreviewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<LocalMedia> media;

        public PreviewPagerAdapter(FragmentManager localFragmentManager) {
            super(localFragmentManager);
        }

        public void setMedia(ArrayList<LocalMedia> media) {
            this.media = media;
        }

        @Override
        public Fragment getItem(int paramInt){
            return ImgPreviewFragment.newInstance(media.get(paramInt));
        }

        @Override
        public int getCount(){
            return this.media.size();
        }
    }

    /**
     * Both the back image and the counter text close the preview.
     */
    @OnClick({R.id.left_image,R.id.tv_preview})
    public void onClick(View view){
        finish();
    }
}
