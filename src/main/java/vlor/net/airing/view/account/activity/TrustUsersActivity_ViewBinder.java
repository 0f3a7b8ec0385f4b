/*
 * Butter Knife entry point for TrustUsersActivity: it binds the activity's annotated views and
 * clicks by returning a TrustUsersActivityBinder for the target.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TrustUsersActivity_ViewBinder implements ViewBinder<TrustUsersActivity> {
  @Override
  public Unbinder bind(Finder finder, TrustUsersActivity target, Object source) {
    return new TrustUsersActivityBinder<>(target, finder, source);
  }
}
