/*
 * Attaches debouncing click listeners to four views of a PlanActivity's layout, all forwarding to
 * its onClick, without storing any view in the activity. The views are kept only in private fields
 * here so unbind can remove the listeners.
 */
package vlor.net.airing.view.plan.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class PlanActivityBinding<T extends PlanActivity> extends ActivityUnbinder<T> {
  private View leftImageView;

  private View addView;

  private View rightImageView;

  private View calendarTitleDateView;

  /**
   * Each lookup is required, so a layout missing any of the four ids fails at bind time.
   */
  public PlanActivityBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    view = finder.findRequiredView(source, R.id.left_image, "method 'onClick'");
    leftImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.add, "method 'onClick'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_image, "method 'onClick'");
    rightImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_title_date, "method 'onClick'");
    calendarTitleDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // No activity fields were set, so there is nothing to null on the target; only the four
    // listeners are removed, which works only once because the fields are null afterwards.
    super.unbind();

    leftImageView.setOnClickListener(null);
    leftImageView = null;
    addView.setOnClickListener(null);
    addView = null;
    rightImageView.setOnClickListener(null);
    rightImageView = null;
    calendarTitleDateView.setOnClickListener(null);
    calendarTitleDateView = null;
  }
}
