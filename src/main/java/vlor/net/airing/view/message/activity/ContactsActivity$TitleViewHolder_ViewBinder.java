package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding for TitleViewHolder is done by TitleViewHolderUnbinder, built per call.
 */
public final class ContactsActivity$TitleViewHolder_ViewBinder implements ViewBinder<ContactsActivity.TitleViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ContactsActivity.TitleViewHolder target, Object source) {
    return new TitleViewHolderUnbinder<>(target, finder, source);
  }
}
