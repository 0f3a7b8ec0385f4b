/*
 * Assigns the panel's three @BindView fields through Finder, whose findRequiredViewAsType requires
 * each view to be present in the source, and sets them back to null in unbind.
 */
package vlor.net.airing.widget.keyboard;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.EmoticonsIndicatorView;
import sj.keyboard.widget.EmoticonsToolBarView;

import vlor.net.airing.R;

// Generated code from Butter Knife. Do not modify!
public class EmoticonPanelService_ViewBinding<T extends EmoticonPanelService> implements Unbinder {
  protected T target;

  public EmoticonPanelService_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mIndicatorView = finder.findRequiredViewAsType(source, R.id.indicator_view, "field 'mIndicatorView'", EmoticonsIndicatorView.class);
    target.mToolBarView = finder.findRequiredViewAsType(source, R.id.toobar_view, "field 'mToolBarView'", EmoticonsToolBarView.class);
    target.mFuncView = finder.findRequiredViewAsType(source, R.id.func_view, "field 'mFuncView'", EmoticonsFuncView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so calling unbind a second time throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIndicatorView = null;
    target.mToolBarView = null;
    target.mFuncView = null;

    this.target = null;
  }
}
