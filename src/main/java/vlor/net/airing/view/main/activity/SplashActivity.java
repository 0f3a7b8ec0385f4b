/*
 * Runs the splash screen. init() loads a full-screen background and an animated star image into
 * the bound views. onModuleLoaded(), the ModuleView callback, hides the first splash group and
 * inflates a second one from a ViewStub. That group's button opens the home screen and finishes
 * this activity.
 */
package vlor.net.airing.view.main.activity;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.compose.SplashPresenter;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.main.navigation.ModuleContract;

public class SplashActivity extends BaseActivity implements ModuleContract.ModuleView {

    @BindView(R.id.img_splash_bg)
    SimpleDraweeView mImgSplashBg;

    @BindView(R.id.group_splash_1)
    ViewGroup mGroupSplash1;

    @BindView(R.id.img_splash_gif)
    SimpleDraweeView mImgSplashGif;

    @Override
    protected Contract.Presenter createPresenter() {
        return newSplashPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_splash;
    }

    /**
     * Kept separate from createPresenter() so a subclass can supply a different SplashPresenter.
     */
    protected SplashPresenter newSplashPresenter() {
        return new SplashPresenter();
    }

    @Override
    protected void init() {
        // The background is requested at the screen's width and height, with the point (0.5, 1)
        // passed to the loader as well.
        ImageLoader.showResourceWithSize(R.drawable.img_splash_bg, mImgSplashBg, DisplayUtils.getScreenWidth(app),
                DisplayUtils.getScreenHeight(app), new PointF(0.5f, 1f));
        ImageLoader.showResource(mImgSplashGif, R.drawable.gif_splash_star);
    }

    @Override
    public void onModuleLoaded() {
        // Hiding the first group before inflating keeps the two splash stages from showing at the
        // same time.
        mGroupSplash1.setVisibility(View.GONE);
        // inflate() replaces the stub in the hierarchy with its layout, so this lookup finds the
        // stub only on the first call.
        final View group = ((ViewStub) findViewById(R.id.group_splash_2)).inflate();
        group.findViewById(R.id.text_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping text_iknow builds the home intent and hands it to the base class's
                // launchAndFinish.
                launchAndFinish(HomeIntents.buildHomeIntent(app), true);
            }
        });
        // The newly inflated group slides in using the anim_act_right_in animation.
        group.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_act_right_in));
    }
}
