/*
 * Builds and runs property animations on Android views: a shake, an image swap hidden inside a
 * fade-and-spin, height expand and collapse, fades, a pulse, a blink, a full-screen circular
 * reveal and a multi-part "added" feedback sequence. Every method is static and keeps no state
 * between calls; the anonymous listeners hold on to their views until the animation ends. The
 * shake and reveal builders return unstarted animators for the caller to start, while the other
 * methods start their animators themselves. Height changes go through ViewWrapper's "height"
 * property and finish by writing the layout height, and the visibility helpers end by setting
 * VISIBLE or GONE.
 */
package vlor.net.airing.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import vlor.net.airing.R;
import vlor.net.airing.widget.circualreveal.animation.ViewAnimationUtils;
import vlor.net.airing.widget.keyboard.ViewWrapper;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.Logger2;

public class AnimationHelper {

	/**
	 * 水平抖动
	 */
	public static ObjectAnimator shakeHorizontal(View targetView) {
		// Shake amplitude in pixels comes from a dimension resource, so it scales with screen
		// density.
		int offset = targetView.getResources().getDimensionPixelOffset(R.dimen.anim_spacing_medium);

		// Translation alternates sign at evenly spaced fractions: over 500 ms the first swing
		// peaks at 50 ms, each later swing takes 80 ms (0.16 × 500), and the view returns to 0 at
		// the end.
		PropertyValuesHolder color = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
				Keyframe.ofFloat(0, 0),
				Keyframe.ofFloat(0.1f, -offset),
				Keyframe.ofFloat(0.26f, offset),
				Keyframe.ofFloat(0.42f, -offset),
				Keyframe.ofFloat(0.58f, offset),
				Keyframe.ofFloat(0.74f, -offset),
				Keyframe.ofFloat(0.9f, offset),
				Keyframe.ofFloat(1, 0)
		);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(targetView, color);
		anim.setDuration(500);
		// Returned unstarted; the caller must call start().
		return anim;
	}

	/**
	 * 翻转效果切换图片
	 */
	public static void switchImageWithFlip(ImageView imageView, int srcId, final int newSrcId) {
		// The old image is shown first, so the fade always begins from srcId whatever was
		// displayed before.
		imageView.setImageResource(srcId);

		final ImageView finalImageView = imageView;
		// Alpha runs 1 → 0 → 1 while the view spins a full turn in the same 300 ms, so the image
		// can be swapped while it is invisible.
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(imageView,"alpha",1.0f,0.0f,1.0f);
		objectAnimator1.setDuration(300);
		
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(imageView,"rotation", 0,360);
		objectAnimator2.setDuration(300);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(objectAnimator1).with(objectAnimator2);
		
		animatorSet.start();


		// Swaps the image once, on the first frame where alpha rises, which is just after the 0
		// midpoint. Example: frames 1.0, 0.55, 0.1, 0.02, 0.3 trigger the swap at 0.3 because 0.3
		// > 0.02, and the flipped flag blocks any later swap.
		objectAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private float lastValue = 1f;
			private boolean flipped;

			@Override
			public void onAnimationUpdate(ValueAnimator val) {

				if (!flipped) {
					float curValue = (float) val.getAnimatedValue();
					if (curValue > lastValue) {
						flipped = true;
						finalImageView.setImageResource(newSrcId);
					}
					lastValue = curValue;
				}
			}
		});

	}

	/**
	 * 显示View，并在绘制前将其高度从0展开
	 */
	public static void expandOnPreDraw(final View view) {
		// The view is made VISIBLE first so layout gives it a real height before the pre-draw
		// callback reads getHeight().
		view.setVisibility(View.VISIBLE);
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed at once so the expansion starts only once, not on every
				// later frame.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				expandHeight(view, view.getHeight(), 300);
				// Returning false cancels this frame, so the view is never drawn at full height
				// before the animation drops it to 0 and grows it back.
				return false;
			}
		});
	}

	/**
	 * 扩大View的高度
	 */
	public static void expandHeight(final View v, final int genHeight, int animTime) {
		// 动画
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new ViewWrapper(v), "height", 0, genHeight);
		// The animator drives ViewWrapper's "height" setter from 0 up to genHeight pixels.
		objectAnimator.setDuration(animTime);
		objectAnimator.start();

		final View finalView = v;
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// When the animation ends, the layout params are fixed at genHeight and the view
				// is kept visible.
				finalView.getLayoutParams().height = genHeight;
				finalView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 隐藏View自身
	 */
	public static void collapseView(final View targetView, final int targetHeight) {
		int realHeight = targetView.getHeight();
		// A height under 10 px, such as 0 before the first layout, is treated as unmeasured and
		// replaced by DisplayUtils.measureHeight.
		if (realHeight < 10) {
			realHeight = DisplayUtils.measureHeight(targetView);
		}
		// Always collapses over 300 ms. targetHeight is not where the animation ends; it is the
		// layout height stored once the view is gone.
		collapseToHeight(targetView, realHeight, 300, targetHeight);

	}

	/**
	 * 缩小View的高度
	 */
	public static void collapseToHeight(final View v, int fromHeight, int animTime, final int targetHeight) {
		// Made VISIBLE first so that a view which is already hidden is still seen collapsing.
		v.setVisibility(View.VISIBLE);
		// 动画
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new ViewWrapper(v), "height", fromHeight, 0);
		objectAnimator.setDuration(animTime);
		objectAnimator.start();

		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// After shrinking to 0, the layout height is set to targetHeight and the view
				// becomes GONE, so it takes no space now but returns at targetHeight when shown
				// again. Example: fromHeight 200 and targetHeight 200 animate 200 → 0, then hide
				// the view with 200 stored.
				v.getLayoutParams().height = targetHeight;
				v.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 脉冲动画
	 */
	public static void pulseScale(View imageViewRing) {
		// Each 3000 ms cycle holds two pulses down to 70% and back at linear speed, repeated
		// without end. The set is not returned, so nothing in this class can stop it.
		ObjectAnimator x = ObjectAnimator.ofFloat(imageViewRing, "scaleX", 1, 0.7f, 1, 0.7f, 1);
		x.setRepeatCount(ValueAnimator.INFINITE);
		ObjectAnimator y = ObjectAnimator.ofFloat(imageViewRing, "scaleY", 1, 0.7f, 1, 0.7f, 1);
		y.setRepeatCount(ValueAnimator.INFINITE);
		AnimatorSet animatorSetPulse = new AnimatorSet();
		animatorSetPulse.setInterpolator(new LinearInterpolator());
		animatorSetPulse.playTogether(x, y);
		animatorSetPulse.setDuration(3000);
		animatorSetPulse.start();
	}

	/**
	 * 淡出View自身
	 */
	public static void fadeOut(final View targetViwe) {

		// Set VISIBLE first so that a hidden view is seen fading.
		targetViwe.setVisibility(View.VISIBLE);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetViwe, "alpha", 1f, 0f);
		objectAnimator.setDuration(500);
		objectAnimator.start();

		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Setting GONE after the fade means the transparent view stops taking layout space
				// and receiving touches.
				targetViwe.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 淡入View自身
	 */
	public static void fadeIn(final View targetViwe) {
		targetViwe.setVisibility(View.VISIBLE);

		// Alpha starts at 0 whatever it was before, so a half-faded view first jumps to
		// transparent.
		final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetViwe, "alpha", 0f, 1f);
		objectAnimator.setDuration(500);
		objectAnimator.start();

		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				targetViwe.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds an unstarted circular reveal centred at (cx, cy) in v's coordinates. When reverse is
	 * true it hides the view instead, shrinking the radius to 0.
	 */
	public static Animator createRevealAnimator(View v, boolean reverse, int cx, int cy) {
		int h = DisplayUtils.getAppScreenHeight();
		int w = DisplayUtils.getAppScreenWidth();
		// The radius is the app-screen diagonal, which covers the whole screen from any centre
		// inside it; for example, 1080 × 1920 gives about 2203 px.
		float r = (float) Math.hypot(h, w);
		Animator animator = ViewAnimationUtils.createCircularReveal(v, cx, cy, reverse ? r : 0, reverse ? 0 : r);
		animator.setDuration(500);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}


	/**
	 * 点亮过程
	 */
	public static void blink(View targetView) {
		// Eight alpha steps in 5000 ms make four off-on blinks of 1250 ms each, ending fully
		// opaque.
		ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f, 1f, 0f, 1f, 0f, 1f, 0f, 1f);
		animator.setDuration(5000);
		animator.start();
	}

	public static void startLoadingAnimation(ImageView iv) {
		iv.setImageResource(R.drawable.anim_wait);
		// The cast requires R.drawable.anim_wait to inflate to an AnimationDrawable; any other
		// drawable type throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
		animationDrawable.start();
	}

	public static void showAddArrangeSuccess(final ImageView addButton, final View flyingView, View arrangeColumnTitle, final View viewBounce, boolean isShowTips) {
		// viewBounce may be null, in which case its bounce is skipped; the other three views are
		// required, and without them the method does nothing.
		if (addButton == null || flyingView == null || arrangeColumnTitle == null) {
			return;
		}
		// Window coordinates are used directly as translations, so the flying view lands over the
		// button and the title only if its untranslated position is the window origin.
		final int[] start = new int[2];
		int[] end = new int[2];
		addButton.getLocationInWindow(start);
		arrangeColumnTitle.getLocationInWindow(end);


		//将按钮与按钮颜色设置为灰色，并且不允许再点击
		addButton.setClickable(false);
		// The button is disabled and greyed at once so that repeated taps cannot start a second
		// sequence while this one plays.
		addButton.setImageResource(R.drawable.icon_ring_gray);



		flyingView.setTranslationX(start[0]);
		flyingView.setTranslationY(start[1]);
		flyingView.setVisibility(View.VISIBLE);



		// The flight, the growth to 2.2× and the shrink to 0.5× all share 500 ms. The anticipating
		// X path swings back briefly before it moves, while Y accelerates.
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(flyingView, "translationX", start[0], end[0]);
		oa1.setInterpolator(new AnticipateInterpolator());
		oa1.setDuration(500);
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(flyingView, "translationY", start[1], end[1]);
		oa2.setInterpolator(new AccelerateInterpolator());
		oa2.setDuration(500);
		
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(flyingView, "scaleX", 1f, 2.2f, 0.5f);
		oa3.setInterpolator(new DecelerateInterpolator());
		oa3.setDuration(500);
		ObjectAnimator oa4 = ObjectAnimator.ofFloat(flyingView, "scaleY", 1f, 2.2f, 0.5f);
		oa4.setInterpolator(new DecelerateInterpolator());
		oa4.setDuration(500);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(oa3).with(oa4)
		.with(oa1).with(oa2);
		animatorSet.start();
		// The flying view is hidden when the flight finishes; any failure there is logged, not
		// thrown.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				try {
					flyingView.setVisibility(View.GONE);
				} catch (Exception e) {
					Logger2.errorThrowable("showAddArrangeSuccess onAnimationEnd", e);
				}
			}
		});

		ObjectAnimator scaleOutAnim = ObjectAnimator.ofPropertyValuesHolder(addButton, PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
				PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
		// With tips, the 1200 ms delay matches the bounce finishing (500 ms delay + 700 ms);
		// without tips, 500 ms matches the flight. The button then shrinks out in 250 ms.
		scaleOutAnim.setDuration(250).setStartDelay(isShowTips ? 1200 : 500);
		scaleOutAnim.start();
		// Cleared here so the end listener below performs its single swap; the selected flag then
		// marks that swap as done.
		addButton.setSelected(false);
		scaleOutAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger2.infoWithTag("onAnimationEnd", "onAnimationEnd");
				PropertyValuesHolder holderX;
				PropertyValuesHolder holderY;
				// Only if nothing has set the button selected in the meantime is it given the new
				// icon, made clickable again and scaled back from 0 to 1 in 250 ms.
				if (!addButton.isSelected()) {
					addButton.setImageResource(R.drawable.icon_arrow_gray_circle);
					addButton.setClickable(true);
					addButton.setSelected(true);
					holderX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
					holderY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
					ObjectAnimator.ofPropertyValuesHolder(addButton, holderX, holderY).setDuration(250).start();
				}
			}
		});


		//有备忘录Tips才显示Bounce动画
		if (isShowTips && viewBounce != null) {
			// The bounce goes 1 → 1.5 → 1 → 0.5 → 1 → 1.5 → 1 on both axes, starting 500 ms in,
			// once the flight has landed.
			ObjectAnimator bounceAnim = ObjectAnimator.ofPropertyValuesHolder(viewBounce, PropertyValuesHolder.ofFloat("scaleX", 1, 1.5f, 1, 0.5f, 1, 1.5f, 1),
					PropertyValuesHolder.ofFloat("scaleY", 1, 1.5f, 1, 0.5f, 1, 1.5f, 1));
			bounceAnim.setDuration(700).setStartDelay(500);
			bounceAnim.start();
			bounceAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Shown only when the bounce starts, so the view keeps its earlier state
					// during the 500 ms delay.
					viewBounce.setVisibility(View.VISIBLE);
				}
			});
		}

	}



}
