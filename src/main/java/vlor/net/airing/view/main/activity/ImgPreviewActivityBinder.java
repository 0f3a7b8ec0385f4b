/*
 * Binds the image preview pager, bar views and text onto an ImgPreviewActivity, and sends taps on
 * the text and the left image to the activity's single onClick. Both views are kept in private
 * fields so unbind() can detach their listeners after clearing the activity's fields.
 */
package vlor.net.airing.view.main.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.yongchun.library.widget.PreviewViewPager;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class ImgPreviewActivityBinder<T extends ImgPreviewActivity> extends ActivityUnbinder<T> {
  private View textView;

  private View leftView;

  public ImgPreviewActivityBinder(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mViewPager = finder.findRequiredViewAsType(source, R.id.preview_pager, "field 'mViewPager'", PreviewViewPager.class);
    target.mBarLayout = finder.findRequiredView(source, R.id.lLayout_bar, "field 'mBarLayout'");
    target.mBarTop = finder.findRequiredView(source, R.id.bar_top, "field 'mBarTop'");
    View view;
    view = finder.findRequiredView(source, R.id.tv_preview, "field 'mText' and method 'onClick'");
    target.mText = finder.castView(view, R.id.tv_preview, "field 'mText'", TextView.class);
    textView = view;
    // The activity's onClick receives the tapped view, so one method serves both clickable views
    // and must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // left_image gets a listener but no field on the activity, so leftView is the only reference
    // kept for unbinding.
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
    T target = this.target;

    super.unbind();

    target.mViewPager = null;
    target.mBarLayout = null;
    target.mBarTop = null;
    target.mText = null;

    textView.setOnClickListener(null);
    textView = null;
    leftView.setOnClickListener(null);
    leftView = null;
  }
}
