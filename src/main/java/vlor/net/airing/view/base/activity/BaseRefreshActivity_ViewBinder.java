/*
 * Binds a BaseRefreshActivity by returning a RefreshActivityUnbinder, which looks up the appbar
 * through its parent constructor and then the required recycler view.
 */
package vlor.net.airing.view.base.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseRefreshActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (BaseRefreshActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder, BaseRefreshActivity target, Object source) {
    return  new RefreshActivityUnbinder<BaseRefreshActivity>(target, finder, source);
  }
}
