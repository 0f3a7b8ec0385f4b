/*
 * Binds PreviewSelectFragment's two @BindView fields, the image view and the loading view, and
 * wires the preview container and the gif view to its @OnClick method. The gif view is found only
 * for its click and is never stored on the fragment. unbind is called from the fragment's
 * onDestroyView. It nulls both fields, which the fragment's Glide callbacks test so they can skip
 * late results, then removes both listeners. A second call throws.
 */
package vlor.net.airing.view.main.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;

public class PreviewSelectFragmentUnbinder<T extends PreviewSelectFragment> implements Unbinder {
  protected T target;

  private View layoutClickView;

  private View gifClickView;

  public PreviewSelectFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mImgView = finder.findRequiredViewAsType(source, R.id.iv_preview_jgp, "field 'mImgView'", ImageView.class);
    target.mImgLoading = finder.findRequiredViewAsType(source, R.id.iv_preview_loading, "field 'mImgLoading'", ImageView.class);
    view = finder.findRequiredView(source, R.id.rLayout_preview, "method 'onClick'");
    layoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Required even though the fragment never shows it, so the inflated layout must contain this
    // id or binding fails.
    view = finder.findRequiredView(source, R.id.iv_preview_gif, "method 'onClick'");
    gifClickView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgView = null;
    target.mImgLoading = null;

    layoutClickView.setOnClickListener(null);
    layoutClickView = null;
    gifClickView.setOnClickListener(null);
    gifClickView = null;

    this.target = null;
  }
}
