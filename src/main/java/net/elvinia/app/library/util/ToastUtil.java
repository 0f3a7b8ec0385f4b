/*
 * Shows short toasts through the application context. Nothing is shown for a null context or, for
 * text, a null or empty message.
 */
package net.elvinia.app.library.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /** An empty message shows nothing. */
    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // The application context lets the toast outlive the calling activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) return;
        showToast(context, context.getString(resId));
    }
}
