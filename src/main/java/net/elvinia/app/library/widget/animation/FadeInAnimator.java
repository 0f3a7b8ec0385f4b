/*
 * Supplies a single animator that raises a view's alpha from a start value (0 unless another is
 * passed) to fully opaque 1.
 */
package net.elvinia.app.library.widget.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeInAnimator implements AnimatorProvider {
	private final float startAlpha;

	public FadeInAnimator() {
		this(0.0f);
	}

	public FadeInAnimator(float startAlpha) {
		this.startAlpha = startAlpha;
	}

	@Override
	public Animator[] createAnimators(View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "alpha", new float[] { this.startAlpha, 1.0f }) };
	}
}
