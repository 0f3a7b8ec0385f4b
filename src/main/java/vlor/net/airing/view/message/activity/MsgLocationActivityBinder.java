/*
 * Binds MsgLocationActivity's map screen: a Baidu MapView, the address recycler view, a progress
 * layout held as a plain View, and the search layout and text. The bmap_local and bmap_search
 * views each get their own debounced listener, and both forward to the same target.onClick. The
 * activity can tell the two apart only by the view it receives. unbind clears the five target
 * fields and detaches both listeners.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.baidu.mapapi.map.MapView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MsgLocationActivityBinder<T extends MsgLocationActivity> extends ActivityUnbinder<T>{

    /**
     * These two references are the only way to reach the clickable views, which have no fields on
     * the target, and unbind needs them to detach the listeners.
     */
    private View bmap_local2;

    private View bmap_search2;

    public MsgLocationActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mBmap = finder.findRequiredViewAsType(source, R.id.bmap_message, "field 'mBmap'", MapView.class);
        target.mRecycleView = finder.findRequiredViewAsType(source, R.id.recyclerView_message_address, "field 'mRecycleView'", RecyclerView.class);
        // The untyped lookup stores mPb as a plain View, with no cast check.
        target.mPb = finder.findRequiredView(source, R.id.rLayout_bar, "field 'mPb'");
        target.mLayoutSearch = finder.findRequiredViewAsType(source, R.id.lLayout_map, "field 'mLayoutSearch'", LinearLayout.class);
        target.mTextSearch = finder.findRequiredViewAsType(source, R.id.text_map, "field 'mTextSearch'", TextView.class);
        View view;
        view = finder.findRequiredView(source, R.id.bmap_local, "method 'onClick'");
        bmap_local2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The local view variable is reused here; bmap_local2 already holds the first view, so
        // nothing is lost.
        view = finder.findRequiredView(source, R.id.bmap_search, "method 'onClick'");
        bmap_search2 = view;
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
        target.mBmap = null;
        target.mRecycleView = null;
        target.mPb = null;
        target.mLayoutSearch = null;
        target.mTextSearch = null;

        // Each view has its own anonymous listener that refers to target, so both listeners must
        // be removed.
        bmap_local2.setOnClickListener(null);
        bmap_local2 = null;
        bmap_search2.setOnClickListener(null);
        bmap_search2 = null;
    }
}
