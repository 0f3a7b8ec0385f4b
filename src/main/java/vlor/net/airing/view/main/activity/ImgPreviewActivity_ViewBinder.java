/*
 * Binds the views declared in ImgPreviewActivity by returning an ImgPreviewActivityBinder, whose
 * Unbinder releases those bindings later.
 */
package vlor.net.airing.view.main.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImgPreviewActivity_ViewBinder implements ViewBinder<ImgPreviewActivity> {
  @Override
  public Unbinder bind(Finder finder, ImgPreviewActivity target, Object source) {
    return new ImgPreviewActivityBinder<>(target, finder, source);
  }
}
