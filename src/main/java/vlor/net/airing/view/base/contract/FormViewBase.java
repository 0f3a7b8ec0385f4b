/*
 * View side of a form screen, adding nothing to BaseDialogView.
 */
package vlor.net.airing.view.base.contract;

public interface FormViewBase extends BaseContract.BaseDialogView {
}
