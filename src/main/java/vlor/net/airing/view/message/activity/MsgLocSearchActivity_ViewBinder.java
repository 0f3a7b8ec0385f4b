/*
 * ButterKnife view binder for MsgLocSearchActivity: bind routes through bindActivity, which wraps
 * target, finder and source in a new binder returned as the Unbinder.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgLocSearchActivity_ViewBinder implements ViewBinder<MsgLocSearchActivity> {
  @Override
  public Unbinder bind(Finder finder, MsgLocSearchActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, MsgLocSearchActivity target, Object source) {
    return new MsgLocSearchActivityBinder<>(target, finder, source);
  }
}
