package net.elvinia.app.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.elvinia.app.library.BaseApplication;

/**
 * The app's resources, through the application context.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return BaseApplication.getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.getContext(), resId);
    }

    public static int getDimensionPixelOffset2(int resId) {
        return BaseApplication.getContext().getResources().getDimensionPixelOffset(resId);
    }

    public static Drawable getDrawable2(int resId) {
        return ContextCompat.getDrawable(BaseApplication.getContext(), resId);
    }

    /** The id of a resource named at run time (0 if there is none). */
    public static int getIdentifierId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifierId(context, "drawable", name);
    }

    public static int getResourceId(String type, String name) {
        return getIdentifierId(BaseApplication.getContext(), type, name);
    }

    /** The entry name of a resource id, e.g. "ai_1" for R.drawable.ai_1. */
    public static String getResourceName(Context context, int resId) {
        return context.getResources().getResourceEntryName(resId);
    }
}
