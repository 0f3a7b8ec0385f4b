/*
 * Implements ButterKnife's ViewBinder for VerifyActivity. bind forwards to bindActivity, and the
 * VerifyActivityBinder it returns is the Unbinder the caller later uses to release the views.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VerifyActivity_ViewBinder implements ViewBinder<VerifyActivity> {
    @Override
    public Unbinder bind(Finder finder, VerifyActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, VerifyActivity target, Object source) {
        return new VerifyActivityBinder<VerifyActivity>(target, finder, source);
    }
}
