/*
 * Base RecyclerView adapter that can append one footer row after the subclass's data rows. While
 * footerEnabled is set, getItemCount adds one to getDataCount, and the last position gets view
 * type 100 and a holder inflated from the footer layout. Every other position goes to the subclass
 * through getCustomItemViewType and onCreateItemHolder. setFooterEnabled flips the flag and
 * notifies the insertion or removal at the end of the list.
 */
package net.elvinia.app.library.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vlor.net.airing.R;

/**
 * 刷新、加载更多的Adapter，加载更多时会在底部添加一个FooterView，其itemType为100，
 * 所以子类的itemType不要用100
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

	/** 是否底部有footerView */
	protected boolean footerEnabled;

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	protected abstract RecyclerViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

	/**
	 * 创建View和holder
	 */
	public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
		if (viewType == 100) { // footerView
			return createFooterHolder(parent);
		}
		return onCreateItemHolder(parent, viewType);
	}

	/**
	 * 绑定数据，瀑布流中的footerView占满整行
	 */
	public void bindHolder(RecyclerViewHolder holder, int position) {
		// The footer is always the last position. In a staggered grid it is made full-span so it
		// fills the whole row rather than one column.
		if (footerEnabled && position == getItemCount() - 1) {
			if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
			}
		}
		holder.bindPosition(position);
	}

	/**
	 * 获取数据数量
	 */
	public abstract int getDataCount();

	@Override
	public int getItemCount() {
		int dataCount = getDataCount();
		int addCount = footerEnabled ? 1 : 0;
		return dataCount + addCount;
	}

	@Override
	public int getItemViewType(int position) {
		if (footerEnabled && position == getItemCount() - 1) {
			return 100;
		}
		return getCustomItemViewType(position);
	}

	protected RecyclerViewHolder createFooterHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.widget_refresh_footer, parent, false);
		return new FooterHolder(view);
	}

	protected int getCustomItemViewType(int position) {
		return 0;
	}

	public void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
		if (enabled) {
			// The flag is set before this call, so getItemCount already includes the footer and
			// its last index is the inserted position.
			notifyItemInserted(getItemCount() - 1);
		} else {
			// The count has already dropped by one, so the old footer position equals the new
			// count. For example, with 10 data rows the footer at position 10 is removed and
			// getItemCount now returns 10.
			notifyItemRemoved(getItemCount());
		}
	}

	private class FooterHolder extends RecyclerViewHolder {

		public FooterHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindPosition(int position) {
		}

		@Override
		public void onItemClick(View view, int pos) {
		}
	}
}
