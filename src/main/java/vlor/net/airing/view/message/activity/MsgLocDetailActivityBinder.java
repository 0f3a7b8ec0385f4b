/*
 * Attaches MsgLocDetailActivity to its views: a Baidu MapView, three address TextViews and the
 * left_image back view. The back view is stored both on target.mBack and in this binder. Clicks on
 * it pass through a debounced listener to target.onClick. unbind clears every field it set and
 * removes the listener through mBack2, so the constructor must have completed first.
 */
package vlor.net.airing.view.message.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.baidu.mapapi.map.MapView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MsgLocDetailActivityBinder<T extends MsgLocDetailActivity> extends ActivityUnbinder<T>{

    /**
     * The same view as target.mBack, held here so unbind can still reach it after the target field
     * is cleared.
     */
    private View mBack2;

    public MsgLocDetailActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mapView = finder.findRequiredViewAsType(source, R.id.bmap_message, "field 'mapView'", MapView.class);
        target.title = finder.findRequiredViewAsType(source, R.id.tv_message_address_title, "field 'title'", TextView.class);
        target.notify = finder.findRequiredViewAsType(source, R.id.tv_message_address_notify, "field 'notify'", TextView.class);
        target.content = finder.findRequiredViewAsType(source, R.id.tv_message_address_content, "field 'content'", TextView.class);
        View view;
        // One lookup serves both the mBack field and the click binding, which is why the
        // description names both.
        view = finder.findRequiredView(source, R.id.left_image, "field 'mBack' and method 'onClick'");
        target.mBack = view;
        mBack2 = view;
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
        target.mapView = null;
        target.title = null;
        target.notify = null;
        target.content = null;
        // mBack is nulled before the listener is removed below. This works only because mBack2
        // keeps its own reference to the view.
        target.mBack = null;

        mBack2.setOnClickListener(null);
        mBack2 = null;
    }
}
