package vlor.net.airing.view.message.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding for this activity is done by ContactsActivityUnbinder, built per call.
 */
public final class ContactsActivity_ViewBinder implements ViewBinder<ContactsActivity> {
  @Override
  public Unbinder bind(Finder finder, ContactsActivity target, Object source) {
    return new ContactsActivityUnbinder<>(target, finder, source);
  }
}
