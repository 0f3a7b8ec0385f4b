/*
 * Binds the image screen's auto-scrolling pager and its circle indicator into a
 * FestivalImgActivity, and gives the back view a debouncing listener that calls onClick. The back
 * view is also held privately so unbind can detach its listener once the activity's fields are
 * nulled.
 */
package vlor.net.airing.view.plan.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.autoscroll.AutoScrollViewPager;
import vlor.net.airing.widget.autoscroll.CirclePageIndicator;

public class FestivalImgActivityBinding<T extends FestivalImgActivity> extends ActivityUnbinder<T> {
  private View backView;

  public FestivalImgActivityBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.mAutoPage = finder.findRequiredViewAsType(source, R.id.auto_viewpager, "field 'mAutoPage'", AutoScrollViewPager.class);
    target.mAutoIndicator = finder.findRequiredViewAsType(source, R.id.auto_indicator, "field 'mAutoIndicator'", CirclePageIndicator.class);
    view = finder.findRequiredView(source, R.id.left_image, "field 'mBack' and method 'onClick'");
    target.mBack = view;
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
    // Read before super.unbind() so the activity's three fields can still be cleared.
    T target = this.target;

    super.unbind();

    target.mAutoPage = null;
    target.mAutoIndicator = null;
    target.mBack = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
