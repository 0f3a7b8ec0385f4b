/*
 * Answers a bind request for the location view holder by building a LocationViewHolderBinder from
 * the same finder, target and source and returning it as the unbinder.
 */
package vlor.net.airing.view.main.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgEditPopWindows$LocationViewHolder_ViewBinder implements ViewBinder<MsgEditPopWindows.LocationViewHolder> {
  @Override
  public Unbinder bind(Finder finder, MsgEditPopWindows.LocationViewHolder target, Object source) {
    return new LocationViewHolderBinder<>(target, finder, source);
  }
}
