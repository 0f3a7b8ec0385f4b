/*
 * Stores the home screen's drawer layout and its two content containers on a HomeActivity, and
 * nulls them again in unbind().
 */
package vlor.net.airing.view.main.activity;

import android.support.v4.widget.DrawerLayout;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class HomeActivityBinder<T extends HomeActivity> extends ActivityUnbinder<T> {
    public HomeActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mDrawerLayout = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        // mRightContent and mHomeContent are taken as plain View, so no type check is made on
        // these two, unlike the DrawerLayout above.
        target.mRightContent = finder.findRequiredView(source, R.id.right_fragment, "field 'mRightContent'");
        target.mHomeContent = finder.findRequiredView(source, R.id.home_fragment, "field 'mHomeContent'");
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mDrawerLayout = null;
        target.mRightContent = null;
        target.mHomeContent = null;
    }
}
