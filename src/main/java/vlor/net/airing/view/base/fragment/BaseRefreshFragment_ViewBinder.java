/*
 * Creates a RefreshFragmentUnbinder for a BaseRefreshFragment; the view lookup itself happens in
 * that unbinder's constructor.
 */
package vlor.net.airing.view.base.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseRefreshFragment_ViewBinder implements ViewBinder<BaseRefreshFragment> {
  @Override
  public Unbinder bind(Finder finder, BaseRefreshFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, BaseRefreshFragment target, Object source) {
    return new RefreshFragmentUnbinder<>(target, finder, source);
  }
}
