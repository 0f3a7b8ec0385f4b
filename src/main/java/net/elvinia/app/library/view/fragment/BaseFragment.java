/*
 * Fragment counterpart of the base activity. The root view and presenter are built once and reused
 * across onCreateView calls until onDestroy clears them. Fragment arguments reach the presenter
 * wrapped in an Intent. Finish and result calls act on the host activity stored in onAttach, and
 * do nothing before attach.
 */
package net.elvinia.app.library.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import net.elvinia.app.library.view.contract.Contract;

public abstract class BaseFragment<P extends Contract.Presenter> extends Fragment
    implements Contract.View2 {
  protected P presenter;

  protected View mRootView;

  protected Activity context;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflation happens on first creation or after onDestroy nulled both fields; otherwise the
    // cached view and presenter are kept.
    if (mRootView == null || presenter == null) {
      mRootView = inflater.inflate(getLayoutId(), container, false);

      ButterKnife.bind(this, mRootView);

      presenter = createPresenter();
      presenter.attachView(this);
      initView();
      // Arguments go under the extra key "bundle", so presenters read them with that key; null
      // arguments give a null extra.
      presenter.handleIntent(new Intent().putExtra("bundle", getArguments()));
    }

    // A reused view may still sit in an earlier container; detaching it first lets the new
    // container add it.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null) {
      parent.removeView(mRootView);
    }
    return mRootView;
  }

  protected void initView() {
  }

  protected abstract int getLayoutId();

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity is kept for the finish and launch methods below.
    this.context = activity;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.release();
    presenter.detachView(false);
    // Clearing both makes the next onCreateView inflate again and create a fresh presenter.
    mRootView = null;
    presenter = null;
  }

  protected abstract P createPresenter();

  @Override public View getRootView() {
    return mRootView;
  }

  @Override public void finishWithResultCode(int resultCode) {
    if (context != null) {
      context.setResult(resultCode);
      context.finish();
    }
  }

  @Override public void finishWithResultData(int resultCode, Intent intent) {
    if (context != null) {
      // Unlike the activity version, the given intent is returned directly, without merging
      // extras.
      context.setResult(resultCode, intent);
      context.finish();
    }
  }

  @Override public void launch(Intent intent) {
    startActivity(intent);
  }

  @Override public void launchForResult(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  @Override public void launchAndFinish(Intent intent, boolean isFinish) {
    startActivity(intent);
    if (isFinish
        && context != null) {
      context.finish();
    }
  }

  @Override public Context getContext() {
    // Application context once attached; before that, the Fragment's own getContext is used.
    return context != null ? context.getApplicationContext() : super.getContext();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }
}
