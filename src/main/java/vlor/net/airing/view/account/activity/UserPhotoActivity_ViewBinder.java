/*
 * Butter Knife binder that delegates UserPhotoActivity's view binding to a UserPhotoActivityBinder
 * built from the target, finder and source.
 */
package vlor.net.airing.view.account.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserPhotoActivity_ViewBinder implements ViewBinder<UserPhotoActivity> {
  @Override
  public Unbinder bind(Finder finder, UserPhotoActivity target, Object source) {
    return new UserPhotoActivityBinder<>(target, finder, source);
  }
}
