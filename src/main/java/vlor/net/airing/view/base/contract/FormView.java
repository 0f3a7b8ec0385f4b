/*
 * Presenter type for BaseFormActivity, adding nothing to BaseContract.ActivityView.
 */
package vlor.net.airing.view.base.contract;

public interface FormView extends BaseContract.ActivityView {
}
