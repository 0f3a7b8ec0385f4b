/*
 * Wires the message-editing screen by storing eight views on a MsgEditActivity. Six of them get a
 * debouncing click listener that forwards to the activity's single onClick. Each clickable view
 * goes to three places: the cast activity field, a private field here, and the listener. unbind()
 * first nulls the activity's fields, then uses the private copies to remove every listener, so
 * these private fields must stay in step with the listeners set in the constructor.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.keyboard.MsgEditKeyBoard;

public class MsgEditActivityBinder<T extends MsgEditActivity> extends ActivityUnbinder<T> {
  /**
   * These six fields hold the clickable views separately from the activity's fields, which are
   * nulled before the listeners are removed.
   */
  private View keyBoardView;

  private View arrangeSwitchView;

  private View groupMessageView;

  private View editMsgTextView;

  private View groupContactAssociateView;

  private View textContactSelectView;

  public MsgEditActivityBinder(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // The keyboard is a MsgEditKeyBoard cast from the found view. The cast throws if the layout
    // supplies another class under this ID.
    view = finder.findRequiredView(source, R.id.msg_edit_keyboard, "field 'mKeyBoard' and method 'onClick'");
    target.mKeyBoard = finder.castView(view, R.id.msg_edit_keyboard, "field 'mKeyBoard'", MsgEditKeyBoard.class);
    keyBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_arrange_switch, "field 'mImgArrangeSwitch' and method 'onClick'");
    target.mImgArrangeSwitch = finder.castView(view, R.id.img_arrange_switch, "field 'mImgArrangeSwitch'", ImageView.class);
    arrangeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The scroll view and, further down, text_contact_associate are display-only and get no
    // listener.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollView'", ScrollView.class);
    view = finder.findRequiredView(source, R.id.group_msg_edit, "field 'mGroupMessage' and method 'onClick'");
    target.mGroupMessage = finder.castView(view, R.id.group_msg_edit, "field 'mGroupMessage'", ViewGroup.class);
    groupMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // edit_msg_text is cast to EditText, and its taps go through the same onClick as the other
    // five clickable views, identified by the view argument.
    view = finder.findRequiredView(source, R.id.edit_msg_text, "field 'mEditMsgText' and method 'onClick'");
    target.mEditMsgText = finder.castView(view, R.id.edit_msg_text, "field 'mEditMsgText'", EditText.class);
    editMsgTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mGroupContactAssociate is the only clickable view stored without a cast, so the activity
    // field receives a plain View.
    view = finder.findRequiredView(source, R.id.group_contact_associate, "field 'mGroupContactAssociate' and method 'onClick'");
    target.mGroupContactAssociate = view;
    groupContactAssociateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextContactAssociate = finder.findRequiredViewAsType(source, R.id.text_contact_associate, "field 'mTextContactAssociate'", TextView.class);
    view = finder.findRequiredView(source, R.id.text_contact_select, "field 'mTextContactSelect' and method 'onClick'");
    target.mTextContactSelect = finder.castView(view, R.id.text_contact_select, "field 'mTextContactSelect'", TextView.class);
    textContactSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mKeyBoard = null;
    target.mImgArrangeSwitch = null;
    target.mScrollView = null;
    target.mGroupMessage = null;
    target.mEditMsgText = null;
    target.mGroupContactAssociate = null;
    target.mTextContactAssociate = null;
    target.mTextContactSelect = null;

    // Each setOnClickListener(null) releases an anonymous listener and with it the captured
    // target. These calls rely on the constructor having completed, since every private field is
    // dereferenced here.
    keyBoardView.setOnClickListener(null);
    keyBoardView = null;
    arrangeSwitchView.setOnClickListener(null);
    arrangeSwitchView = null;
    groupMessageView.setOnClickListener(null);
    groupMessageView = null;
    editMsgTextView.setOnClickListener(null);
    editMsgTextView = null;
    groupContactAssociateView.setOnClickListener(null);
    groupContactAssociateView = null;
    textContactSelectView.setOnClickListener(null);
    textContactSelectView = null;
  }
}
