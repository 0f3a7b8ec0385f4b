/*
 * Binds MsgListFragment2's single refresh view by id, checks that it is an OverScrollRefreshView,
 * and unbind clears that field and the target, throwing if called twice.
 */
package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.widget.refreshview.OverScrollRefreshView;

public class MsgListFragment2Unbinder<T extends MsgListFragment2> implements Unbinder {
  protected T target;

  public MsgListFragment2Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRefreshView = finder.findRequiredViewAsType(source, R.id.refresh_view, "field 'mRefreshView'", OverScrollRefreshView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshView = null;

    this.target = null;
  }
}
