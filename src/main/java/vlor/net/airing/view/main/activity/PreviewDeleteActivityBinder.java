/*
 * Binds the preview-with-delete screen onto a PreviewDeleteActivity. The pager, bar, top bar and
 * text are stored on the activity, and taps on the text, the left image and the delete icon all go
 * to its onClick. The layout IDs are the same as in ImgPreviewActivityBinder, with
 * iv_preview_delete as the extra clickable view.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.yongchun.library.widget.PreviewViewPager;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class PreviewDeleteActivityBinder<T extends PreviewDeleteActivity> extends ActivityUnbinder<T> {
  private View textView;

  private View leftView;

  /**
   * Holds the delete icon only so its listener can be removed. The activity has no field for it.
   */
  private View deleteView;

  public PreviewDeleteActivityBinder(final T target, Finder finder, Object source) {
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
    // left_image and iv_preview_delete are looked up with a description naming only the method,
    // since no activity field receives them.
    view = finder.findRequiredView(source, R.id.left_image, "method 'onClick'");
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_preview_delete, "method 'onClick'");
    deleteView = view;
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

    target.mViewPager = null;
    target.mBarLayout = null;
    target.mBarTop = null;
    target.mText = null;

    // Listeners are removed in the order they were set, and each removal frees a listener that
    // captured target.
    textView.setOnClickListener(null);
    textView = null;
    leftView.setOnClickListener(null);
    leftView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
