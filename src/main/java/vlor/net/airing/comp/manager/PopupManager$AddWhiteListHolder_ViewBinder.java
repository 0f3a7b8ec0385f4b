/*
 * Lets ButterKnife bind PopupManager.AddWhiteListHolder: bind casts the target, and createUnbinder
 * gives PopupHolderBinding the finder, source, holder and both the confirm and cancel ids, the
 * same pair the holder's @OnClick lists.
 */
package vlor.net.airing.comp.manager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import vlor.net.airing.R;

public final class PopupManager$AddWhiteListHolder_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (vlor.net.airing.comp.manager.PopupManager.AddWhiteListHolder)target, source);
    }

    public Unbinder createUnbinder(Finder finder, final vlor.net.airing.comp.manager.PopupManager.AddWhiteListHolder target,
        Object source) {
        return new PopupHolderBinding(finder, source, target, R.id.btn_confirm, R.id.btn_cancel);
    }
}
