/*
 * Answers a bind request for the message option holder by building a MsgOptionHolderBinder from
 * the same finder, target and source and returning it as the unbinder.
 */
package vlor.net.airing.view.main.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgListPopWindows$MsgOptionHolder_ViewBinder implements ViewBinder<MsgListPopWindows.MsgOptionHolder> {
  @Override
  public Unbinder bind(Finder finder, MsgListPopWindows.MsgOptionHolder target, Object source) {
    return new MsgOptionHolderBinder<>(target, finder, source);
  }
}
