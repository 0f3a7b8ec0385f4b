/*
 * Slides a view in from the left: translationX starts one root-view width to the left, as a
 * negative value, and ends at 0.
 */
package net.elvinia.app.library.widget.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInLeftAnimator implements AnimatorProvider {
	@Override
	public Animator[] createAnimators(View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationX", new float[] {
				-view.getRootView().getWidth(), 0.0f }) };
	}
}
