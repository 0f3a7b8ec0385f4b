package vlor.net.airing.view.main.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Lets Butter Knife bind PreviewDeleteFragment: bind simply calls createUnbinder, which builds a
 * new PreviewDeleteFragmentUnbinder from the target, finder and source object.
 */
public final class PreviewDeleteFragment_ViewBinder implements ViewBinder<PreviewDeleteFragment> {
  @Override
  public Unbinder bind(Finder finder, PreviewDeleteFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final PreviewDeleteFragment target,
      Object source) {
    return new PreviewDeleteFragmentUnbinder<>(target, finder, source);
  }
}
