/*
 * Looks up the panel's seven views in the inflated source, assigns them to the target's fields,
 * and routes clicks on close, finish and the result group to the target's onClick. The three
 * clickable views are kept so unbind can detach their listeners; unbind then clears the fields and
 * may run only once.
 */
package vlor.net.airing.widget.keyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class VoicePanelService_ViewBinding<T extends VoicePanelService> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Clickable views kept for unbind: view2131755759 is the close image, view2131755760 the finish
   * text and view2131755761 the result group.
   */
  private View view2131755759;

  private View view2131755760;

  private View view2131755761;

  public VoicePanelService_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent or the view has another type, naming the quoted
    // field in the message.
    target.mTextTimer = finder.findRequiredViewAsType(source, R.id.text_timer, "field 'mTextTimer'", TextView.class);
    view = finder.findRequiredView(source, R.id.img_close, "field 'mImgClose' and method 'onClick'");
    target.mImgClose = finder.castView(view, R.id.img_close, "field 'mImgClose'", ImageView.class);
    view2131755759 = view;
    // The debouncing listener drops a second click that arrives before the main thread re-enables
    // clicks, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_finish, "field 'mTextFinish' and method 'onClick'");
    target.mTextFinish = finder.castView(view, R.id.text_finish, "field 'mTextFinish'", TextView.class);
    view2131755760 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextResult = finder.findRequiredViewAsType(source, R.id.text_result, "field 'mTextResult'", TextView.class);
    target.mImgResult = finder.findRequiredViewAsType(source, R.id.img_voice, "field 'mImgResult'", ImageView.class);
    view = finder.findRequiredView(source, R.id.group_result, "field 'mGroupResult' and method 'onClick'");
    target.mGroupResult = finder.castView(view, R.id.group_result, "field 'mGroupResult'", ViewGroup.class);
    view2131755761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mVoiceLine = finder.findRequiredViewAsType(source, R.id.voice_view, "field 'mVoiceLine'", VoiceLineView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of failing on the already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTextTimer = null;
    target.mImgClose = null;
    target.mTextFinish = null;
    target.mTextResult = null;
    target.mImgResult = null;
    target.mGroupResult = null;
    target.mVoiceLine = null;

    // Detaching the listeners stops clicks from reaching a target whose view fields are now null.
    view2131755759.setOnClickListener(null);
    view2131755759 = null;
    view2131755760.setOnClickListener(null);
    view2131755760 = null;
    view2131755761.setOnClickListener(null);
    view2131755761 = null;

    this.target = null;
  }
}
