/*
 * Binds BaseActivity's optional appbar view in its constructor and clears it on unbind; a second
 * unbind throws IllegalStateException because target is already null.
 */
package vlor.net.airing.view.base.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.widget.custom.Appbar;

public class ActivityUnbinder<T extends BaseActivity> implements Unbinder {
  protected  T target;

  public ActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Optional binding: appbar stays null when the layout has no R.id.appbar view.
    target.appbar = finder.findOptionalViewAsType(source, R.id.appbar, "field 'appbar'", Appbar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appbar = null;

    this.target = null;
  }
}
