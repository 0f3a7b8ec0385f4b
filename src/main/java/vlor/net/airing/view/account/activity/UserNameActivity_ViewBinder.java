/*
 * Butter Knife binder that delegates UserNameActivity's view binding to a UserNameActivityBinder
 * built from the target, finder and source.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserNameActivity_ViewBinder implements ViewBinder<UserNameActivity> {
  @Override
  public Unbinder bind(Finder finder, UserNameActivity target, Object source) {
    return new UserNameActivityBinder<>(target, finder, source);
  }
}
