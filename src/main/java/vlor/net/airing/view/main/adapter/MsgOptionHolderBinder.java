/*
 * Finds six required views in a MsgOptionHolder's layout, stores the two image views in the
 * holder, and routes clicks on all six to the holder's onClick through debouncing listeners. The
 * binder keeps its own reference to each view, so unbind can detach every listener, clear the
 * holder's fields and drop the holder. A second unbind throws.
 */
package vlor.net.airing.view.main.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;

public class MsgOptionHolderBinder<T extends MsgListPopWindows.MsgOptionHolder> implements Unbinder {
  protected T target;

  /**
   * These six references exist only so unbind can remove the listeners; the four option views are
   * not stored on the holder.
   */
  private View viewImgLeft;

  private View viewImgRight;

  private View viewOption0;

  private View viewOption1;

  private View viewOption2;

  private View viewOption3;

  public MsgOptionHolderBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The left view is stored as a plain View, while the right one is cast to ImageView and fails
    // at bind time if the layout holds another type.
    view = finder.findRequiredView(source, R.id.img_left, "field 'mImgLeft' and method 'onClick'");
    target.mImgLeft = view;
    viewImgLeft = view;
    // The debouncing listener drops rapid repeat clicks, and the clicked view is passed on so one
    // handler serves every source.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_right, "field 'mImgRight' and method 'onClick'");
    target.mImgRight = finder.castView(view, R.id.img_right, "field 'mImgRight'", ImageView.class);
    viewImgRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The option views only get click listeners; the holder's onClick receives the clicked view to
    // tell which option was chosen.
    view = finder.findRequiredView(source, R.id.text_option_0, "method 'onClick'");
    viewOption0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_option_1, "method 'onClick'");
    viewOption1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_option_2, "method 'onClick'");
    viewOption2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_option_3, "method 'onClick'");
    viewOption3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // The null check stops a second unbind before it dereferences views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgLeft = null;
    target.mImgRight = null;

    // The saved references let each listener be removed before the reference is dropped; nulling
    // first would leave the listeners attached to the views.
    viewImgLeft.setOnClickListener(null);
    viewImgLeft = null;
    viewImgRight.setOnClickListener(null);
    viewImgRight = null;
    viewOption0.setOnClickListener(null);
    viewOption0 = null;
    viewOption1.setOnClickListener(null);
    viewOption1 = null;
    viewOption2.setOnClickListener(null);
    viewOption2 = null;
    viewOption3.setOnClickListener(null);
    viewOption3 = null;

    this.target = null;
  }
}
