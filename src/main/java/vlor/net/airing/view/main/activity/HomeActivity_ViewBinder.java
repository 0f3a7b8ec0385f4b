/*
 * Binds the views declared in HomeActivity by returning a HomeActivityBinder, whose Unbinder
 * releases the bindings afterwards.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeActivity_ViewBinder implements ViewBinder<HomeActivity> {
  @Override
  public Unbinder bind(Finder finder, HomeActivity target, Object source) {
    return new HomeActivityBinder<>(target, finder, source);
  }
}
