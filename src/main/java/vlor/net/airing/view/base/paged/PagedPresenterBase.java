/*
 * Empty presenter base tying a BaseDialogView to BasePresenter as an ActivityView.
 */
package vlor.net.airing.view.base.paged;

import net.elvinia.app.library.view.presenter.BasePresenter;

import vlor.net.airing.view.base.contract.BaseContract;

public class PagedPresenterBase<V extends BaseContract.BaseDialogView> extends BasePresenter<V> implements BaseContract.ActivityView {

}
