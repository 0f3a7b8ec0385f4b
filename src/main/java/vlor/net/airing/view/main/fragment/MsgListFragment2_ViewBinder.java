package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife entry for MsgListFragment2: bind passes straight to createUnbinder, which wraps
 * target, finder and source in a new MsgListFragment2Unbinder.
 */
public final class MsgListFragment2_ViewBinder implements ViewBinder<MsgListFragment2> {
  @Override
  public Unbinder bind(Finder finder, MsgListFragment2 target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final MsgListFragment2 target,
      Object source) {
    return new MsgListFragment2Unbinder<>(target, finder, source);
  }
}
