/*
 * Supplies view and presenter contracts that add nothing to BaseDialogView and ActivityView, for a
 * screen that needs only the base behaviour under named types.
 */
package vlor.net.airing.view.main.navigation;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;

public class SimpleContract implements BaseContract {
    @SuppressWarnings("all")
    public interface SimpleView extends BaseDialogView {
    }

    @SuppressWarnings("all")
    public interface SimplePresenter extends ActivityView {
    }
}
