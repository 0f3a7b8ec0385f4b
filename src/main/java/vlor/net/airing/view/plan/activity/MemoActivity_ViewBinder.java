/*
 * Butter Knife view binder for MemoActivity: bind returns a new MemoActivityBinding built from the
 * target, finder and source as the Unbinder.
 */
package vlor.net.airing.view.plan.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MemoActivity_ViewBinder implements ViewBinder<MemoActivity> {
  @Override
  public Unbinder bind(Finder finder, MemoActivity target, Object source) {
    return new MemoActivityBinding<>(target, finder, source);
  }
}
