package vlor.net.airing.widget.circualreveal.animation;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

/**
 * Defines common utilities for working with View's animations.
 */
public final class ViewAnimationUtils {
    private static final boolean DEBUG = false;
    /**
     * API 21 is the first level with a platform circular reveal animator.
     */
    private static final boolean LOLLIPOP_PLUS = Build.VERSION.SDK_INT >= 21;

    /**
     * Uses a software layer while animating; see the full overload for the rules.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return createCircularReveal(view, centerX, centerY, startRadius, endRadius, View.LAYER_TYPE_SOFTWARE);
    }

    /**
     * Returns an Animator which can animate a clipping circle.
     *
     * @param view         The View will be clipped.
     * @param centerX      The x coordinate of the center of the animating circle. This point is relative
     *                     to the coordinates of the wrapped view.
     * @param centerY      The y coordinate of the center of the animating circle. This point is relative
     *                     to the coordinates of the wrapped view.
     * @param startRadius  The starting radius of the animating circular mask.
     * @param endRadius    The ending radius of the animating circular mask.
     * @param animLayerType Indicate which LayerType which view will perform during animate.
     * @return The Animator which animates the clipping radius from startRadius to endRadius.
     * @see View#LAYER_TYPE_NONE
     * @see View#LAYER_TYPE_SOFTWARE
     * @see View#LAYER_TYPE_HARDWARE
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius, int animLayerType) {
        ViewParent parent = view.getParent();
        // Checked before the platform path is chosen, so a parent that is not a RevealViewGroup
        // throws on every API level.
        if (!(parent instanceof RevealViewGroup)) {
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");
        }
        ViewRevealManager manager = ((RevealViewGroup) parent).getViewRevealManager();
        Animator animator;
        // The manager's animator is used when it asks to override the platform one, or when the
        // platform has none below API 21.
        if (manager.overrideNativeAnimator() || !LOLLIPOP_PLUS) {
            ViewRevealManager.RevealValues values = new ViewRevealManager.RevealValues(view, centerX, centerY,
                    startRadius, endRadius);
            // dispatch create Animator
            animator = manager.dispatchCreateAnimator(values);
            // need to set layer type during animate
            if (animLayerType != view.getLayerType()) {
                // Adds the layer-type listener only when the requested layer type differs from the
                // view's current one.
                animator.addListener(new ViewRevealManager.ChangeViewLayerTypeAdapter(values, animLayerType));
            }
        } else {
            animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                    startRadius, endRadius);
        }
        return animator;
    }
}
