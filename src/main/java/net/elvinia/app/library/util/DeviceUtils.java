/*
 * Reads device facts: the ANDROID_ID setting, the Build model and release strings, and the network
 * operator name from TelephonyManager.
 */
package net.elvinia.app.library.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /** The device's ANDROID_ID (needs no permission). */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The mobile network operator's name, "" without a SIM. */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager also gives "".
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
