/*
 * Binds the splash activity's two drawee image views and its view group from the source by
 * resource id, with each lookup required, and clears those three fields again in unbind after the
 * base unbinder has run.
 */
package vlor.net.airing.view.main.activity;

import android.view.ViewGroup;

import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class SplashActivityBinder<T extends SplashActivity> extends ActivityUnbinder<T> {
  public SplashActivityBinder(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mImgSplashGif = finder.findRequiredViewAsType(source, R.id.img_splash_gif, "field 'mImgSplashGif'", SimpleDraweeView.class);
    target.mImgSplashBg = finder.findRequiredViewAsType(source, R.id.img_splash_bg, "field 'mImgSplashBg'", SimpleDraweeView.class);
    target.mGroupSplash1 = finder.findRequiredViewAsType(source, R.id.group_splash_1, "field 'mGroupSplash1'", ViewGroup.class);
  }

  @Override public void unbind() {
    // The target is held in a local before super.unbind() runs, so the three fields below are
    // nulled on it whatever the base does with its own reference.
    T target = this.target;
    super.unbind();

    target.mImgSplashGif = null;
    target.mImgSplashBg = null;
    target.mGroupSplash1 = null;
  }
}
