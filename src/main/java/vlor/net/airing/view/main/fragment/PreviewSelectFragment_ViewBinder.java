/*
 * Used by Butter Knife when PreviewSelectFragment calls ButterKnife.bind: bind passes the finder,
 * the fragment and the root view to a new PreviewSelectFragmentUnbinder, which does the lookups
 * and is returned for unbinding later.
 */
package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewSelectFragment_ViewBinder implements ViewBinder<PreviewSelectFragment> {
  @Override
  public Unbinder bind(Finder finder, PreviewSelectFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, PreviewSelectFragment target, Object source) {
    return new PreviewSelectFragmentUnbinder<>(target, finder, source);
  }
}
