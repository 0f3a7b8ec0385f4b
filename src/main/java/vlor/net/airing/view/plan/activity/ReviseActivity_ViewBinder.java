/*
 * Butter Knife view binder for ReviseActivity: bind returns a new ReviseActivityBinder built from
 * the target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReviseActivity_ViewBinder implements ViewBinder<ReviseActivity> {
  @Override
  public Unbinder bind(Finder finder, ReviseActivity target, Object source) {
    return new ReviseActivityBinder<>(target, finder, source);
  }
}
