/*
 * Binds the group view, arrow image and title text of a ContactsActivity.TitleViewHolder from
 * source and clears them on unbind, which works once; a second call throws IllegalStateException.
 */
package vlor.net.airing.view.message.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import vlor.net.airing.R;

public class TitleViewHolderUnbinder<T extends ContactsActivity.TitleViewHolder> implements Unbinder {
  protected T target;

  public TitleViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mGroupTitle = finder.findRequiredView(source, R.id.group_title, "field 'mGroupTitle'");
    target.mImgArrow = finder.findRequiredViewAsType(source, R.id.img_arrow, "field 'mImgArrow'", ImageView.class);
    target.mTextTitle = finder.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGroupTitle = null;
    target.mImgArrow = null;
    target.mTextTitle = null;

    // Dropping the reference marks the binder as used, which the check above relies on.
    this.target = null;
  }
}
