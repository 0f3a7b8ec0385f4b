/*
 * Casts the bind target to MsgBackActivity and returns a new MsgBackActivityBinder for it as the
 * Unbinder; a target of another type throws ClassCastException.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgBackActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (MsgBackActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, MsgBackActivity target, Object source) {
    return new MsgBackActivityBinder<>(target, finder, source);
  }
}
