/*
 * Looks up five views of a ContactsActivity by id, on top of what the base ActivityUnbinder binds,
 * and stores them in its fields. unbind runs the base unbind first and then nulls those five
 * fields.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Finder;

import me.yokeyword.indexablerv.IndexableLayout;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class ContactsActivityUnbinder<T extends ContactsActivity> extends ActivityUnbinder<T> {
  public ContactsActivityUnbinder(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mImgSearch = finder.findRequiredView(source, R.id.img_search, "field 'mImgSearch'");
    target.mEditKey = finder.findRequiredViewAsType(source, R.id.edit_key, "field 'mEditKey'", EditText.class);
    target.mTextNone = finder.findRequiredViewAsType(source, R.id.text_none, "field 'mTextNone'", TextView.class);
    target.mIndexLayout = finder.findRequiredViewAsType(source, R.id.index_layout, "field 'mIndexLayout'", IndexableLayout.class);
    target.mRecyclerSelected = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerSelected'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind, so these fields are cleared through the local
    // reference whatever the base does with its own.
    T target = this.target;

    super.unbind();

    target.mImgSearch = null;
    target.mEditKey = null;
    target.mTextNone = null;
    target.mIndexLayout = null;
    target.mRecyclerSelected = null;
  }
}
