/*
 * Lets ButterKnife bind PopupManager.AddArrangeHolder: bind casts the target, and createUnbinder
 * gives PopupHolderBinding the finder, source, holder and the confirm button id, returning it as
 * the Unbinder.
 */
package vlor.net.airing.comp.manager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import vlor.net.airing.R;

public final class PopupManager$AddArrangeHolder_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (vlor.net.airing.comp.manager.PopupManager.AddArrangeHolder)target, source);
    }

    public Unbinder createUnbinder(Finder finder, final vlor.net.airing.comp.manager.PopupManager.AddArrangeHolder target,
        Object source) {
        // The id matches the holder's @OnClick list.
        return new PopupHolderBinding(finder, source, target, R.id.btn_confirm);
    }
}
