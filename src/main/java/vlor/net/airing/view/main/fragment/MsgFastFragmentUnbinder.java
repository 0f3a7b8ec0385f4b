/*
 * Binds MsgFastFragment's layout. Thirteen fragment fields receive their views by id. Six views
 * (the title text, the voice and submit images, the event edit field, the event text and the
 * content group) send clicks to the fragment's one onClick, which must tell them apart by the view
 * it is passed. References to those six views are held here so unbind can strip their listeners;
 * the content group is not kept anywhere else. Bindings are single-use: unbind clears every field
 * and listener, then nulls the target, and a second call throws IllegalStateException.
 */
package vlor.net.airing.view.main.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class MsgFastFragmentUnbinder<T extends MsgFastFragment> implements Unbinder {
  protected T target;

  private View textTitleClickView;

  private View imgVoiceClickView;

  private View imgSubmitClickView;

  private View editEventClickView;

  private View textEventClickView;

  private View groupContentClickView;

  public MsgFastFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds the view and checks its class, so a missing id or a view
    // of another type stops binding with an exception that names the field.
    target.mAppbar = finder.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", Appbar.class);
    target.mTextType = finder.findRequiredViewAsType(source, R.id.text_type, "field 'mTextType'", TextView.class);
    // A view that is both a field and a click target is found once and then cast, so the field and
    // the click listener share the same View object.
    view = finder.findRequiredView(source, R.id.text_title, "field 'mTextTitle' and method 'onClick'");
    target.mTextTitle = finder.castView(view, R.id.text_title, "field 'mTextTitle'", TextView.class);
    textTitleClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession before forwarding
    // to onClick; it captures the final target, which is why unbind must clear it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextTip1 = finder.findRequiredViewAsType(source, R.id.text_tip1, "field 'mTextTip1'", TextView.class);
    target.mTextTip2 = finder.findRequiredViewAsType(source, R.id.text_tip2, "field 'mTextTip2'", TextView.class);
    view = finder.findRequiredView(source, R.id.img_voice, "field 'mImgVoice' and method 'onClick'");
    target.mImgVoice = finder.castView(view, R.id.img_voice, "field 'mImgVoice'", ImageView.class);
    imgVoiceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_submit, "field 'mImgSubmit' and method 'onClick'");
    target.mImgSubmit = finder.castView(view, R.id.img_submit, "field 'mImgSubmit'", ImageView.class);
    imgSubmitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextSubtitle = finder.findRequiredViewAsType(source, R.id.text_subtitle, "field 'mTextSubtitle'", TextView.class);
    // mLineDashed and mViewEventBg keep the plain View type, so no cast check is made for them.
    target.mLineDashed = finder.findRequiredView(source, R.id.line_dashed, "field 'mLineDashed'");
    target.mVoiceView = finder.findRequiredViewAsType(source, R.id.voice_view, "field 'mVoiceView'", VoiceLineView.class);
    target.mViewEventBg = finder.findRequiredView(source, R.id.view_event_bg, "field 'mViewEventBg'");
    // The EditText also gets a click listener, so taps on it reach onClick like the other targets.
    view = finder.findRequiredView(source, R.id.edit_event, "field 'mEditEvent' and method 'onClick'");
    target.mEditEvent = finder.castView(view, R.id.edit_event, "field 'mEditEvent'", EditText.class);
    editEventClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_event, "field 'mTextEvent' and method 'onClick'");
    target.mTextEvent = finder.castView(view, R.id.text_event, "field 'mTextEvent'", TextView.class);
    textEventClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The content group is found only for its click handler, but it is still required and binding
    // fails if the id is missing.
    view = finder.findRequiredView(source, R.id.group_content, "method 'onClick'");
    groupContentClickView = view;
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
    // The first unbind nulls target as its last step, so this check rejects any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields means the fragment no longer references these views after its view is
    // torn down.
    target.mAppbar = null;
    target.mTextType = null;
    target.mTextTitle = null;
    target.mTextTip1 = null;
    target.mTextTip2 = null;
    target.mImgVoice = null;
    target.mImgSubmit = null;
    target.mTextSubtitle = null;
    target.mLineDashed = null;
    target.mVoiceView = null;
    target.mViewEventBg = null;
    target.mEditEvent = null;
    target.mTextEvent = null;

    // Removing each listener drops the anonymous object that holds the fragment, so the detached
    // views no longer reach it.
    textTitleClickView.setOnClickListener(null);
    textTitleClickView = null;
    imgVoiceClickView.setOnClickListener(null);
    imgVoiceClickView = null;
    imgSubmitClickView.setOnClickListener(null);
    imgSubmitClickView = null;
    editEventClickView.setOnClickListener(null);
    editEventClickView = null;
    textEventClickView.setOnClickListener(null);
    textEventClickView = null;
    groupContentClickView.setOnClickListener(null);
    groupContentClickView = null;

    this.target = null;
  }
}
