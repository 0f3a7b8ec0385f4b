/*
 * Advances a ViewPager one page at a time with a self-reposting task. startAutoScroll stores the
 * interval and queues the task, and each run moves forward and queues itself again.
 * stopAutoScroll, or detaching from the window, drops the queued run.
 */
package vlor.net.airing.widget.autoscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page (wrapping to the first) at a fixed interval while auto
 * scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval;
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // A run that still fires after stopAutoScroll returns here without reposting, which
            // ends the loop.
            if (!autoScroll) return;
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps the last page to the first: with 4 pages, page 3 goes to (3 +
                // 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // The task reposts even with fewer than two pages, so scrolling starts once more pages
            // are added.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        interval = delayTimeInMills;
        autoScroll = true;
        // Removing first keeps a single task queued when start is called again, so the pace stays
        // at one interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
