/*
 * Binds the views declared in ArrangeActivity by returning an ArrangeActivityBinder, whose
 * Unbinder releases them later.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArrangeActivity_ViewBinder implements ViewBinder<ArrangeActivity> {
  @Override
  public Unbinder bind(Finder finder, ArrangeActivity target, Object source) {
    return new ArrangeActivityBinder<>(target, finder, source);
  }
}
