/*
 * Binds the user-name screen's only view, a required EditText, to the activity's mEt; unbind
 * clears that field after the base class unbinds.
 */
package vlor.net.airing.view.account.activity;

import android.widget.EditText;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class UserNameActivityBinder<T extends UserNameActivity> extends ActivityUnbinder<T> {

    public UserNameActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mEt = finder.findRequiredViewAsType(source, R.id.et_user_name, "field 'mEt'", EditText.class);
    }

    @Override
    public void unbind() {
        UserNameActivity target = (UserNameActivity) this.target;

        super.unbind();

        target.mEt = null;
    }
}
