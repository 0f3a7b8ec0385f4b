/*
 * Binds and releases the recyclerView field of a BaseRefreshFragment. The constructor looks up
 * refresh_recycler through the Finder and stores the target. unbind sets the field back to null
 * and forgets the target, so a second unbind throws IllegalStateException.
 */
package vlor.net.airing.view.base.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import vlor.net.airing.R;

public class RefreshFragmentUnbinder<T extends BaseRefreshFragment> implements Unbinder {
  protected T target;

  public RefreshFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType is expected to fail when the view is missing or of another type,
    // rather than leave the field null.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.refresh_recycler, "field 'recyclerView'", RefreshRecyclerView2.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
