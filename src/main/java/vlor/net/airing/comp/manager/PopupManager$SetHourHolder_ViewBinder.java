/*
 * Binds PopupManager.SetHourHolder: createUnbinder stores the recycler view in the holder's field,
 * which initView then configures, and gives PopupHolderBinding the cancel and confirm ids.
 */
package vlor.net.airing.comp.manager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import vlor.net.airing.R;

public final class PopupManager$SetHourHolder_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (vlor.net.airing.comp.manager.PopupManager.SetHourHolder)target, source);
    }

    public Unbinder createUnbinder(Finder finder, final vlor.net.airing.comp.manager.PopupManager.SetHourHolder target,
        Object source) {
        // Binding fails here if the layout lacks this RecyclerView.
        target.mRecycleView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycleView'", android.support.v7.widget.RecyclerView.class);
        return new PopupHolderBinding(finder, source, target, R.id.btn_cancle, R.id.btn_confirm);
    }
}
