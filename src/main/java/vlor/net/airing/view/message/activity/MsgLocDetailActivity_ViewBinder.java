/*
 * ButterKnife view binder for MsgLocDetailActivity: bind routes through bindActivity, which wraps
 * target, finder and source in a new binder returned as the Unbinder.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgLocDetailActivity_ViewBinder implements ViewBinder<MsgLocDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, MsgLocDetailActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, MsgLocDetailActivity target, Object source) {
    return new MsgLocDetailActivityBinder<>(target, finder, source);
  }
}
