/*
 * Casts the bind target to PreviewSelectActivity and returns a new PreviewSelectActivityBinder for
 * it as the Unbinder; a target of another type throws ClassCastException.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewSelectActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (PreviewSelectActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, PreviewSelectActivity target, Object source) {
    return new PreviewSelectActivityBinder<>(target, finder, source);
  }
}
