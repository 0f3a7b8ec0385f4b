/*
 * Butter Knife view binder for FestivalImgActivity: bind returns a new FestivalImgActivityBinding
 * built from the target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FestivalImgActivity_ViewBinder implements ViewBinder<FestivalImgActivity> {
  @Override
  public Unbinder bind(Finder finder, FestivalImgActivity target, Object source) {
    return new FestivalImgActivityBinding<>(target, finder, source);
  }
}
