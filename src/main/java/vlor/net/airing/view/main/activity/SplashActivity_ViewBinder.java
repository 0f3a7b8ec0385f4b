/*
 * Butterknife entry point for SplashActivity. It creates a SplashActivityBinder, and the caller
 * keeps the returned Unbinder to release the bindings later.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SplashActivity_ViewBinder implements ViewBinder<SplashActivity> {
  @Override public Unbinder bind(Finder finder, SplashActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SplashActivity target, Object source) {
    return new SplashActivityBinder<>(target, finder, source);
  }
}
