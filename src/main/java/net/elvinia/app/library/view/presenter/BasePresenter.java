/*
 * Default presenter that holds its view only through a weak reference, leaving every lifecycle
 * hook empty for subclasses. The application context is taken from BaseApplication when the
 * presenter is constructed. The helpers read Serializable extras from an intent.
 */
package net.elvinia.app.library.view.presenter;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.elvinia.app.library.BaseApplication;
import net.elvinia.app.library.view.contract.Contract;

public class BasePresenter<V extends Contract.View2> implements Contract.Presenter {

  protected Context mContext;
  protected WeakReference<V> viewRef;

  public BasePresenter() {
    mContext = BaseApplication.getContext();
  }

  public V getView() {
    // Null when never attached, after detachView, or once the view is collected, so callers must
    // check.
    return viewRef == null ? null : viewRef.get();
  }

  @Override public void handleIntent(Intent intent) {

  }

  @Override public void release() {

  }

  @Override public void attachView(Contract.View2 view) {
    // Unchecked cast: a view of the wrong type only fails where the returned V is used.
    viewRef = new WeakReference<>((V) view);
  }

  @Override public void detachView(boolean isHold) {
    // The null check makes repeated calls harmless.
    if (viewRef != null) {
      viewRef.clear();
      viewRef = null;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  protected <T> T getExtra(Intent intent, String key) {
    // Null for a null intent or a missing key; a wrong type fails at the caller's assignment.
    return intent == null ? null : (T) intent.getSerializableExtra(key);
  }

  protected <T> ArrayList<T> getListExtra(Intent intent, String key) {
    return intent == null ? null : (ArrayList<T>) intent.getSerializableExtra(key);
  }
}
