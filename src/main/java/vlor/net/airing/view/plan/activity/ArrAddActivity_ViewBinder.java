/*
 * Butter Knife view binder for ArrAddActivity: bind returns a new ArrAddActivityBinding built from
 * the target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArrAddActivity_ViewBinder implements ViewBinder<ArrAddActivity> {
  @Override
  public Unbinder bind(Finder finder, ArrAddActivity target, Object source) {
    return new ArrAddActivityBinding<>(target, finder, source);
  }
}
