/*
 * Butter Knife binder that delegates UserActivity's view binding to a UserActivityBinder built
 * from the target, finder and source.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserActivity_ViewBinder implements ViewBinder<UserActivity> {
  @Override
  public Unbinder bind(Finder finder, UserActivity target, Object source) {
    return new UserActivityBinder<>(target, finder, source);
  }
}
