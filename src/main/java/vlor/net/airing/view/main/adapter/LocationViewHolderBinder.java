/*
 * Looks up four views in a LocationViewHolder's layout when constructed and writes them into the
 * holder's fields. unbind later clears those fields and drops the holder, so it can succeed only
 * once per binder.
 */
package vlor.net.airing.view.main.adapter;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import vlor.net.airing.R;

public class LocationViewHolderBinder<T extends MsgEditPopWindows.LocationViewHolder> implements Unbinder {
  protected T target;

  public LocationViewHolderBinder(T target, Finder finder, Object source) {
    this.target = target;

    // Every lookup is required, so a layout without one of these ids makes construction fail
    // instead of leaving a null field.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", HorizontalScrollView.class);
    target.mTextMapLocation = finder.findRequiredViewAsType(source, R.id.text_map_location, "field 'mTextMapLocation'", TextView.class);
    target.mImgMapLocation = finder.findRequiredViewAsType(source, R.id.img_map_location, "field 'mImgMapLocation'", ImageView.class);
    target.mGroupPlaces = finder.findRequiredViewAsType(source, R.id.group_place, "field 'mGroupPlaces'", ViewGroup.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binder must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScrollView = null;
    target.mTextMapLocation = null;
    target.mImgMapLocation = null;
    target.mGroupPlaces = null;

    this.target = null;
  }
}
