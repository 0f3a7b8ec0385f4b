/*
 * Nests a module view and presenter in an interface. Member types of an interface are implicitly
 * public and static, so these need no modifiers to be used like the public nested types in sibling
 * classes.
 */
package vlor.net.airing.view.main.navigation;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;

public interface ModuleContract extends BaseContract {

    @SuppressWarnings("all")
    interface ModuleView extends BaseDialogView {
        void onModuleLoaded();
    }

    @SuppressWarnings("all")
    interface ModulePresenter extends ActivityView {
    }
}
