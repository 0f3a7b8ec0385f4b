/*
 * Butter Knife view binder for PublishActivity: bind returns a new PublishActivityBinder built
 * from the target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PublishActivity_ViewBinder implements ViewBinder<PublishActivity> {
  @Override
  public Unbinder bind(Finder finder, PublishActivity target, Object source) {
    return new PublishActivityBinder<>(target, finder, source);
  }
}
