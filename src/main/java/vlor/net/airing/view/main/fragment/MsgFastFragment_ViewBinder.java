/*
 * Hooks MsgFastFragment into Butter Knife: bind delegates to createUnbinder, which returns a new
 * MsgFastFragmentUnbinder built from the target, finder and source.
 */
package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgFastFragment_ViewBinder implements ViewBinder<MsgFastFragment> {
  @Override
  public Unbinder bind(Finder finder, MsgFastFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final MsgFastFragment target,
      Object source) {
    return new MsgFastFragmentUnbinder<>(target, finder, source);
  }
}
