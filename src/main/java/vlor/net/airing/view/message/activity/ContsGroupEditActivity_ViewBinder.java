/*
 * ButterKnife view binder for ContsGroupEditActivity: bind routes through bindActivity, which
 * wraps target, finder and source in a new binder returned as the Unbinder.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContsGroupEditActivity_ViewBinder implements ViewBinder<ContsGroupEditActivity> {
  @Override
  public Unbinder bind(Finder finder, ContsGroupEditActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, ContsGroupEditActivity target, Object source) {
    return new ContsGroupEditActivityBinder<>(target, finder, source);
  }
}
