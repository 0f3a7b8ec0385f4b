/*
 * Converts dp and sp to pixels and reads screen sizes from the display metrics of a context's
 * resources. The variants without a context go through BaseApplication.getContext, so they need
 * BaseApplication.onCreate to have run. The class also sets and clears the window's fullscreen
 * flag, looks up the status bar height from the platform dimension resource, and measures a view
 * with unspecified constraints.
 */
package net.elvinia.app.library.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import net.elvinia.app.library.BaseApplication;

/**
 * Screen sizes and unit conversions. The context-free variants use the application context.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dipToPixels(Context context, float dip) {
        // The cast truncates: 1.5 dip at density 1.5 gives 2.25, so the result is 2 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics(context));
    }

    public static int dipToPixelsFromContext(Context context, float dip) {
        return dipToPixels(context, dip);
    }

    public static int dip2px(float dip) {
        return dipToPixels(BaseApplication.getContext(), dip);
    }

    public static int spToPixels(Context context, float sp) {
        // sp also scales with the user's font size setting, so the result can differ from
        // dipToPixels for the same value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth(Context context) {
        // The width follows the current orientation, so it changes after a rotation.
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(BaseApplication.getContext());
    }

    public static int getScreenHeight() {
        return getScreenHeight(BaseApplication.getContext());
    }

    public static int getAppScreenWidth() {
        return getScreenWidth();
    }

    public static int getAppScreenHeight() {
        return getScreenHeight();
    }

    /** The system status bar height (0 if the platform defines none). */
    public static int getStatusBarHeight(Context context) {
        // Looks up the resource by name in the "android" package; an id of 0 means the platform
        // defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActivityStatusBarHeight(Activity activity) {
        return getStatusBarHeight(activity);
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The height the view wants when unconstrained. */
    public static int measureHeight(View view) {
        // UNSPECIFIED with size 0 lets the view take as much room as it asks for, so a view that
        // fills its parent may measure differently here than when it is laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measures again in full, even if measureHeight has just run.
        return view.getMeasuredWidth();
    }
}
