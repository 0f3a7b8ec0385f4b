/*
 * Lets ButterKnife bind a VoicePanelService by creating a VoicePanelService_ViewBinding for the
 * given target, finder and source.
 */
package vlor.net.airing.widget.keyboard;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VoicePanelService_ViewBinder
    implements ViewBinder<VoicePanelService> {
  @Override public Unbinder bind(Finder finder, VoicePanelService target, Object source) {
    return new VoicePanelService_ViewBinding<>(target, finder, source);
  }
}
