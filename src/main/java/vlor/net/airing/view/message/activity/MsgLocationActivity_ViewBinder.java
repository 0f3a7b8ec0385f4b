/*
 * ButterKnife entry point for MsgLocationActivity: bind delegates to createUnbinder, which returns
 * a new MsgLocationActivityBinder built from the target, finder and source.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgLocationActivity_ViewBinder implements ViewBinder<MsgLocationActivity> {
  @Override
  public Unbinder bind(Finder finder, MsgLocationActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, MsgLocationActivity target, Object source) {
    return new MsgLocationActivityBinder<>(target, finder, source);
  }
}
