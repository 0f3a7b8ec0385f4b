/*
 * Binds the user-photo screen's two required views, a RelativeLayout and an ImageView, to the
 * activity's fields. No click listeners are set, so unbind only clears those two fields after the
 * base class unbinds.
 */
package vlor.net.airing.view.account.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class UserPhotoActivityBinder<T extends UserPhotoActivity> extends ActivityUnbinder<T> {

    public UserPhotoActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mLayout = finder.findRequiredViewAsType(source, R.id.rLayout_user_photo, "field 'mLayout'", RelativeLayout.class);
        target.mImageUser = finder.findRequiredViewAsType(source, R.id.iv_user_user, "field 'mImageUser'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserPhotoActivity target = (UserPhotoActivity) this.target;

        super.unbind();

        target.mLayout = null;
        target.mImageUser = null;
    }
}
