/*
 * Binds the festival screen's views into a FestivalActivity: a scroll view, a layout, an
 * auto-scrolling pager with its circle indicator, and a text view go into the activity's fields.
 * Only the back view at R.id.left_image gets a debouncing listener forwarding to onClick, and it
 * is kept privately so unbind can detach it after clearing the fields.
 */
package vlor.net.airing.view.plan.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.ObScrollView.ObservableScrollView;
import vlor.net.airing.widget.autoscroll.AutoScrollViewPager;
import vlor.net.airing.widget.autoscroll.CirclePageIndicator;

public class FestivalActivityBinding<T extends FestivalActivity> extends ActivityUnbinder<T> {
  private View backView;

  public FestivalActivityBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.scroll_festival, "field 'mScrollView'", ObservableScrollView.class);
    target.mLayout = finder.findRequiredViewAsType(source, R.id.rLayout_page_auto, "field 'mLayout'", RelativeLayout.class);
    target.mAutoPage = finder.findRequiredViewAsType(source, R.id.auto_viewpager, "field 'mAutoPage'", AutoScrollViewPager.class);
    target.mAutoIndicator = finder.findRequiredViewAsType(source, R.id.auto_indicator, "field 'mAutoIndicator'", CirclePageIndicator.class);
    target.mTextView = finder.findRequiredViewAsType(source, R.id.tv_festival, "field 'mTextView'", TextView.class);
    view = finder.findRequiredView(source, R.id.left_image, "field 'mBack' and method 'onClick'");
    target.mBack = view;
    // Kept only so unbind can remove the listener, which holds the target.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind() so the fields can still be cleared afterwards.
    T target = this.target;

    super.unbind();

    target.mScrollView = null;
    target.mLayout = null;
    target.mAutoPage = null;
    target.mAutoIndicator = null;
    target.mTextView = null;
    target.mBack = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
