/*
 * Casts the bind target to MsgEditActivity and returns a new MsgEditActivityBinder for it as the
 * Unbinder; a target of another type throws ClassCastException.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgEditActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (MsgEditActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, MsgEditActivity target, Object source) {
    return new MsgEditActivityBinder<>(target, finder, source);
  }
}
