/*
 * Slides a view up into place: translationY runs from the view's measured height, which is 0 if it
 * is unmeasured, back to 0.
 */
package net.elvinia.app.library.widget.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInBottomAnimator implements AnimatorProvider {
	@Override
	public Animator[] createAnimators(View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationY",
				new float[] { view.getMeasuredHeight(), 0.0f }) };
	}
}
