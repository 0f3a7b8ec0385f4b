/*
 * Casts the bind target to MsgVoiceActivity and returns a new MsgVoiceActivityBinder for it as the
 * Unbinder; a target of another type throws ClassCastException.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgVoiceActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (MsgVoiceActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, MsgVoiceActivity target, Object source) {
    return new MsgVoiceActivityBinder<>(target, finder, source);
  }
}
