/*
 * Puts the adapter on a RecyclerView in a real activity, lays it out at 480×300 and reads
 * positions from the laid-out children. One test checks that a header shifts item rows by one
 * while clicks still report data positions. It also checks where the empty view goes with and
 * without the header. The other test checks that the load-more row appears only after a full page
 * and asks its listener once per page. It also checks that the row goes away when no more pages
 * are expected.
 */
package net.elvinia.app.library;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Positions of HeaderAwareAdapter's rows (header, items, empty view, load-more row) in a real list. */
@RunWith(AppTestRunner.class)
public class HeaderAwareAdapterTest {
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    private static List<String> items(int n) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add("item" + i);
        return l;
    }

    private HeaderAwareAdapter<String> adapter(List<String> data) {
        // simple_list_item_1's root is a TextView, so itemView can be cast directly.
        HeaderAwareAdapter<String> a = new HeaderAwareAdapter<String>(android.R.layout.simple_list_item_1, data) {
            @Override
            protected void convert(ViewHolderHelper helper, String item) {
                ((TextView) helper.itemView).setText(item);
            }
        };
        list.setAdapter(a);
        return a;
    }

    /**
     * Idling the looper first runs the adapter updates posted to it. The explicit measure and
     * layout then create the child views, since nothing else drives a layout pass here.
     */
    private void layout() {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }

    @Test
    public void headerShiftsItemsAndClicksReportDataPositions() {
        HeaderAwareAdapter<String> a = adapter(items(3));
        int[] clicked = {-1};
        a.setOnRecyclerViewItemClickListener((v, position) -> clicked[0] = position);
        TextView header = new TextView(activity);
        a.addHeaderView(header);
        layout();
        // 3 items plus 1 header row.
        assertEquals(4, a.getItemCount());
        // The header sits wrapped inside row 0's view, not as the row itself.
        assertSame(header, ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        // Under the header, row 2 holds data index 1. A click on it reports 1, not the adapter
        // position 2.
        assertEquals("item1", ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(1, clicked[0]);

        // No data: the empty view, under the header only when asked for.
        TextView empty = new TextView(activity);
        a.setNewData(new ArrayList<>());
        a.setEmptyView(true, empty);
        layout();
        // With true the header keeps row 0 and the empty view takes row 1, so there are two rows.
        assertEquals(2, a.getItemCount());
        assertSame(empty, list.getChildAt(1));
        a.setEmptyView(false, empty);
        layout();
        // With false only the empty view is shown, as row 0.
        assertEquals(1, a.getItemCount());
        assertSame(empty, list.getChildAt(0));
    }

    @Test
    public void loadMoreRowAsksOncePerPageUntilTheLastPage() {
        HeaderAwareAdapter<String> a = adapter(items(10));
        int[] asked = {0};
        // 15 is the page size. The 10 items fill less than a page, so no load-more row is added.
        a.openLoadMore(15, true);
        a.setOnLoadMoreListener(() -> asked[0]++);
        assertEquals(10, a.getItemCount()); // less than a page: no more to load

        a.setNewData(items(15));
        // A full page of 15 adds the load-more row at position 15.
        assertEquals(16, a.getItemCount());
        layout();
        assertEquals(0, asked[0]); // the row is not in view yet
        // Scrolling the row into view binds it, and binding asks for the next page.
        list.scrollToPosition(15);
        layout();
        assertEquals(1, asked[0]);
        // Rebinding the row while that request is pending does not ask again.
        a.notifyDataSetChanged(); // rebound while the page loads: not asked again
        layout();
        assertEquals(1, asked[0]);

        // A second page gives 30 items plus the row, 31 in all. Binding row 30 asks for the third
        // page.
        a.addData(items(15));
        assertEquals(31, a.getItemCount());
        list.scrollToPosition(30);
        layout();
        assertEquals(2, asked[0]);
        // Passing false ends loading with no more pages, so the row is dropped and only the 30
        // items remain.
        a.notifyDataChangedAfterLoadMore(false);
        assertEquals(30, a.getItemCount());
    }
}
