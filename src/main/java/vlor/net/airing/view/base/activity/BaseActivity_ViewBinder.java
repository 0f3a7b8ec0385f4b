/*
 * Binds a BaseActivity: bind casts the target and returns an ActivityUnbinder, whose constructor
 * does the actual appbar lookup.
 */
package vlor.net.airing.view.base.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (BaseActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder, BaseActivity target, Object source) {
    return  new ActivityUnbinder<BaseActivity>(target, finder, source);
  }
}
