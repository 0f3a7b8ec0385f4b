/*
 * Puts RefreshRecyclerView2 with a MyLinearLayoutManager and a 30-row LoadMoreAdapter into an
 * activity. It lays the view out at 480×600 and drives it with synthetic touch drags and scrolls.
 * The refresh listener's argument is recorded in calls: in these tests a pull gives 1 and reaching
 * the end gives 2. Each test checks that one request is raised and no other comes until
 * resetState. This includes a pull in reverse layout, and that the end stops asking once load more
 * is disabled.
 */
package net.elvinia.app.library;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;
import net.elvinia.app.library.widget.refresh.layout.MyLinearLayoutManager;

import vlor.net.airing.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline's refresh list (RefreshRecyclerView2 over the over-scroll decor), set up as BaseRefreshFragment does. */
@RunWith(AppTestRunner.class)
public class RefreshListTest {
    private RefreshRecyclerView2 refresh;
    private RecyclerView list;
    private final List<Integer> calls = new ArrayList<>();
    private LoadMoreAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refresh = new RefreshRecyclerView2(activity);
        activity.setContentView(refresh);
        // Each argument is kept in order, so the assertions see both how many requests came and
        // which kind.
        refresh.setOnRefreshListener(calls::add);
        refresh.setLayoutManager(new MyLinearLayoutManager(activity));
        adapter = new LoadMoreAdapter() {
            @Override
            protected RecyclerViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
                TextView v = new TextView(parent.getContext());
                // 30 rows of 60 px make 1800 px, taller than the 600 px list, so it can scroll to
                // an end.
                v.setHeight(60);
                return new RecyclerViewHolder(v) {
                    @Override
                    public void bindPosition(int position) {
                        ((TextView) itemView).setText("row" + position);
                    }
                };
            }

            @Override
            public int getDataCount() {
                // With 30 data rows, the footer becomes adapter position 30 once loading starts.
                return 30;
            }
        };
        refresh.setAdapter(adapter);
        list = refresh.getRecyclerView();
        layout();
    }

    private void layout() {
        // Main-looper time is advanced before the next measure and layout, so any pending
        // animation has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // bounce-back animations end
        refresh.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 480, 600);
    }

    /** A finger drag on the list by dy pixels (positive = down), then release. */
    private void drag(int dy) {
        // All four events share one down time and form one gesture: down, a 5 px move in the
        // drag's direction, a move to the full distance, then release at that point.
        long t = SystemClock.uptimeMillis();
        int y = 300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + Integer.signum(dy) * 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
        layout();
    }

    @Test
    public void pullPastThresholdRefreshesOnceUntilReset() {
        // The threshold is a twelfth of the screen height.
        int threshold = DisplayUtils.getAppScreenHeight() / 12; // the list moves a third of the finger's travel
        // 1.5 × threshold of finger travel moves the list half the threshold, so nothing fires.
        drag(threshold * 3 / 2);
        assertTrue("a short pull does not refresh", calls.isEmpty());
        // 6 × threshold moves the list twice the threshold, so one refresh with argument 1 is
        // raised.
        drag(threshold * 6);
        assertEquals(List.of(1), calls);
        assertTrue(refresh.isRefreshing());
        drag(threshold * 6);
        assertEquals("no second refresh while one runs", List.of(1), calls);

        // resetState ends the running refresh, so a later pull can fire again.
        refresh.resetState();
        assertFalse(refresh.isRefreshing());
        // The timeline shows newest at the bottom (MsgListFragment.setReverseLayout): there the pull goes up.
        refresh.setReverseLayout(true);
        ((LinearLayoutManager) list.getLayoutManager()).setReverseLayout(true);
        layout();
        // In reverse layout the pull goes upward, so dy is negative.
        drag(-threshold * 6);
        assertEquals(List.of(1, 1), calls);
    }

    @Test
    public void reachingTheEndLoadsMoreBehindAFooterUntilReset() {
        // Scrolling far past the end with load more on raises request 2 and adds a footer row
        // after the 30 data rows.
        refresh.setLoadMoreEnabled(true);
        list.scrollBy(0, 100000);
        layout();
        assertEquals(List.of(2), calls);
        assertEquals(31, adapter.getItemCount());
        // The footer at position 30 is expected to have view type 100.
        assertEquals(100, adapter.getItemViewType(30));
        // A second scroll brings the footer into the laid-out children, so its bound label can be
        // read.
        list.scrollBy(0, 100000);
        layout();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(30, list.getChildAdapterPosition(last));
        // Child 1 of the footer holds its loading label.
        assertEquals("加载中…", ((TextView) ((ViewGroup) last).getChildAt(1)).getText().toString());
        list.scrollToPosition(0);
        layout();
        // Half the screen height is far past the pull threshold, yet no refresh starts while a
        // load is running.
        drag(DisplayUtils.getAppScreenHeight() / 2);
        assertEquals("no refresh while loading more", List.of(2), calls);

        refresh.resetState();
        // resetState also removes the footer, leaving the 30 data rows.
        assertEquals(30, adapter.getItemCount());
        refresh.setLoadMoreEnabled(false); // the last page came (BaseRefreshFragment.setData)
        // Scrolling back a little and then to the end reaches the end again. With load more off,
        // no request follows.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        assertEquals(List.of(2), calls);
    }
}
