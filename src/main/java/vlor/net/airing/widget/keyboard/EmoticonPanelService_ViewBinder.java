/*
 * A Butter Knife binder that hands an EmoticonPanelService to EmoticonPanelService_ViewBinding,
 * which finds its views in the source.
 */
package vlor.net.airing.widget.keyboard;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class EmoticonPanelService_ViewBinder implements ViewBinder<EmoticonPanelService> {
  @Override public Unbinder bind(Finder finder, EmoticonPanelService target, Object source) {
    return new EmoticonPanelService_ViewBinding<>(target, finder, source);
  }
}
