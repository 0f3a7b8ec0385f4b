/*
 * Binds a WebActivity by creating a WebActivityUnbinder, whose constructor does all the view
 * lookups; the returned Unbinder undoes the binding.
 */
package vlor.net.airing.view.web.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebActivity_ViewBinder implements ViewBinder<WebActivity> {
    @Override
    public Unbinder bind(Finder finder, WebActivity target, Object source) {
        return bindView(finder, target, source);
    }

    public Unbinder bindView(Finder finder, WebActivity target,
                             Object source) {
        return new WebActivityUnbinder<WebActivity>(target, finder, source);
    }
}
