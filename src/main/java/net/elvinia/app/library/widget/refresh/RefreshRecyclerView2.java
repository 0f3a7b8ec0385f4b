/*
 * A FrameLayout variant that replaces the swipe layout with an over-scroll decorator on the
 * RecyclerView and keeps the same states: 0 idle, 1 refreshing, 2 loading more. Pulling past a
 * threshold, or calling postRefresh, reaches onRefresh, which sets state 1 and reports 1.
 * Scrolling near the end while idle sets state 2, shows the footer and reports 2. A refresh
 * requested during a load-more is held in refreshPending and started by resetState.
 * setLayoutManager installs the decorator for linear managers and must come before setAdapter.
 */
package net.elvinia.app.library.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import vlor.net.airing.R;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.widget.refresh.layout.RecyclerLayoutHelper;

@SuppressWarnings("rawtypes")
public class RefreshRecyclerView2 extends FrameLayout {

	private RecyclerView mRecyclerView;

	/**
	 * 当前加载状态：0 空闲，1 刷新中，2 加载更多中
	 */
	private int mCurrentState = 0;
	/**
	 * A refresh asked for during a load-more, run by resetState.
	 */
	private boolean refreshPending;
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
	private int autoLoadNum = 1;

	private RecyclerLayoutHelper layoutHelper;
	private OnRefreshListener refreshListener;
	private LoadMoreAdapter adapter;

	/**
	 * 上拉下拉处理接口
	 */
	private IOverScrollDecor mIOverScrollDecor;
	/**
	 * The last over-scroll state seen while idle, so a refresh fires only on the change into state
	 * 3 and not on every update inside it.
	 */
	private int overScrollOldState;
	/**
	 * The pixel distance the over-scroll offset must pass: a twelfth of the screen height, for
	 * example 160 on a 1920-pixel screen.
	 */
	private int overScrollThreshold;
	/**
	 * Set from the linear manager or from setReverseLayout. A reversed list needs a negative
	 * offset beyond the threshold.
	 */
	private boolean isReverse;
	private OnOverScrollListener overScrollListener;

	public RefreshRecyclerView2(Context context) {
		super(context);
		initView();
	}

	public RefreshRecyclerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RefreshRecyclerView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		overScrollThreshold = DisplayUtils.getAppScreenHeight() / 12;

		LayoutInflater.from(getContext()).inflate(R.layout.widget_refresh2, this, true);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (mCurrentState == 0 && isLoadMoreEnabled) {
					if (checkIfNeedLoadMore()) {
						// State 2 is set first so further scroll callbacks skip, and an
						// over-scroll refresh during the load waits in refreshPending.
						mCurrentState = 2;
						adapter.setFooterEnabled(true);
						refreshListener.onRefresh(2);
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
		// The default threshold here is 1. With 20 items, footer included, loading starts at last
		// visible position 19 (gap 1); at 18 the gap is 2 and nothing happens.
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
	 * 设置是否可自动加载，默认不自动加载
	 *
	 * @param isLoadMoreEnabled
	 */
	public void setLoadMoreEnabled(boolean isLoadMoreEnabled) {
		this.isLoadMoreEnabled = isLoadMoreEnabled;
	}

	public void setLayoutManager(RecyclerLayoutHelper layoutHelper) {
		this.layoutHelper = layoutHelper;
		this.mRecyclerView.setLayoutManager(layoutHelper.getLayoutManager());
		// Only a LinearLayoutManager or one of its subclasses gets over-scroll and the reverse
		// flag. Other managers get no pull-to-refresh unless openOverScroll is called directly.
		if (layoutHelper.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager lm = (LinearLayoutManager) layoutHelper.getLayoutManager();
			isReverse = lm.getReverseLayout();
			// 纵向列表传0，横向列表传1
			openOverScroll(lm.getOrientation() == LinearLayoutManager.VERTICAL
					? 0 : 1);
		}
	}

	/**
	 * Takes 0 for vertical and 1 for horizontal; any other value throws IllegalArgumentException.
	 */
	public void openOverScroll(int orientation) {
		switch (orientation) {
			case 1:
				this.mIOverScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
				break;
			case 0:
				this.mIOverScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
				break;
			default:
				throw new IllegalArgumentException("orientation");
		}
		this.mIOverScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
			@Override
			public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
				// Updates during a refresh or load are ignored entirely, including the old-state
				// record and the external listener.
				if (mCurrentState == 0) {
					// 进入状态3且偏移超过阈值时触发刷新
					if (state != overScrollOldState
							&& state == 3) {
						// Example: with a threshold of 160, a normal list refreshes on entering
						// state 3 with an offset above 160, and a reversed list with an offset
						// below -160.
						if (isReverse && offset < -overScrollThreshold
								|| !isReverse && offset > overScrollThreshold) {
							onRefresh();
						}
					}
					if (overScrollListener != null) {
						overScrollListener.onOverScrollUpdate(state, offset);
					}
					overScrollOldState = state;
				}
			}
		});
	}

	public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		if (itemDecoration != null) {
			this.mRecyclerView.addItemDecoration(itemDecoration);
		}
	}

	public void setAdapter(LoadMoreAdapter adapter) {
		this.adapter = adapter;
		this.mRecyclerView.setAdapter(adapter);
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

	/**
	 * 更新中
	 */
	public boolean isRefreshing() {
		// Also true during a load-more that has a refresh pending.
		return mCurrentState != 0;
	}

	public void postRefresh() {
		// Runs onRefresh later from the view's message queue rather than during the caller's
		// current work.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	public void onLoadFinished() {
	}

	/**
	 * A listener must be set first. Both over-scroll and postRefresh come here, always reporting
	 * 1. Asked for while a load-more runs, the refresh starts when resetState ends that load.
	 */
	public void onRefresh() {
		if (mCurrentState == 2) {
			refreshPending = true;
			return;
		}
		// A refresh requested while already refreshing just reports 1 again. Only state 2 defers.
		mCurrentState = 1;
		refreshListener.onRefresh(1);
	}

	/**
	 * 结束刷新、加载
	 */
	public void resetState() {
		// Only a load-more needs undoing here, by removing the footer, because this view shows no
		// refresh spinner.
		switch (mCurrentState) {
			case 2:
				adapter.setFooterEnabled(false);
				break;
		}
		mCurrentState = 0;
		// The pending refresh runs after the state returns to 0, so onRefresh sets state 1 instead
		// of deferring again.
		if (refreshPending) {
			refreshPending = false;
			onRefresh();
		}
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
		// Changes only which offset sign triggers a refresh, not the layout itself. A later
		// setLayoutManager with a linear manager overwrites it.
		this.isReverse = isReverse;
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

	public void setEnable(boolean enable) {
	}

	/**
	 * Receives every over-scroll update made while idle, after the refresh check.
	 */
	public void setOnOverScrollListener(OnOverScrollListener listener) {
		this.overScrollListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh(int direction);
	}

	public interface OnOverScrollListener {
		void onOverScrollUpdate(int state, float offset);
	}
}
