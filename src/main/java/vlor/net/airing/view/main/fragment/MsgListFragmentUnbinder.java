/*
 * Binds MsgListFragment's message-list views on top of whatever RefreshFragmentUnbinder binds for
 * the refresh base class. Ten fragment fields receive their views by id, and the new-message group
 * and the message-back group forward clicks to the fragment's onClick. The two clicked groups are
 * kept here so unbind can remove their listeners. unbind first runs the parent's unbind, then
 * clears this class's fields and listeners.
 */
package vlor.net.airing.view.main.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.fragment.RefreshFragmentUnbinder;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.keyboard.MsgListKeyBoard;

public class MsgListFragmentUnbinder<T extends MsgListFragment> extends RefreshFragmentUnbinder<T> {
  private View groupNewMsgClickView;

  private View groupMsgBackClickView;

  public MsgListFragmentUnbinder(final T target, Finder finder, Object source) {
    // The parent constructor runs first and sets the inherited target field that unbind reads
    // later.
    super(target, finder, source);

    View view;
    target.mAppbar = finder.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", Appbar.class);
    target.mKeyboard = finder.findRequiredViewAsType(source, R.id.home_keyboard, "field 'mKeyboard'", MsgListKeyBoard.class);
    target.mBtnNewMsg = finder.findRequiredViewAsType(source, R.id.btn_new_msg, "field 'mBtnNewMsg'", TextView.class);
    view = finder.findRequiredView(source, R.id.group_new_msg, "field 'mGroupNewMsg' and method 'onClick'");
    // Stored as a plain View with no cast check; the same object then receives the click listener.
    target.mGroupNewMsg = view;
    groupNewMsgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextNewMsg = finder.findRequiredViewAsType(source, R.id.text_new_msg, "field 'mTextNewMsg'", TextView.class);
    view = finder.findRequiredView(source, R.id.group_msg_back, "field 'mGroupMsgBack' and method 'onClick'");
    target.mGroupMsgBack = view;
    groupMsgBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextMsgBack = finder.findRequiredViewAsType(source, R.id.text_msg_back, "field 'mTextMsgBack'", TextView.class);
    // mImgArrangeAnmi and mGroupHome keep the plain View type, so any view with these ids is
    // accepted.
    target.mImgArrangeAnmi = finder.findRequiredView(source, R.id.img_arrange_anmi, "field 'mImgArrangeAnmi'");
    target.mGroupHome = finder.findRequiredView(source, R.id.group_home, "field 'mGroupHome'");
    target.mImgHome = finder.findRequiredViewAsType(source, R.id.img_home, "field 'mImgHome'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind, so the fields below are cleared on this same fragment whatever the
    // parent does to the shared target field.
    T target = this.target;

    super.unbind();

    target.mAppbar = null;
    target.mKeyboard = null;
    target.mBtnNewMsg = null;
    target.mGroupNewMsg = null;
    target.mTextNewMsg = null;
    target.mGroupMsgBack = null;
    target.mTextMsgBack = null;
    target.mImgArrangeAnmi = null;
    target.mGroupHome = null;
    target.mImgHome = null;

    // Removing the listeners drops their captured reference to the fragment.
    groupNewMsgClickView.setOnClickListener(null);
    groupNewMsgClickView = null;
    groupMsgBackClickView.setOnClickListener(null);
    groupMsgBackClickView = null;
  }
}
