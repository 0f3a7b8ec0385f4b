/*
 * Binds the views declared in AlarmActivity by returning an AlarmActivityBinder, whose Unbinder
 * releases those bindings when the caller is done.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlarmActivity_ViewBinder implements ViewBinder<AlarmActivity> {
  @Override
  public Unbinder bind(Finder finder, AlarmActivity target, Object source) {
    return new AlarmActivityBinder<>(target, finder, source);
  }
}
