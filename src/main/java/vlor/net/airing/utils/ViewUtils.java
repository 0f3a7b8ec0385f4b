/*
 * Static view helpers that show or hide the soft keyboard, compress a Bitmap to PNG bytes, and
 * read a string resource through the application context. The keyboard helpers each get the
 * InputMethodManager from a view's context. No state is kept between calls.
 */
package vlor.net.airing.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import vlor.net.airing.AIRingApp;

/**
 * 视图工具类
 */
public class ViewUtils {

    public static void showSoftInput2 (EditText mEt) {
        // A null field is ignored. The focus flags are set and focus is requested first, so the
        // keyboard has a focused editor to attach to.
        if (mEt != null) {
            mEt.setFocusable(true);
            mEt.setFocusableInTouchMode(true);
            mEt.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) mEt.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEt, 0);
        }
    }

    public static void hideSoftInput(Context context) {
        // Does nothing unless the context is an Activity with a focused view. Focus is cleared
        // before hiding, and any exception is printed and swallowed.
        if (context != null && context instanceof Activity &&
                ((Activity) context).getCurrentFocus() != null) {
            try {
                View focus = ((Activity) context).getCurrentFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) focus.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                focus.clearFocus();
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 直接隐藏软键盘
     */
    public static void hideSoftInputForView(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The isActive check skips the hide call when the input method isn't active. v must not be
        // null, since it is used before any check.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Convert Bitmap to byte array
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        // PNG is lossless, so the quality of 100 has no effect. When needRecycle is true, the
        // bitmap is recycled right after compressing and the caller must not use it again.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //压缩过程
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] bmpArray = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpArray;
    }

    public static String getStringRes(int id) {
        // Goes through the application context, so it works without an Activity.
        return AIRingApp.getContext().getResources().getString(id);
    }
}
