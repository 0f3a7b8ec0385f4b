/*
 * Binds the arrange screen's title image, lyric view and empty-state views onto an
 * ArrangeActivity, and sends taps on the empty-state layout to the activity's onClick. The
 * constructor stores the views and installs the listener. unbind() clears the fields and detaches
 * that listener.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.lrcview.LrcView;

public class ArrangeActivityBinder<T extends ArrangeActivity> extends ActivityUnbinder<T> {
    /**
     * Kept apart from target.mEmptyLayout so unbind() can remove the click listener after the
     * activity's field has been nulled.
     */
    private View emptyLayoutView;

    public ArrangeActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mIvTitle = finder.findRequiredViewAsType(source, R.id.iv_arrange_title, "field 'mIvTitle'", ImageView.class);
        target.mLrcView = finder.findRequiredViewAsType(source, R.id.lrcView, "field 'mLrcView'", LrcView.class);
        View view;
        // The view is fetched untyped first and then cast, so one lookup serves both the field and
        // the listener. The cast throws if the view is not a LinearLayout.
        view = finder.findRequiredView(source, R.id.layout_abnormal, "field 'mEmptyLayout' and method 'onClick'");
        target.mEmptyLayout = finder.castView(view, R.id.layout_abnormal, "field 'mEmptyLayout'", LinearLayout.class);
        emptyLayoutView = view;
        // Butterknife's debouncing listener drops a tap that arrives before the previous one has
        // been handled, so a rapid double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mEmptyIv = finder.findRequiredViewAsType(source, R.id.img_abnormal, "field 'mEmptyIv'", ImageView.class);
        target.mEmptyText = finder.findRequiredViewAsType(source, R.id.text_abnormal, "field 'mEmptyText'", TextView.class);
        target.mEmptyNotify = finder.findRequiredViewAsType(source, R.id.text_abnormal_nitify, "field 'mEmptyNotify'", TextView.class);
    }

    @Override public void unbind() {
        T target = this.target;

        super.unbind();

        target.mIvTitle = null;
        target.mLrcView = null;
        target.mEmptyLayout = null;
        target.mEmptyIv = null;
        target.mEmptyText = null;
        target.mEmptyNotify = null;

        // Removing the listener releases the anonymous class, which captured target in the
        // constructor.
        emptyLayoutView.setOnClickListener(null);
        emptyLayoutView = null;
    }
}
