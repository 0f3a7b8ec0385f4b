package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Connects MsgListFragment to Butter Knife: bind forwards to createUnbinder, and that returns a
 * fresh MsgListFragmentUnbinder made from the target, finder and source.
 */
public final class MsgListFragment_ViewBinder implements ViewBinder<MsgListFragment> {
  @Override
  public Unbinder bind(Finder finder, MsgListFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final MsgListFragment target,
      Object source) {
    return new MsgListFragmentUnbinder<>(target, finder, source);
  }
}
