/*
 * Casts the bind target to PreviewDeleteActivity and returns a new PreviewDeleteActivityBinder for
 * it as the Unbinder; a target of another type throws ClassCastException.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewDeleteActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (PreviewDeleteActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, PreviewDeleteActivity target, Object source) {
    return new PreviewDeleteActivityBinder<>(target, finder, source);
  }
}
