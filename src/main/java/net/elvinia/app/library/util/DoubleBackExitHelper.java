package net.elvinia.app.library.util;

import android.app.Activity;

import net.elvinia.app.library.BaseApplication;

/**
 * Back on the root screen: the first press only warns, a second press within two seconds closes
 * the current activity.
 */
public class DoubleBackExitHelper {

    private static final long INTERVAL = 2000L;
    private long lastPressed;

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastPressed > INTERVAL) {
            lastPressed = now;
            ToastUtil.showToast(BaseApplication.getContext(), "再按一次退出程序");
        } else {
            Activity activity = BaseApplication.getCurrentActivity();
            if (activity != null) activity.finish();
        }
    }
}
