/*
 * Binds the recycler view of a MsgHistoryActicity when constructed and sets it to null in unbind,
 * on top of the base unbinder.
 */
package vlor.net.airing.view.msgs.activity;

import butterknife.internal.Finder;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MsgHistoryBinder<T extends MsgHistoryActicity> extends ActivityUnbinder<T> {

    public MsgHistoryBinder(T target, Finder finder, Object source) {
        super(target, finder, source);

        // findRequiredViewAsType fails if R.id.recycler_view is absent or is not a
        // RefreshRecyclerView2.
        target.mRefreshView = finder.findRequiredViewAsType(source,
                R.id.recycler_view, "field 'mRefreshView'", RefreshRecyclerView2.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mRefreshView = null;
    }
}
