// Stand-in for overscroll-decor's bounce-effect decorators (not on Maven Central). It watches the
// view's touch events: a drag that goes on past the start or end of the content (the view cannot
// scroll further that way) moves the whole view by a third of the finger's travel and reports
// STATE_DRAG_START_SIDE / STATE_DRAG_END_SIDE with the offset; on release it reports
// STATE_BOUNCE_BACK with the offset reached, animates back to 0 and ends in STATE_IDLE.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener, IOverScrollState {
    private static final float DRAG_RATIO = 3f;
    private static final int BOUNCE_BACK_MS = 300;

    private final View view;
    private final boolean vertical;
    private IOverScrollStateListener stateListener;
    private IOverScrollUpdateListener updateListener;
    private int state = STATE_IDLE;
    private float offset;
    private float lastPos = Float.NaN;
    private ValueAnimator bounceBack;

    public OverScrollBounceEffectDecorator(View view, boolean vertical) {
        this.view = view;
        this.vertical = vertical;
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public void detach() {
        if (bounceBack != null) bounceBack.cancel();
        view.setOnTouchListener(null);
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        setOffset(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float pos = vertical ? event.getRawY() : event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPos = pos;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (Float.isNaN(lastPos)) {
                    lastPos = pos;
                    return false;
                }
                float delta = pos - lastPos;
                lastPos = pos;
                if (state == STATE_IDLE || state == STATE_BOUNCE_BACK) {
                    // Dragging towards the start while at the start (or towards the end while at the
                    // end) begins an over-scroll.
                    if (delta > 0 && !canScroll(-1)) startDrag(STATE_DRAG_START_SIDE);
                    else if (delta < 0 && !canScroll(1)) startDrag(STATE_DRAG_END_SIDE);
                    else return false;
                }
                float next = offset + delta / DRAG_RATIO;
                if (state == STATE_DRAG_START_SIDE && next <= 0 || state == STATE_DRAG_END_SIDE && next >= 0) {
                    // Dragged back past the resting position: the list scrolls normally again.
                    setOffset(0);
                    changeState(STATE_IDLE);
                    report();
                    return false;
                }
                setOffset(next);
                report();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPos = Float.NaN;
                // The view still gets the release, so that it ends its own drag state.
                if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) bounceBack();
                return false;
        }
        return false;
    }

    private boolean canScroll(int direction) {
        return vertical ? view.canScrollVertically(direction) : view.canScrollHorizontally(direction);
    }

    private void startDrag(int dragState) {
        if (bounceBack != null) bounceBack.cancel();
        changeState(dragState);
    }

    private void bounceBack() {
        changeState(STATE_BOUNCE_BACK);
        report();
        bounceBack = ValueAnimator.ofFloat(offset, 0f);
        bounceBack.setDuration(BOUNCE_BACK_MS);
        bounceBack.setInterpolator(new DecelerateInterpolator());
        bounceBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                if (state != STATE_BOUNCE_BACK) return;
                setOffset((Float) a.getAnimatedValue());
                report();
            }
        });
        bounceBack.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || state != STATE_BOUNCE_BACK) return;
                setOffset(0);
                changeState(STATE_IDLE);
                report();
            }
        });
        bounceBack.start();
    }

    private void setOffset(float value) {
        offset = value;
        if (vertical) view.setTranslationY(value);
        else view.setTranslationX(value);
    }

    private void changeState(int newState) {
        int old = state;
        state = newState;
        if (old != newState && stateListener != null) stateListener.onOverScrollStateChange(this, old, newState);
    }

    private void report() {
        if (updateListener != null) updateListener.onOverScrollUpdate(this, state, offset);
    }
}
