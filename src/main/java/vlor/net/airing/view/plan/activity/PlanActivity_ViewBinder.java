/*
 * Butter Knife view binder for PlanActivity: bind returns a new PlanActivityBinding built from the
 * target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlanActivity_ViewBinder implements ViewBinder<PlanActivity> {
  @Override
  public Unbinder bind(Finder finder, PlanActivity target, Object source) {
    return new PlanActivityBinding<>(target, finder, source);
  }
}
