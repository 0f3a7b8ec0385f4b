/*
 * Connects ImgPreviewFragment to its inflated layout. The constructor looks up the gif view, the
 * still image view, the loading image and the preview container by id, and stores the first three
 * in the fragment's fields. Clicks on the gif view, the image view and the container all go to the
 * fragment's single onClick. Those three clicked views are also kept here so unbind can remove
 * their listeners. unbind is single-use: it clears the fields and listeners, then drops the
 * target, and a second call throws.
 */
package vlor.net.airing.view.main.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

import vlor.net.airing.R;

public class ImgPreviewFragmentUnbinder<T extends ImgPreviewFragment> implements Unbinder {
  protected T target;

  private View gifClickView;

  private View imgClickView;

  private View layoutClickView;

  public ImgPreviewFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the quoted text only
    // names the member in that error; castView then checks that the found view is a
    // SimpleDraweeView.
    view = finder.findRequiredView(source, R.id.iv_preview_gif, "field 'mGifView' and method 'onClick'");
    target.mGifView = finder.castView(view, R.id.iv_preview_gif, "field 'mGifView'", SimpleDraweeView.class);
    // Kept only so unbind can detach the listener later.
    gifClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_preview_jgp, "field 'mImgView' and method 'onClick'");
    target.mImgView = finder.castView(view, R.id.iv_preview_jgp, "field 'mImgView'", ImageView.class);
    imgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgLoading = finder.findRequiredViewAsType(source, R.id.iv_preview_loading, "field 'mImgLoading'", ImageView.class);
    // The container is wired for clicks only and is never stored on the fragment.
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

    // Each anonymous listener captured the final target, so removing it stops the views from
    // reaching the fragment.
    gifClickView.setOnClickListener(null);
    gifClickView = null;
    imgClickView.setOnClickListener(null);
    imgClickView = null;
    layoutClickView.setOnClickListener(null);
    layoutClickView = null;

    this.target = null;
  }
}
