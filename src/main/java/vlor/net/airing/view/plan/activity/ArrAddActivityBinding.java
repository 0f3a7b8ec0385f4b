/*
 * Wires the add/edit screen's layout into an ArrAddActivity. The constructor looks up each view by
 * resource id through the Finder, stores typed references in the activity's fields, and gives
 * sixteen of them a debouncing click listener that forwards to the activity's single onClick.
 * Every view that gets a listener is also kept in a private field here, because unbind needs it to
 * detach the listener after the activity's own references have been cleared. The constructor has
 * to run after the layout holding these ids is in place, and unbind undoes both kinds of binding.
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
 * Accepts any ArrAddActivity subtype as the target; it writes the activity's fields directly, so
 * those fields cannot be private.
 */
public class ArrAddActivityBinding<T extends ArrAddActivity> extends ActivityUnbinder<T> {
  /**
   * Each of these sixteen fields holds one view that received a click listener and exists only so
   * unbind can remove that listener; views bound only as fields are not kept here because there is
   * nothing to detach.
   */
  private View voiceAudioView;

  private View layoutVoiceView;

  private View voiceDeleteView;

  private View localDeleteView;

  private View timeDeleteView;

  private View layoutNotifyView;

  private View repeatNoView;

  private View repeatDayView;

  private View repeatWorkView;

  private View repeatWeekView;

  private View repeatMonthView;

  private View repeatYearView;

  private View parentView;

  private View localLayoutView;

  private View timeLayoutView;

  private View scrollContentView;

  /**
   * Every lookup is required: a missing id, or a view of the wrong class for the typed lookups,
   * makes the Finder fail with the quoted description in its message, so a layout change that
   * drops or retypes one of these ids breaks the screen at bind time.
   */
  public ArrAddActivityBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    // One scratch variable is reused: each click-bound view is fetched untyped, cast separately
    // for the activity's field, then stored in the private field and given its listener.
    View view;
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_revise_title, "field 'mTitle'", TextView.class);
    target.mEditTitle = finder.findRequiredViewAsType(source, R.id.et_revise_title, "field 'mEditTitle'", EditText.class);
    // The description names both the field and the method, so a lookup failure reports every
    // binding that depends on this id.
    view = finder.findRequiredView(source, R.id.iv_revise_voice_audio, "field 'mVoiceAudio' and method 'onClick'");
    target.mVoiceAudio = finder.castView(view, R.id.iv_revise_voice_audio, "field 'mVoiceAudio'", ImageView.class);
    voiceAudioView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap calls onClick once; every listener passes the clicked
    // view, and onClick has to tell the sources apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rLayout_revise_voice, "field 'mLayoutVoice' and method 'onClick'");
    target.mLayoutVoice = finder.castView(view, R.id.rLayout_revise_voice, "field 'mLayoutVoice'", RelativeLayout.class);
    layoutVoiceView = view;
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
    voiceDeleteView = view;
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
    localDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLocalRight = finder.findRequiredViewAsType(source, R.id.iv_revise_local_right, "field 'mLocalRight'", ImageView.class);
    target.mTimeTime = finder.findRequiredViewAsType(source, R.id.iv_revise_time_time, "field 'mTimeTime'", ImageView.class);
    target.mTimeText = finder.findRequiredViewAsType(source, R.id.tv_revise_time_text, "field 'mTimeText'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_revise_time_delete, "field 'mTimeDelete' and method 'onClick'");
    target.mTimeDelete = finder.castView(view, R.id.iv_revise_time_delete, "field 'mTimeDelete'", ImageView.class);
    timeDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTimeRight = finder.findRequiredViewAsType(source, R.id.iv_revise_time_right, "field 'mTimeRight'", ImageView.class);
    // mLayoutNotify takes the raw View without castView, so the field only needs to accept a plain
    // View.
    view = finder.findRequiredView(source, R.id.rLayout_revise_notify, "field 'mLayoutNotify' and method 'onClick'");
    target.mLayoutNotify = view;
    layoutNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mNotifyTime = finder.findRequiredViewAsType(source, R.id.tv_revise_notify, "field 'mNotifyTime'", TextView.class);
    target.mNotifyTitle = finder.findRequiredViewAsType(source, R.id.tv_revise_notify_title, "field 'mNotifyTitle'", TextView.class);
    // These two are held as plain views with no click handling; nothing is cast, so any view class
    // at these ids satisfies them.
    target.mLineNotify = finder.findRequiredView(source, R.id.line_notify, "field 'mLineNotify'");
    target.mLayoutMode = finder.findRequiredView(source, R.id.lLayout_revise_mode, "field 'mLayoutMode'");
    // Each of the six repeat views forwards to the same onClick; choosing among them is left
    // entirely to the activity.
    view = finder.findRequiredView(source, R.id.tv_repeat_no, "field 'mRepeatNo' and method 'onClick'");
    target.mRepeatNo = finder.castView(view, R.id.tv_repeat_no, "field 'mRepeatNo'", TextView.class);
    repeatNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_day, "field 'mRepeatDay' and method 'onClick'");
    target.mRepeatDay = finder.castView(view, R.id.tv_repeat_day, "field 'mRepeatDay'", TextView.class);
    repeatDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_work, "field 'mRepeatWork' and method 'onClick'");
    target.mRepeatWork = finder.castView(view, R.id.tv_repeat_work, "field 'mRepeatWork'", TextView.class);
    repeatWorkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_week, "field 'mRepeatWeek' and method 'onClick'");
    target.mRepeatWeek = finder.castView(view, R.id.tv_repeat_week, "field 'mRepeatWeek'", TextView.class);
    repeatWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_month, "field 'mRepeatMonth' and method 'onClick'");
    target.mRepeatMonth = finder.castView(view, R.id.tv_repeat_month, "field 'mRepeatMonth'", TextView.class);
    repeatMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_repeat_year, "field 'mRepeatYear' and method 'onClick'");
    target.mRepeatYear = finder.castView(view, R.id.tv_repeat_year, "field 'mRepeatYear'", TextView.class);
    repeatYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgNine = finder.findRequiredViewAsType(source, R.id.ng_revise_img, "field 'mImgNine'", NineGridView.class);
    target.mImgBottom = finder.findRequiredView(source, R.id.view_img_bottom, "field 'mImgBottom'");
    // content is the ScrollView at R.id.scroll_revise, while R.id.scroll_content further down is
    // bound only for clicks and has no activity field.
    target.content = finder.findRequiredViewAsType(source, R.id.scroll_revise, "field 'content'", ScrollView.class);
    // parent both fills a field and takes clicks, so it is cleared twice in unbind: once on the
    // activity and once through parentView.
    view = finder.findRequiredView(source, R.id.parent_revise, "field 'parent' and method 'onClick'");
    target.parent = finder.castView(view, R.id.parent_revise, "field 'parent'", RelativeLayout.class);
    parentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining three views have no activity field, so the private field is their only
    // reference here and the description mentions the method alone.
    view = finder.findRequiredView(source, R.id.rLayout_revise_local, "method 'onClick'");
    localLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rLayout_revise_time, "method 'onClick'");
    timeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.scroll_content, "method 'onClick'");
    scrollContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind() so the activity's fields can still be
    // cleared whatever the superclass does with its own reference.
    T target = this.target;

    super.unbind();

    // Nulling every bound field means later code in the activity sees null instead of a view from
    // a torn-down layout.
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

    // Each anonymous listener captured the target, so it is removed from its view before the
    // private reference is dropped; the pairs can come in any order, but each
    // setOnClickListener(null) must precede its own nulling.
    voiceAudioView.setOnClickListener(null);
    voiceAudioView = null;
    layoutVoiceView.setOnClickListener(null);
    layoutVoiceView = null;
    voiceDeleteView.setOnClickListener(null);
    voiceDeleteView = null;
    localDeleteView.setOnClickListener(null);
    localDeleteView = null;
    timeDeleteView.setOnClickListener(null);
    timeDeleteView = null;
    layoutNotifyView.setOnClickListener(null);
    layoutNotifyView = null;
    repeatNoView.setOnClickListener(null);
    repeatNoView = null;
    repeatDayView.setOnClickListener(null);
    repeatDayView = null;
    repeatWorkView.setOnClickListener(null);
    repeatWorkView = null;
    repeatWeekView.setOnClickListener(null);
    repeatWeekView = null;
    repeatMonthView.setOnClickListener(null);
    repeatMonthView = null;
    repeatYearView.setOnClickListener(null);
    repeatYearView = null;
    parentView.setOnClickListener(null);
    parentView = null;
    localLayoutView.setOnClickListener(null);
    localLayoutView = null;
    timeLayoutView.setOnClickListener(null);
    timeLayoutView = null;
    scrollContentView.setOnClickListener(null);
    scrollContentView = null;
  }
}
