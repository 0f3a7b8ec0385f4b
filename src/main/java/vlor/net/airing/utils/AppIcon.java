/*
 * Picks the launcher mipmap: ic_lancher_salpha on Lollipop (API 21) or newer, ic_lancher_snormal
 * before.
 */
package vlor.net.airing.utils;

import android.os.Build;

import vlor.net.airing.R;

public class AppIcon {

    public static int getLauncherIconRes() {
        int lanResId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lanResId = R.mipmap.ic_lancher_salpha;
        } else lanResId = R.mipmap.ic_lancher_snormal;
        return lanResId;
    }
}
