/*
 * Binds ContsGroupEditActivity's recycler view and forwards debounced clicks on the group_add_user
 * view to target.onClick. unbind, which must follow construction, clears the recycler field and
 * removes that listener.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class ContsGroupEditActivityBinder<T extends ContsGroupEditActivity> extends ActivityUnbinder<T>{

    /**
     * Held only so unbind can detach the click listener from this view.
     */
    private View group_add_user2;

    public ContsGroupEditActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = finder.findRequiredView(source, R.id.group_add_user, "method 'onClick'");
        group_add_user2 = view;
        // DebouncingOnClickListener lets one click through from a quick burst of clicks, so a
        // double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();
        target.mRecyclerView = null;

        group_add_user2.setOnClickListener(null);
        group_add_user2 = null;
    }
}
