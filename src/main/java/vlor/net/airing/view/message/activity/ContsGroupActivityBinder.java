/*
 * Wires a ContsGroupActivity to its layout. The constructor finds the recycler view, the
 * abnormal-state view and the create text by resource id and stores them on the target's fields.
 * It then gives the group_create view a debounced click listener that forwards to target.onClick.
 * unbind reverses both steps: it clears the view fields and detaches the listener through the view
 * reference this binder kept.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.custom.AbnormalView;

public class ContsGroupActivityBinder<T extends ContsGroupActivity> extends ActivityUnbinder<T>{

    /**
     * Kept only so unbind can remove the click listener, since the target has no field for this
     * view.
     */
    private View group_create2;

    public ContsGroupActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mAbnormalView = finder.findRequiredViewAsType(source, R.id.abnormal_view, "field 'mAbnormalView'", AbnormalView.class);
        target.mTextCreate = finder.findRequiredViewAsType(source, R.id.text_create, "field 'mTextCreate'", TextView.class);
        View view;
        // The description is the text the finder puts in its error if the id is missing from the
        // layout, and it names the method that needed the view.
        view = finder.findRequiredView(source, R.id.group_create, "method 'onClick'");
        group_create2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied into a local before super.unbind() so the fields below can still be cleared even
        // if the base class resets this.target.
        T target = this.target;

        super.unbind();
        target.mRecyclerView = null;
        target.mAbnormalView = null;
        target.mTextCreate = null;

        // Removing the listener drops the anonymous class's reference to target, so the view no
        // longer holds the activity.
        group_create2.setOnClickListener(null);
        group_create2 = null;
    }
}
