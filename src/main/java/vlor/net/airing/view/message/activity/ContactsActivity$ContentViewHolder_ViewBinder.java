/*
 * ButterKnife looks this class up when ContactsActivity.ContentViewHolder calls ButterKnife.bind.
 * It builds the view links through ContentViewHolderUnbinder from the holder, finder and source
 * view.
 */
package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding for ContentViewHolder is done by ContentViewHolderUnbinder, built per call.
 */
public final class ContactsActivity$ContentViewHolder_ViewBinder implements ViewBinder<ContactsActivity.ContentViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ContactsActivity.ContentViewHolder target, Object source) {
    return new ContentViewHolderUnbinder<>(target, finder, source);
  }
}
