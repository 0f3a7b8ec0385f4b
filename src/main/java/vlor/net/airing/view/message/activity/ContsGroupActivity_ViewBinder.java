/*
 * ButterKnife view binder for ContsGroupActivity. Each bind call returns a new
 * ContsGroupActivityBinder as the Unbinder.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContsGroupActivity_ViewBinder implements ViewBinder<ContsGroupActivity> {
  @Override
  public Unbinder bind(Finder finder, ContsGroupActivity target, Object source) {
    return new ContsGroupActivityBinder<>(target, finder, source);
  }
}
