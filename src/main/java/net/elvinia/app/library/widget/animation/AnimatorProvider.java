package net.elvinia.app.library.widget.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Builds the animators that play together on one View, each ending at the View's resting value.
 */
public interface AnimatorProvider {
	/**
	 * @return the animators used to animate the View with
	 */
	Animator[] createAnimators(View view);
}
