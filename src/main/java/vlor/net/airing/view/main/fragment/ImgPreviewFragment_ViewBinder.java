/*
 * Butter Knife binder for ImgPreviewFragment: bind hands the target, finder and source to a new
 * ImgPreviewFragmentUnbinder and returns it.
 */
package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImgPreviewFragment_ViewBinder implements ViewBinder<ImgPreviewFragment> {
  @Override
  public Unbinder bind(Finder finder, ImgPreviewFragment target, Object source) {
    return new ImgPreviewFragmentUnbinder<>(target, finder, source);
  }
}
