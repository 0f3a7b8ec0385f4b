/*
 * Binds the trusted-users screen. The constructor fills the activity's list and content fields and
 * sends clicks on the invite group to onClick; unbind clears those fields and removes the
 * listener.
 */
package vlor.net.airing.view.account.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class TrustUsersActivityBinder<T extends TrustUsersActivity> extends ActivityUnbinder<T> {

    private View inviteView;

    public TrustUsersActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mGroupContent = finder.findRequiredView(source, R.id.group_content, "field 'mGroupContent'");
        // The invite group is held only by this binder, which is how unbind can still reach it to
        // drop the listener.
        inviteView = finder.findRequiredView(source, R.id.group_invite, "method 'onClick'");
        inviteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Taken as a local before super.unbind(), so the fields below are cleared on that same
        // activity.
        TrustUsersActivity target = (TrustUsersActivity) this.target;

        super.unbind();

        target.mRecyclerView = null;
        target.mGroupContent = null;

        inviteView.setOnClickListener(null);
        inviteView = null;
    }
}
