/*
 * Binds the memo screen into a MemoActivity: app bar, collapsing toolbar, toolbar, bar layout,
 * refreshable recycler and title texts go into typed fields. Three views get debouncing listeners
 * that forward to the one onClick, which must tell them apart by the view it receives. Those three
 * are also held privately so unbind can detach their listeners after the activity's fields are
 * nulled; unbind assumes the constructor completed and runs once.
 */
package vlor.net.airing.view.plan.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MemoActivityBinding<T extends MemoActivity> extends ActivityUnbinder<T> {
  private View leftAlphaView;

  private View leftDeluxView;

  private View filterView;

  /**
   * A missing id or a view of the wrong type fails the lookup immediately, with the quoted
   * description naming the field or method that needed it.
   */
  public MemoActivityBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.mAppBarLayout = finder.findRequiredViewAsType(source, R.id.appbar_layout_memo, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = finder.findRequiredViewAsType(source, R.id.collapse_toolbar_memo, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_memo, "field 'mToolbar'", Toolbar.class);
    target.mLayoutBar = finder.findRequiredViewAsType(source, R.id.rLayout_bar, "field 'mLayoutBar'", RelativeLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.refresh_recycler, "field 'mRecyclerView'", RefreshRecyclerView.class);
    target.mDateTitle = finder.findRequiredViewAsType(source, R.id.text_date_title, "field 'mDateTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.left_image_alpha, "field 'mLeftAlpha' and method 'onClick'");
    target.mLeftAlpha = view;
    leftAlphaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.left_image_delux, "field 'mLeftDelux' and method 'onClick'");
    target.mLeftDelux = view;
    leftDeluxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCenterTitle = finder.findRequiredViewAsType(source, R.id.title_text, "field 'mCenterTitle'", TextView.class);
    // The filter view has no activity field, so leftAlpha, leftDelux and filter are all kept here
    // only for listener removal.
    view = finder.findRequiredView(source, R.id.filter, "method 'onClick'");
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind() so clearing the fields does not depend on the superclass
    // keeping its reference.
    T target = this.target;

    super.unbind();

    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mToolbar = null;
    target.mLayoutBar = null;
    target.mRecyclerView = null;
    target.mDateTitle = null;
    target.mLeftAlpha = null;
    target.mLeftDelux = null;
    target.mCenterTitle = null;

    leftAlphaView.setOnClickListener(null);
    leftAlphaView = null;
    leftDeluxView.setOnClickListener(null);
    leftDeluxView = null;
    filterView.setOnClickListener(null);
    filterView = null;
  }
}
