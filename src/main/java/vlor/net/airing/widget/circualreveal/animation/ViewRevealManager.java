/*
 * Runs circular reveals on views by animating a radius and clipping drawing to it.
 * dispatchCreateAnimator builds an ObjectAnimator that drives REVEAL from startRadius to
 * endRadius. It records the RevealValues under both the view and the animator before returning, so
 * the shared listener can find them once the returned animator is started. On start the listener
 * turns clipping on. Each frame, REVEAL.set stores the radius and invalidates the view, and
 * transform clips the canvas to the circle while clipping is on. On end the listener turns
 * clipping off and drops the entries.
 */
package vlor.net.airing.widget.circualreveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Property;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs circular reveals for the children of a RevealViewGroup: while a child's reveal animator
 * runs, the group draws that child clipped to the animated circle (transform, from drawChild).
 */
public class ViewRevealManager {

    /**
     * The animated property is RevealValues.radius; the setter also invalidates the target so
     * every animation frame triggers a redraw.
     */
    static final Property<RevealValues, Float> REVEAL = new Property<RevealValues, Float>(Float.class, "reveal") {
        @Override
        public Float get(RevealValues values) {
            return values.radius;
        }

        @Override
        public void set(RevealValues values, Float radius) {
            values.radius = radius;
            // The radius only takes effect when the view is drawn and transform clips to it, so
            // without this invalidate the circle would not grow frame by frame.
            values.target.invalidate();
        }
    };

    /**
     * Holds at most one RevealValues per view; a later dispatchCreateAnimator for the same view
     * replaces the earlier entry.
     */
    private final Map<View, RevealValues> targets = new HashMap<>();
    /**
     * Lets the shared animatorCallback find the RevealValues of whichever animator fired.
     */
    private final Map<Animator, RevealValues> animators = new HashMap<>();
    private final Path path = new Path();

    private final AnimatorListenerAdapter animatorCallback = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animators.get(animation).clipping = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RevealValues values = animators.remove(animation);
            if (values != null) {
                values.clipping = false;
                // A newer reveal on the same view may already own the targets entry; removing it
                // only when it is still these values keeps the newer reveal clipping.
                if (targets.get(values.target) == values) {
                    targets.remove(values.target);
                }
                // Redraws the view once more so it appears unclipped after clipping is turned off.
                values.target.invalidate();
            }
        }
    };

    /** Whether to use this manager's animator even where the platform has its own (API 21+). */
    protected boolean overrideNativeAnimator() {
        return false;
    }

    protected Animator dispatchCreateAnimator(RevealValues values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(values, REVEAL, values.startRadius, values.endRadius);
        animator.addListener(animatorCallback);
        // Both maps are filled before the animator is handed back, because onAnimationStart looks
        // the values up in animators.
        targets.put(values.target, values);
        animators.put(animator, values);
        return animator;
    }

    /**
     * Clips the canvas to the child's reveal circle while its reveal runs.
     *
     * @return true if the canvas was clipped
     */
    public boolean transform(Canvas canvas, View child) {
        RevealValues values = targets.get(child);
        if (values == null || !values.clipping) return false;
        path.reset();
        // The centre is relative to the child, while getX/getY give its position in the parent
        // including translation; for example, a child at x=100 with centerX=50 is clipped around
        // x=150.
        path.addCircle(child.getX() + values.centerX, child.getY() + values.centerY, values.radius, Path.Direction.CW);
        canvas.clipPath(path);
        return true;
    }

    public static final class RevealValues {
        final View target;
        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        float radius;
        boolean clipping;

        public RevealValues(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            // The radius starts at startRadius, so a draw before the first animation frame uses
            // the starting circle.
            this.radius = startRadius;
        }
    }

    /**
     * Gives the revealed view another layer type while the animation runs, then restores it.
     */
    static class ChangeViewLayerTypeAdapter extends AnimatorListenerAdapter {
        private final RevealValues values;
        private final int featuredLayerType;
        private final int originalLayerType;

        ChangeViewLayerTypeAdapter(RevealValues values, int layerType) {
            this.values = values;
            this.featuredLayerType = layerType;
            // The layer type to restore is read when the adapter is built, not when the animation
            // starts.
            this.originalLayerType = values.target.getLayerType();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            values.target.setLayerType(featuredLayerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            values.target.setLayerType(originalLayerType, null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            values.target.setLayerType(originalLayerType, null);
        }
    }
}
