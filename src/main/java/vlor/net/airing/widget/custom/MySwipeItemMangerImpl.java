package vlor.net.airing.widget.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

/**
 * The swipe manager of a RecyclerView adapter whose rows are recycled: besides the library's
 * binding, bindSwipeState puts the row's SwipeLayout among the shown layouts and sets its open / closed
 * state to the one remembered for the position (a recycled row must not keep the state of the
 * row it showed before).
 */
public class MySwipeItemMangerImpl extends SwipeItemRecyclerMangerImpl {

    public MySwipeItemMangerImpl(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public void bindSwipeState(View target, int position) {
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(getSwipeLayoutId(position));
        if (swipeLayout == null) return;
        mShownLayouts.add(swipeLayout);
        if (isOpen(position)) {
            swipeLayout.open(false, false);
        } else {
            swipeLayout.close(false, false);
        }
    }
}
