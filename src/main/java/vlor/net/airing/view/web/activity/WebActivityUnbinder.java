/*
 * Binds WebActivity's view fields and its panel click handler from the layout, and releases them
 * again. The constructor looks up each view by id, fails if one is absent, assigns it to the
 * target's fields and forwards taps on layout_abnormal to WebActivity.onClick through a debouncing
 * listener. unbind reverses this by nulling the fields and removing the listener.
 */
package vlor.net.airing.view.web.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class WebActivityUnbinder<T extends WebActivity> extends ActivityUnbinder<T> {
    /**
     * Kept so that unbind can remove the click listener even after the target's mEmptyLayout field
     * has been cleared.
     */
    private View emptyLayoutView;

    public WebActivityUnbinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mWebView = finder.findRequiredViewAsType(source, R.id.webview,
                "field 'mWebView'", WebView.class);

        // One lookup serves both the field and the click binding, so the description names both.
        View view = finder.findRequiredView(source, R.id.layout_abnormal,
                "field 'mEmptyLayout' and method 'onClick'");
        target.mEmptyLayout = finder.castView(view, R.id.layout_abnormal,
                "field 'mEmptyLayout'", LinearLayout.class);
        this.emptyLayoutView = view;
        // The debouncing listener filters repeated rapid clicks, so a double tap triggers one
        // retry rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mEmptyIv = finder.findRequiredViewAsType(source,
                R.id.img_abnormal, "field 'mEmptyIv'", ImageView.class);
        target.mEmptyText = finder.findRequiredViewAsType(source,
                R.id.text_abnormal, "field 'mEmptyText'", TextView.class);
        target.mEmptyNotify = finder.findRequiredViewAsType(source,
                R.id.text_abnormal_nitify, "field 'mEmptyNotify'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Copied before super.unbind runs; the field clearing below works through this local copy.
        T target = this.target;

        super.unbind();

        target.mWebView = null;
        target.mEmptyLayout = null;
        target.mEmptyIv = null;
        target.mEmptyText = null;
        target.mEmptyNotify = null;

        this.emptyLayoutView.setOnClickListener(null);
        this.emptyLayoutView = null;
    }
}
