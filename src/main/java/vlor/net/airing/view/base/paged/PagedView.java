/*
 * Presenter base for FormViewBase views that implements FormView without adding members.
 */
package vlor.net.airing.view.base.paged;

import vlor.net.airing.view.base.contract.FormView;
import vlor.net.airing.view.base.contract.FormViewBase;

public class PagedView<V extends FormViewBase>  extends PagedPresenterBase<V> implements FormView {

}
