/*
 * Base activity that pairs each screen with a presenter and gives that presenter navigation and
 * result calls through View2. onCreate registers with BaseApplication, runs the pre-layout hook,
 * sets the layout, binds views, creates and attaches the presenter, runs init, then passes the
 * launching Intent to handleIntent. onDestroy releases and detaches the presenter and unregisters
 * the activity.
 */
package net.elvinia.app.library.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import net.elvinia.app.library.BaseApplication;
import net.elvinia.app.library.view.contract.Contract;

public abstract class BaseActivity<P extends Contract.Presenter> extends AppCompatActivity
    implements Contract.View2 {

  protected P presenter;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //加入管理类
    BaseApplication.addActivity(this);
    // Hook runs before the layout is set, so anything that must precede setContentView goes here.
    beforeSetContentView();
    setContentView(getLayoutId());

    // Views are bound before the presenter exists, so init and handleIntent already see bound
    // fields.
    ButterKnife.bind(this);
    presenter = createPresenter();
    presenter.attachView(this);
    init();
    presenter.handleIntent(getIntent());
  }

  protected abstract int getLayoutId();

  protected void init() {
  }

  protected void beforeSetContentView() {
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // release runs while the view is still attached; detachView then drops the reference.
    presenter.release();
    presenter.detachView(false);
    //移除管理类
    BaseApplication.removeActivity(this);
  }

  protected abstract P createPresenter();

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override public Context getContext() {
    // Returns the application context rather than this activity.
    return getApplicationContext();
  }

  @Override public View getRootView() {
    // First child of the content frame, which is the root of the layout set in onCreate.
    return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
  }

  @Override public void finishWithResultCode(int resultCode) {
    setResult(resultCode);
    finish();
  }

  @Override public void finishWithResultData(int resultCode, Intent intent) {
    // Extras are merged into this activity's own launching intent, so the result keeps the
    // original extras, with the same keys overwritten; a null or extra-less intent returns the
    // launching intent unchanged.
    if (intent != null && intent.getExtras() != null) {
      getIntent().putExtras(intent.getExtras());
    }
    setResult(resultCode, getIntent());
    finish();
  }

  @Override public void launch(Intent intent) {
    startActivity(intent);
  }

  @Override public void launchForResult(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  @Override public void launchAndFinish(Intent intent, boolean isFinish) {
    startActivity(intent);
    if (isFinish) {
      finish();
    }
  }
}
