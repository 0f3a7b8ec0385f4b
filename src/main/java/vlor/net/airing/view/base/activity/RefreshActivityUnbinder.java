/*
 * Extends the appbar binding with the required recyclerView and clears both on unbind.
 */
package vlor.net.airing.view.base.activity;

import butterknife.internal.Finder;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView;

import vlor.net.airing.R;

public class RefreshActivityUnbinder<T extends BaseRefreshActivity> extends ActivityUnbinder<T> {

  public RefreshActivityUnbinder(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Required binding: the lookup fails if the layout lacks R.id.refresh_recycler.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.refresh_recycler, "field 'recyclerView'", RefreshRecyclerView.class);
  }

  @Override public void unbind() {
    // Saved first because super.unbind sets this.target to null.
    T target = this.target;

    super.unbind();

    target.recyclerView = null;
  }
}
