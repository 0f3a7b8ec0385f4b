/*
 * Reports whether runtime permissions and the overlay permission are granted, using
 * BaseApplication's context. It also opens this package's system settings pages, where the user
 * can grant them. Both openers add FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity
 * can start them.
 */
package net.elvinia.app.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import net.elvinia.app.library.BaseApplication;

/**
 * Checks of granted permissions, and the system pages where the user grants them by hand.
 */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(BaseApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; with no arguments the result is true.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String p : permissions) {
            if (!hasPermission(p)) return false;
        }
        return true;
    }

    /** May the app draw over other apps (always before Android 6). */
    public static boolean canDrawOverlays() {
        // Before Android 6 the overlay right is not checked at run time, so the result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(BaseApplication.getContext());
    }

    public static void openOverlayPage(Context context) {
        // The package: uri opens the page for this app instead of the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPermissionPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
