/*
 * Fills a ContactsActivity.ContentViewHolder's fields with the nine views of one list row, found
 * by id in source, and unbind later nulls all nine along with its own reference. The constructor
 * needs every id to be present. A binder can be unbound only once.
 */
package vlor.net.airing.view.message.activity;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import vlor.net.airing.R;

public class ContentViewHolderUnbinder<T extends ContactsActivity.ContentViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as released.
   */
  protected T target;

  public ContentViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredView fails with an exception naming the field when the id is absent from source,
    // so a row layout missing any of these views cannot be bound.
    target.mImgTag = finder.findRequiredView(source, R.id.img_tag, "field 'mImgTag'");
    target.mTextNone = finder.findRequiredView(source, R.id.text_none, "field 'mTextNone'");
    target.mBtnDel = finder.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDel'", Button.class);
    target.mTextName = finder.findRequiredViewAsType(source, R.id.text_name, "field 'mTextName'", TextView.class);
    target.mTextMoblie = finder.findRequiredViewAsType(source, R.id.text_mobile, "field 'mTextMoblie'", TextView.class);
    target.mGroupContact = finder.findRequiredViewAsType(source, R.id.group_contact, "field 'mGroupContact'", ViewGroup.class);
    target.mGroupContent = finder.findRequiredViewAsType(source, R.id.group_content, "field 'mGroupContent'", ViewGroup.class);
    target.mImgRegisterTag = finder.findRequiredViewAsType(source, R.id.img_register_tag, "field 'mImgRegisterTag'", ImageView.class);
    target.mSwipeMenuLayout = finder.findRequiredViewAsType(source, R.id.swipe_menu_layout, "field 'mSwipeMenuLayout'", SwipeMenuLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgTag = null;
    target.mTextNone = null;
    target.mBtnDel = null;
    target.mTextName = null;
    target.mTextMoblie = null;
    target.mGroupContact = null;
    target.mGroupContent = null;
    target.mImgRegisterTag = null;
    target.mSwipeMenuLayout = null;

    this.target = null;
  }
}
