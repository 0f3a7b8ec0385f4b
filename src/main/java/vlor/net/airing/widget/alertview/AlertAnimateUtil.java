package vlor.net.airing.widget.alertview;

import android.view.Gravity;

import vlor.net.airing.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Given a gravity and an open/close state, return a corresponding
     * animation resource. This mapping takes into account:
     * Gravity.CENTER - fade
     * Gravity.BOTTOM - slide up or down
     * and returns the appropriate animation.
     *
     * @param gravity A gravity to match to an animation resource
     * @param opening Whether the sheet is opening or closing.
     * @return The animation resource Id
     */
    static int getAnimationResource(int gravity, boolean opening) {
        // Only exact BOTTOM or CENTER match. A combined gravity such as BOTTOM|CENTER_HORIZONTAL
        // (81, not 80) returns INVALID, so callers must check for -1.
        int res = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM: {
                res = opening ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            }
            case Gravity.CENTER: {
                res = opening ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
            }
        }
        return res;
    }
}
