/*
 * Supplies two animators that grow a view's scaleX and scaleY together from a start scale (0.5
 * unless another is passed) to full size 1. The caller must play both to keep the view's
 * proportions.
 */
package net.elvinia.app.library.widget.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleInAnimator implements AnimatorProvider {
	private final float startScale;

	public ScaleInAnimator() {
		this(0.5f);
	}

	public ScaleInAnimator(float startScale) {
		this.startScale = startScale;
	}

	@Override
	public Animator[] createAnimators(View view) {
		return new ObjectAnimator[] { ObjectAnimator.ofFloat(view, "scaleX", new float[] { this.startScale, 1.0f }),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] { this.startScale, 1.0f }) };
	}
}
