/*
 * Gives ButterKnife a MsgHistoryBinder that binds the activity's recycler view from source and
 * clears it on unbind.
 */
package vlor.net.airing.view.msgs.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgHistoryActicity_ViewBinder implements ViewBinder<MsgHistoryActicity> {
  @Override
  public Unbinder bind(Finder finder, MsgHistoryActicity target, Object source) {
    return new MsgHistoryBinder<>(target, finder, source);
  }
}
