package net.elvinia.app.library.view.contract;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Pairs a screen with its presenter. BaseActivity and BaseFragment implement View2 and forward
 * their lifecycle events to Presenter.
 */
public interface Contract {

  interface View2 {
    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * 退出Activity并返回结果码
     * @param resultCode  结果码
     */
    void finishWithResultCode(int resultCode);

    /**
     *  退出Activity并返回数据
     * @param resultCode 结果码
     * @param intent  返回携带数据
     */
    void finishWithResultData(int resultCode, Intent intent);

    /**
     * 打开新Activity
     * @param intent startActivity的Intent
     */
    void launch(Intent intent);

    /**
     * 打开新Activity并获取返回结果
     * @param intent startActivityForResult的Intent
     * @param requestCode 请求码
     */
    void launchForResult(Intent intent, int requestCode);

    /**
     * 打开新Activity, 可选销毁现在的Activity
     * @param intent startActivity的Intent
     * @param isFinish 是否销毁当前Activity
     */
    void launchAndFinish(Intent intent, boolean isFinish);

    /**
     * 获取根布局
     */
    View getRootView();
  }

  /**
   * As driven by the base views, attachView comes first, then handleIntent. On destroy, release
   * runs before detachView.
   */
  interface Presenter {
    /**
     * 处理传入的Intent
     */
    void handleIntent(Intent intent);

    /**
     * 绑定View
     */
    void attachView(View2 view);

    /**
     * 释放资源
     */
    void release();

    /**
     * 解除View引用
     */
    void detachView(boolean isHold);

    /**
     * Called from the host's onActivityResult after the framework has handled it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
