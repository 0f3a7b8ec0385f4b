/*
 * Binds PreviewDeleteFragment's preview views. The gif view, the still image view and the loading
 * image fill its fields, while clicks on the gif view and the preview container go to the
 * fragment's onClick. Unlike the still image in ImgPreviewFragmentUnbinder, the image view here
 * gets no click listener. unbind clears the three fields and the two listeners once, and a second
 * call throws.
 */
package vlor.net.airing.view.main.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

import vlor.net.airing.R;

public class PreviewDeleteFragmentUnbinder<T extends PreviewDeleteFragment> implements Unbinder {
  protected T target;

  private View gifClickView;

  private View layoutClickView;

  public PreviewDeleteFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_preview_gif, "field 'mGifView' and method 'onClick'");
    target.mGifView = finder.castView(view, R.id.iv_preview_gif, "field 'mGifView'", SimpleDraweeView.class);
    gifClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a field only, so taps on the still image do not reach onClick through this binder.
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
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGifView = null;
    target.mImgView = null;
    target.mImgLoading = null;

    // Clearing each listener drops the fragment reference that the anonymous listener captured.
    gifClickView.setOnClickListener(null);
    gifClickView = null;
    layoutClickView.setOnClickListener(null);
    layoutClickView = null;

    this.target = null;
  }
}
