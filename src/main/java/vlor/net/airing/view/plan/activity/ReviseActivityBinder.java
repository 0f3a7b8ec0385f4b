/*
 * Binds ReviseActivity to its layout the same way. The constructor finds each required view in
 * source by id, assigns it to a field of target, and attaches to each clickable one a debouncing
 * listener that forwards to target.onClick. Sixteen clickable views are remembered in view2 to
 * view17 so unbind can detach their listeners; unbind first nulls each activity field set here,
 * then clears and drops those stored views. The bindings match PublishActivityBinder except that
 * rLayout_revise_local gets a listener but no activity field, so the viewN numbering after the
 * local delete button is shifted. unbind must follow a completed constructor and run once.
 */
package vlor.net.airing.view.plan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.custom.NineGridView;

/**
 * The bound on T gives access to ReviseActivity's view fields and onClick; the inherited target
 * field is what unbind reads back.
 */
public class ReviseActivityBinder<T extends ReviseActivity> extends ActivityUnbinder<T> {
  /**
   * A required view that is missing, or of the wrong class for the typed lookups and castView,
   * makes the Finder throw here with the quoted member name in the message. Bindings made before
   * the failing lookup stay in place.
   */
  public ReviseActivityBinder(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_revise_title, "field 'mTitle'", TextView.class);
    target.mEditTitle = finder.findRequiredViewAsType(source, R.id.et_revise_title, "field 'mEditTitle'", EditText.class);
    // For a clickable field, the untyped View from findRequiredView receives the listener and
    // castView supplies the checked, typed field value.
    view = finder.findRequiredView(source, R.id.iv_revise_voice_audio, "field 'mVoiceAudio' and method 'onClick'");
    target.mVoiceAudio = finder.castView(view, R.id.iv_revise_voice_audio, "field 'mVoiceAudio'", ImageView.class);
    // Stored because view is reused by the next lookup and unbind needs this exact view to remove
    // its listener.
    view2 = view;
    // Repeat clicks in quick succession are filtered before doClick runs; the listener keeps a
    // reference to target until it is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every click source funnels into the single onClick with the clicked View, which is how
        // the activity can tell them apart.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rLayout_revise_voice, "field 'mLayoutVoice' and method 'onClick'");
    target.mLayoutVoice = finder.castView(view, R.id.rLayout_revise_voice, "field 'mLayoutVoice'", RelativeLayout.class);
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mVoiceVoice = finder.findRequiredViewAsType(source, R.id.iv_revise_voice_voice, "field 'mVoiceVoice'", ImageView.class);
    target.mVoiceTime = finder.findRequiredViewAsType(source, R.id.tv_revise_voice_time, "field 'mVoiceTime'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_revise_voice_delete, "field 'mVoiceDelete' and method 'onClick'");
    target.mVoiceDelete = finder.castView(view, R.id.iv_revise_voice_delete, "field 'mVoiceDelete'", ImageView.class);
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLocalLocal = finder.findRequiredViewAsType(source, R.id.iv_revise_local_local, "field 'mLocalLocal'", ImageView.class);
    target.mLocalText = finder.findRequiredViewAsType(source, R.id.tv_revise_local_text, "field 'mLocalText'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_revise_local_delete, "field 'mLocalDelete' and method 'onClick'");
    target.mLocalDelete = finder.castView(view, R.id.iv_revise_local_delete, "field 'mLocalDelete'", ImageView.class);
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Unlike the publish binder, no mLayoutLocal field is set; the local row is only wired as a
    // click source further down.
    target.mLocalRight = finder.findRequiredViewAsType(source, R.id.iv_revise_local_right, "field 'mLocalRight'", ImageView.class);
    target.mTimeTime = finder.findRequiredViewAsType(source, R.id.iv_revise_time_time, "field 'mTimeTime'", ImageView.class);
    target.mTimeText = finder.findRequiredViewAsType(source, R.id.tv_revise_time_text, "field 'mTimeText'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_revise_time_delete, "field 'mTimeDelete' and method 'onClick'");
    target.mTimeDelete = finder.castView(view, R.id.iv_revise_time_delete, "field 'mTimeDelete'", ImageView.class);
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTimeRight = finder.findRequiredViewAsType(source, R.id.iv_revise_time_right, "field 'mTimeRight'", ImageView.class);
    // Kept as a plain View without castView, so this id may hold any view class and the field's
    // type is never checked.
    view = finder.findRequiredView(source, R.id.rLayout_revise_notify, "field 'mLayoutNotify' and method 'onClick'");
    target.mLayoutNotify = view;
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mNotifyTime = finder.findRequiredViewAsType(source, R.id.tv_revise_notify, "field 'mNotifyTime'", TextView.class);
    target.mNotifyTitle = finder.findRequiredViewAsType(source, R.id.tv_revise_notify_title, "field 'mNotifyTitle'", TextView.class);
    // Layout-only views with no listener; the lookup just requires them to exist.
    target.mLineNotify = finder.findRequiredView(source, R.id.line_notify, "field 'mLineNotify'");
    target.mLayoutMode = finder.findRequiredView(source, R.id.lLayout_revise_mode, "field 'mLayoutMode'");
    // Each of the six repeat options is its own click source into onClick; this binder does
    // nothing to keep only one selected.
    view = finder.findRequiredView(source, R.id.tv_repeat_no, "field 'mRepeatNo' and method 'onClick'");
    target.mRepeatNo = finder.castView(view, R.id.tv_repeat_no, "field 'mRepeatNo'", TextView.class);
    view8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_day, "field 'mRepeatDay' and method 'onClick'");
    target.mRepeatDay = finder.castView(view, R.id.tv_repeat_day, "field 'mRepeatDay'", TextView.class);
    view9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_work, "field 'mRepeatWork' and method 'onClick'");
    target.mRepeatWork = finder.castView(view, R.id.tv_repeat_work, "field 'mRepeatWork'", TextView.class);
    view10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_week, "field 'mRepeatWeek' and method 'onClick'");
    target.mRepeatWeek = finder.castView(view, R.id.tv_repeat_week, "field 'mRepeatWeek'", TextView.class);
    view11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_month, "field 'mRepeatMonth' and method 'onClick'");
    target.mRepeatMonth = finder.castView(view, R.id.tv_repeat_month, "field 'mRepeatMonth'", TextView.class);
    view12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_year, "field 'mRepeatYear' and method 'onClick'");
    target.mRepeatYear = finder.castView(view, R.id.tv_repeat_year, "field 'mRepeatYear'", TextView.class);
    view13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgNine = finder.findRequiredViewAsType(source, R.id.ng_revise_img, "field 'mImgNine'", NineGridView.class);
    target.mImgBottom = finder.findRequiredView(source, R.id.view_img_bottom, "field 'mImgBottom'");
    // content is bound before parent here; the order only decides which missing view is reported
    // first.
    target.content = finder.findRequiredViewAsType(source, R.id.scroll_revise, "field 'content'", ScrollView.class);
    // parent is both a field and a click source, so taps on the root area not consumed by a child
    // reach onClick.
    view = finder.findRequiredView(source, R.id.parent_revise, "field 'parent' and method 'onClick'");
    target.parent = finder.castView(view, R.id.parent_revise, "field 'parent'", RelativeLayout.class);
    view14 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The local, time and scroll_content views get listeners without fields; view15 to view17 are
    // the only handles this binder keeps to them.
    view = finder.findRequiredView(source, R.id.rLayout_revise_local, "method 'onClick'");
    view15 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rLayout_revise_time, "method 'onClick'");
    view16 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.scroll_content, "method 'onClick'");
    view17 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind() so the fields below are cleared on the bound activity regardless
    // of what the base class does with its target.
    T target = this.target;
    super.unbind();
    // After this the activity holds no references to its bound views, and any later access to them
    // finds null.
    target.mTitle = null;
    target.mEditTitle = null;
    target.mVoiceAudio = null;
    target.mLayoutVoice = null;
    target.mVoiceVoice = null;
    target.mVoiceTime = null;
    target.mVoiceDelete = null;
    target.mLocalLocal = null;
    target.mLocalText = null;
    target.mLocalDelete = null;
    target.mLocalRight = null;
    target.mTimeTime = null;
    target.mTimeText = null;
    target.mTimeDelete = null;
    target.mTimeRight = null;
    target.mLayoutNotify = null;
    target.mNotifyTime = null;
    target.mNotifyTitle = null;
    target.mLineNotify = null;
    target.mLayoutMode = null;
    target.mRepeatNo = null;
    target.mRepeatDay = null;
    target.mRepeatWork = null;
    target.mRepeatWeek = null;
    target.mRepeatMonth = null;
    target.mRepeatYear = null;
    target.mImgNine = null;
    target.mImgBottom = null;
    target.content = null;
    target.parent = null;

    // Detaching each listener releases the captured target from the view. The field is then
    // nulled, so this method relies on being called once, since a repeat call would dereference
    // null.
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
    view8.setOnClickListener(null);
    view8 = null;
    view9.setOnClickListener(null);
    view9 = null;
    view10.setOnClickListener(null);
    view10 = null;
    view11.setOnClickListener(null);
    view11 = null;
    view12.setOnClickListener(null);
    view12 = null;
    view13.setOnClickListener(null);
    view13 = null;
    view14.setOnClickListener(null);
    view14 = null;
    view15.setOnClickListener(null);
    view15 = null;
    view16.setOnClickListener(null);
    view16 = null;
    view17.setOnClickListener(null);
    view17 = null;
  }

  /**
   * view2 to view17 exist only between construction and unbind, to give unbind a way back to each
   * view that received a listener.
   */
  private View view2;

  private View view3;

  private View view4;

  private View view5;

  private View view6;

  private View view7;

  private View view8;

  private View view9;

  private View view10;

  private View view11;

  private View view12;

  private View view13;

  private View view14;

  private View view15;

  private View view16;

  private View view17;
}
