/*
 * Butter Knife view binder for FestivalActivity: bind returns a new FestivalActivityBinding built
 * from the target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FestivalActivity_ViewBinder implements ViewBinder<FestivalActivity> {
  @Override
  public Unbinder bind(Finder finder, FestivalActivity target, Object source) {
    return new FestivalActivityBinding<>(target, finder, source);
  }
}
