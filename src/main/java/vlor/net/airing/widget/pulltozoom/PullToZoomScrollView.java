/*
 * Makes a ScrollView's header stretch when the user pulls down while the view is at the top.
 * onTouchEvent grows the header's layout height by half of each downward finger move and consumes
 * those moves. On release or cancel, springBack animates the height back to headerHeight.
 * onScrollChanged shifts the header by half the scroll offset when parallax is on. headerHeight is
 * the rest height: it is taken from setHeaderLayoutParams or from the header's measured height on
 * the first touch.
 */
package vlor.net.airing.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose header (the first view inside its single child) stretches while the user
 * pulls down at the top and springs back on release. With parallax on, the header scrolls at
 * half speed.
 */
public class PullToZoomScrollView extends ScrollView {

    private boolean parallax = true;
    /**
     * A value of -1 means the rest height is not known yet.
     */
    private int headerHeight = -1;
    /**
     * A value of -1 means no drag is being tracked; it is reset on up or cancel.
     */
    private float lastY = -1;
    private boolean zooming;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getHeader() {
        // A header exists only when the single child is a ViewGroup with at least one child.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            return ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        return null;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        View header = getHeader();
        if (header != null) {
            header.setLayoutParams(layoutParams);
            // For a WRAP_CONTENT or MATCH_PARENT height this value is negative, so onTouchEvent
            // later replaces it with the measured height.
            headerHeight = layoutParams.height;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View header = getHeader();
        // The header is translated by half the scroll, so a scroll of 100 px moves it 50 px down
        // and it seems to scroll at half speed.
        if (parallax && header != null) header.setTranslationY(t / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View header = getHeader();
        if (header != null) {
            if (headerHeight < 0) headerHeight = header.getHeight();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the DOWN event was not seen here, the first MOVE starts the tracking, so
                    // dy is 0 for that event.
                    if (lastY < 0) lastY = ev.getY();
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    int current = header.getLayoutParams().height;
                    // Zooming starts only at scroll position 0 with a downward move, and continues
                    // while zooming is set, as long as the header is not shorter than its rest
                    // height.
                    if (getScrollY() == 0 && (dy > 0 || zooming) && current >= headerHeight) {
                        zooming = true;
                        // The header grows by half the finger travel; for example, 300 + 40/2 =
                        // 320. Moving up shrinks it but never below the rest height.
                        header.getLayoutParams().height = Math.max(headerHeight, (int) (current + dy / 2));
                        header.requestLayout();
                        // Once the header is back at rest, zooming ends, so further upward drags
                        // scroll the content normally.
                        if (header.getLayoutParams().height == headerHeight) zooming = false;
                        // Consuming the event keeps ScrollView from also scrolling during the
                        // stretch.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    if (zooming) {
                        zooming = false;
                        springBack(header);
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void springBack(final View header) {
        // Animates from the current height back to the rest height over 200 ms, requesting layout
        // on each step.
        ValueAnimator animator = ValueAnimator.ofInt(header.getLayoutParams().height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                header.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                header.requestLayout();
            }
        });
        animator.start();
    }
}
