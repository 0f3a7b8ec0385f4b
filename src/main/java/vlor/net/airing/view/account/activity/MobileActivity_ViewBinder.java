/*
 * Butter Knife entry point for MobileActivity: it binds the activity's annotated views and clicks
 * by returning a MobileActivityBinder for the target.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MobileActivity_ViewBinder implements ViewBinder<MobileActivity> {
  @Override
  public Unbinder bind(Finder finder, MobileActivity target, Object source) {
    return new MobileActivityBinder<>(target, finder, source);
  }
}
