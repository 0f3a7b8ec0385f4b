/*
 * Adds pull-to-refresh and automatic load-more to a RecyclerView. Pull-to-refresh fires when an
 * overscroll bounce ends, and load-more fires as the end of a linear list comes into view. Setting
 * a LinearLayoutManager reads its orientation and reverse flag and attaches the overscroll
 * decorator. Overscroll updates and the scroll listener share mCurrentState: either trigger moves
 * it from idle to refresh or load-more and reports that action to the OnRefreshListener. Further
 * triggers are ignored until the owner calls resetState.
 */
package vlor.net.airing.widget.refreshview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;

public class OverScrollRefreshView extends RecyclerView {

    public static final int ACTION_IDLE = 0;
    public static final int ACTION_REFRESH = 1;
    public static final int ACTION_LOAD_MORE = 2;
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Holds one of the ACTION_ constants; any non-idle value blocks both refresh and load-more
     * triggers.
     */
    private int mCurrentState = ACTION_IDLE;
    private me.everything.android.ui.overscroll.IOverScrollDecor mIOverScrollDecor;
    private OnOverScrollListener onOverScrollListener;
    private OnRefreshListener onRefreshListener;
    /**
     * Last overscroll state seen; each update is compared with it so that only a change of state
     * is acted on.
     */
    private int overScrollOldState;
    /**
     * Copied from the LinearLayoutManager's reverse flag; it flips which sign of offset counts as
     * a pull to refresh.
     */
    private boolean isReverse;

    private boolean isLoadMoreEnabled = false;
    private boolean isPullToRefreshEnabled = true;
    private LoadMoreAdapter adapter;
    /**
     * Load-more fires once the items from the last visible one to the end number at most this
     * value.
     */
    private int autoLoadNum = 5;

    public OverScrollRefreshView(Context context) {
        super(context);
        initView();
    }

    public OverScrollRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OverScrollRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor calls this, so each instance gets the load-more scroll check.
     */
    private void initView() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checking for idle first keeps scroll events during a running refresh or load
                // from starting another request.
                if (mCurrentState == ACTION_IDLE) {
                    if (isLoadMoreEnabled && checkIfNeedLoadMore()) {
                        // The footer is turned on before the listener is told; resetState turns it
                        // off when the load-more ends.
                        adapter.setFooterEnabled(true);
                        onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Only ORIENTATION_VERTICAL or ORIENTATION_HORIZONTAL is accepted; any other value throws
     * before a listener is registered.
     */
    public void openOverScroll(int orientation) {
        switch (orientation) {
            case ORIENTATION_HORIZONTAL:
                mIOverScrollDecor = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(this, ORIENTATION_HORIZONTAL);
                break;
            case ORIENTATION_VERTICAL:
                mIOverScrollDecor = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(this, ORIENTATION_VERTICAL);
                break;
            default:
                throw new IllegalArgumentException("orientation");
        }

        mIOverScrollDecor.setOverScrollUpdateListener(new me.everything.android.ui.overscroll.IOverScrollUpdateListener() {

            @Override
            public void onOverScrollUpdate(me.everything.android.ui.overscroll.IOverScrollDecor decor, int state, float offset) {

                // Updates that arrive while a refresh or load is running are dropped entirely,
                // including the forward to onOverScrollListener.
                if (mCurrentState == ACTION_IDLE) {

                    // overScrollOldState is stored on every state change, so repeated bounce-back
                    // updates do not call onRefresh again.
                    if (state != overScrollOldState) {
                        if (state == OnOverScrollListener.STATE_BOUNCE_BACK) {

                            // Refresh when bouncing back after being pulled past the threshold
                            if ((isReverse && offset < -200) || (!isReverse && offset > 200)) {
                                onRefresh();
                            }


                        }
                        overScrollOldState = state;
                    }

                    // The outside listener gets every update received while idle, not only changes
                    // of state.
                    if (onOverScrollListener != null) {
                        onOverScrollListener.onOverScrollUpdate(state, offset);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no decorator is attached, so it can be called more than once.
     */
    public void closeOverScroll() {

        if (mIOverScrollDecor != null) {
            mIOverScrollDecor.detach();
            mIOverScrollDecor = null;
        }

    }

    public void onRefresh() {

        if (onRefreshListener != null) {
            // The state changes only when a listener is set. Without one the view stays idle and
            // keeps checking. The listener's owner calls resetState when the refresh ends.
            mCurrentState = ACTION_REFRESH;
            onRefreshListener.onRefresh(mCurrentState);
        }

    }

    /**
     * Like onRefresh, this leaves the state idle when no listener is set; onScrolled has already
     * enabled the footer.
     */
    public void onLoadMore() {

        if (onRefreshListener != null) {
            mCurrentState = ACTION_LOAD_MORE;
            onRefreshListener.onRefresh(mCurrentState);
        }

    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);

        // Other layout managers get no overscroll or reverse handling, and checkIfNeedLoadMore
        // returns false for them.
        if (layout instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) layout;
            isReverse = layoutManager.getReverseLayout();
            openOverScroll(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL ? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL);
        }
    }

    /**
     * Overloads the base setAdapter rather than overriding it, and keeps the adapter whose footer
     * load-more toggles.
     */
    public void setAdapter(LoadMoreAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    private boolean checkIfNeedLoadMore() {
        boolean needLoadMore = false;

        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            // With 30 items and position 25 last visible the gap is 5, which triggers; position 24
            // gives 6, which does not. With no visible item the position is -1, so an empty list
            // gives 1 and triggers.
            if (layoutManager.getItemCount() - lastItemPosition <= autoLoadNum) {
                needLoadMore = true;
            }
        }
        return needLoadMore;
    }

    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setLoadMoreEnabled(boolean isLoadMoreEnabled) {
        this.isLoadMoreEnabled = isLoadMoreEnabled;
    }

    /**
     * Ends a refresh or load-more, so that the next one can start.
     */
    public void resetState() {
        // Only a load-more enables the footer, so only that case disables it.
        if (mCurrentState == ACTION_LOAD_MORE) {
            adapter.setFooterEnabled(false);
        }
        mCurrentState = ACTION_IDLE;
    }

    /**
     * Receives ACTION_REFRESH or ACTION_LOAD_MORE; the receiver calls resetState when the work
     * ends.
     */
    public interface OnRefreshListener {
        void onRefresh(int action);
    }

    /**
     * The STATE_ values are compared with the states the overscroll decorator reports;
     * STATE_BOUNCE_BACK is the one that can trigger a refresh.
     */
    public interface OnOverScrollListener {

        int STATE_IDLE = 0;
        int STATE_DRAG_START_SIDE = 1;
        int STATE_DRAG_END_SIDE = 2;
        int STATE_BOUNCE_BACK = 3;

        void onOverScrollUpdate(final int state, final float offset);
    }
}
