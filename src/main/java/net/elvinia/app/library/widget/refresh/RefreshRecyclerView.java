/*
 * A FrameLayout that wraps a RecyclerView in a SwipyRefreshLayout and drives pull-to-refresh and
 * automatic load-more through one state field: 0 idle, 1 refreshing, 2 loading more. A swipe sets
 * state 1 and reports 1 to the OnRefreshListener. Scrolling near the end while idle with load-more
 * enabled sets state 2, shows the adapter footer, disables the swipe and reports 2. The caller
 * ends either operation with resetState. setLayoutManager must come before setAdapter and before
 * any scrolling, because both use the layout helper.
 */
package net.elvinia.app.library.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import vlor.net.airing.R;
import net.elvinia.app.library.widget.refresh.layout.RecyclerLayoutHelper;

@SuppressWarnings("rawtypes")
public class RefreshRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, SwipyRefreshLayout.OnRefreshListener {

	private RecyclerView mRecyclerView;
	private SwipyRefreshLayout swipyRefreshLayout;

	/**
	 * 当前加载状态：0 空闲，1 刷新中，2 加载更多中
	 */
	private int mCurrentState = 0;
	/**
	 * 是否加载更多可用
	 */
	private boolean isLoadMoreEnabled = false;
	/**
	 * 是否下拉刷新可用
	 */
	private boolean isPullToRefreshEnabled = true;
	/**
	 * 自动加载的阀值
	 */
	private int autoLoadNum = 5;

	/**
	 * Set by setLayoutManager and used without a null check by setAdapter and checkIfNeedLoadMore.
	 */
	private RecyclerLayoutHelper layoutHelper;
	/**
	 * Must be set before the first swipe or load-more, because both call it without a null check.
	 */
	private OnRefreshListener refreshListener;
	private LoadMoreAdapter adapter;

	public RefreshRecyclerView(Context context) {
		super(context);
		initView();
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_refresh, this, true);

		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipyRefreshLayout.setOnRefreshListener(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only an idle view starts a load-more, so an active refresh blocks it.
				if (mCurrentState == 0 && isLoadMoreEnabled) {
					if (checkIfNeedLoadMore()) {
						// The state is set before posting, so scroll callbacks that arrive before
						// the Runnable runs see 2 and do not queue a second load.
						mCurrentState = 2;
						// Posted: onScrolled also runs inside a layout pass, where adapter changes are not laid out.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								adapter.setFooterEnabled(true);
								// The swipe is turned off so a refresh cannot start during the
								// load. resetState turns it back on only if pull-to-refresh is
								// enabled.
								swipyRefreshLayout.setEnabled(false);
								refreshListener.onRefresh(2);
							}
						});
					}
				}
			}
		});
	}

	// =============================================================================
	//
	//
	// 子控件逻辑处理代码
	//
	//
	// =============================================================================

	/**
	 * 判断是否需要加载更多
	 */
	private boolean checkIfNeedLoadMore() {
		int lastVisiblePosition = layoutHelper.findLastVisibleItemPosition();
		int totalItemCount = layoutHelper.getLayoutManager().getItemCount();
		// Example: with 20 items, footer included, and last visible position 15, 20 - 15 = 5 <= 5
		// triggers a load. At position 14 the gap is 6 and nothing happens.
		return totalItemCount - lastVisiblePosition <= autoLoadNum;
	}

	// =============================================================================
	//
	//
	// 开放API
	//
	//
	// =============================================================================

	/**
	 * 设置自动加载的阀值（剩余数量小于等于阀值时加载下一页）
	 *
	 * @param autoLoadNum
	 */
	public void setAutoLoadNum(int autoLoadNum) {
		// Negative values are ignored. The last visible position is at most count - 1, so the gap
		// is at least 1, and a threshold of 1 loads only when the final item shows.
		if (autoLoadNum >= 0) {
			this.autoLoadNum = autoLoadNum;
		}
	}

	/**
	 * 设置是否可自动加载，默认不自动加载
	 *
	 * @param isLoadMoreEnabled
	 */
	public void setLoadMoreEnabled(boolean isLoadMoreEnabled) {
		this.isLoadMoreEnabled = isLoadMoreEnabled;
	}

	/**
	 * 设置是否按下拉刷新
	 *
	 * @param isPullToRefreshEnabled
	 */
	public void setPullToRefreshEnabled(boolean isPullToRefreshEnabled) {
		// The flag is kept so resetState knows whether to turn the swipe back on after a
		// load-more.
		this.isPullToRefreshEnabled = isPullToRefreshEnabled;
		swipyRefreshLayout.setEnabled(isPullToRefreshEnabled);
	}

	public void setLayoutManager(RecyclerLayoutHelper layoutHelper) {
		this.layoutHelper = layoutHelper;
		this.mRecyclerView.setLayoutManager(layoutHelper.getLayoutManager());
	}

	public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		if (itemDecoration != null) {
			this.mRecyclerView.addItemDecoration(itemDecoration);
		}
	}

	public void setAdapter(LoadMoreAdapter adapter) {
		this.adapter = adapter;
		this.mRecyclerView.setAdapter(adapter);
		// layoutHelper is dereferenced here, so setLayoutManager must be called first.
		this.layoutHelper.setAdapter(adapter);
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
		if (onScrollListener != null) {
			this.mRecyclerView.addOnScrollListener(onScrollListener);
		}
	}

	public RecyclerView.Adapter getAdapter() {
		return this.mRecyclerView.getAdapter();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	/**
	 * 结束刷新、加载
	 */
	public void resetState() {
		// Undoes only what the active state changed: 1 stops the swipe spinner, and 2 removes the
		// footer and turns the swipe back on if pull-to-refresh is enabled. Every path ends idle.
		switch (mCurrentState) {
			case 1:
				swipyRefreshLayout.setRefreshing(false);
				break;
			case 2:
				adapter.setFooterEnabled(false);
				if (isPullToRefreshEnabled) {
					swipyRefreshLayout.setEnabled(true);
				}
				break;
		}
		mCurrentState = 0;
	}

	/**
	 * 设置Layout的选中位置
	 *
	 * @param layoutPos
	 */
	public void setSelection(int layoutPos) {
		this.mRecyclerView.scrollToPosition(layoutPos);
	}

	/**
	 * 设置是否是反向显示的
	 *
	 * @param isReverse
	 */
	public void setReverseLayout(boolean isReverse) {
		// A reversed list refreshes from a pull at the bottom edge, and any other list from the
		// top.
		if (isReverse) {
			this.swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		} else {
			this.swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		}
	}

	// =============================================================================
	//
	//
	// 代理方法
	//
	//
	// =============================================================================

	/**
	 * 获取原始的RecyclerView
	 */
	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	/**
	 * 获取刷新器，此处始终返回null
	 */
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return null;
	}

	/**
	 * 设置是否可下拉刷新
	 *
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		// Changes only the swipe layout, not isPullToRefreshEnabled, so resetState after a
		// load-more can turn the swipe back on.
		this.swipyRefreshLayout.setEnabled(enable);
	}

	@Override
	public void onRefresh() {
		// Both swipe callbacks report 1 whatever the direction, and only resetState clears state
		// 1.
		mCurrentState = 1;
		refreshListener.onRefresh(1);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		mCurrentState = 1;
		refreshListener.onRefresh(1);
	}

	public interface OnRefreshListener {
		void onRefresh(int direction);
	}
}
