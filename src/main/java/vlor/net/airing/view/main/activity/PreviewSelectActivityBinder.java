/*
 * Binds the select-preview screen onto a PreviewSelectActivity. The pager and bar views are
 * stored, and the text, the check image and the left image forward taps to the activity's onClick.
 * Compared with ImgPreviewActivityBinder it adds mCheck, an ImageView that is both stored on the
 * activity and clickable.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.yongchun.library.widget.PreviewViewPager;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class PreviewSelectActivityBinder<T extends PreviewSelectActivity> extends ActivityUnbinder<T> {
  /**
   * checkView, textView and leftView mirror the three listeners set in the constructor and are
   * only read again in unbind().
   */
  private View checkView;

  private View textView;

  private View leftView;

  public PreviewSelectActivityBinder(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mViewPager = finder.findRequiredViewAsType(source, R.id.preview_pager, "field 'mViewPager'", PreviewViewPager.class);
    target.mBarLayout = finder.findRequiredView(source, R.id.lLayout_bar, "field 'mBarLayout'");
    target.mBarTop = finder.findRequiredView(source, R.id.bar_top, "field 'mBarTop'");
    View view;
    view = finder.findRequiredView(source, R.id.tv_preview, "field 'mText' and method 'onClick'");
    target.mText = finder.castView(view, R.id.tv_preview, "field 'mText'", TextView.class);
    textView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The check view is cast to ImageView for the field and also given a listener, so the activity
    // both holds it and hears its taps through onClick.
    view = finder.findRequiredView(source, R.id.check, "field 'mCheck' and method 'onClick'");
    target.mCheck = finder.castView(view, R.id.check, "field 'mCheck'", ImageView.class);
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.left_image, "method 'onClick'");
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind(), so the nulling below still reaches the activity whatever the
    // base class does to its own field.
    T target = this.target;

    super.unbind();

    target.mViewPager = null;
    target.mBarLayout = null;
    target.mBarTop = null;
    target.mText = null;
    target.mCheck = null;

    // After mText and mCheck are nulled, textView, checkView and leftView are the only handles
    // left for detaching the three listeners.
    textView.setOnClickListener(null);
    textView = null;
    checkView.setOnClickListener(null);
    checkView = null;
    leftView.setOnClickListener(null);
    leftView = null;
  }
}
