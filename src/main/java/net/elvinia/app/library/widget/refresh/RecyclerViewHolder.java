/*
 * A RecyclerView holder that binds ButterKnife fields, routes whole-item clicks and long clicks to
 * overridable hooks, and offers chainable setters that find child views by id. Every setter goes
 * through findView, which caches each found view in a SparseArray, so a recycled holder searches
 * the tree for a given id only once. Subclasses fill in bindPosition, onItemClick and
 * onItemLongClick, and LoadMoreAdapter calls bindPosition for each position it binds.
 */
package net.elvinia.app.library.widget.refresh;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.elvinia.app.library.widget.holder.ViewHolderHelper;

public class RecyclerViewHolder extends ViewHolderHelper {

	/** View缓存 */
	private final SparseArray<View> viewCache;
	/** 条目的根View */
	public View contentView;

	/**
	 * contentView serves both as itemView through super and as the root that findView searches.
	 */
	public RecyclerViewHolder(View contentView) {
		super(contentView);

		ButterKnife.bind(this, contentView); // 这里也支持butterknife
		this.contentView = contentView;
		viewCache = new SparseArray<>();
		// A click on the whole item goes to onItemClick with getAdapterPosition() as the position. A long click
		// returns onItemLongClick's result, which by default does not consume it.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getAdapterPosition returns NO_POSITION (-1) while the item is being removed or
				// adapter changes are pending, and handlers receive that value unchanged.
				onItemClick(v, getAdapterPosition());
			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return onItemLongClick(view, getAdapterPosition());
			}
		});
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	// =============================================================================
	//
	//
	// 公开方法
	//
	//
	// =============================================================================

	@Override
	public RecyclerViewHolder setTextRes(int viewId, int strId) {
		((TextView) findView(viewId)).setText(strId);
		return this;
	}

	@Override
	public RecyclerViewHolder setText(int viewId, CharSequence s) {
		((TextView) findView(viewId)).setText(s);
		return this;
	}

	@Override
	public RecyclerViewHolder setImageRes(int viewId, int resId) {
		((ImageView) findView(viewId)).setImageResource(resId);
		return this;
	}

	public RecyclerViewHolder setBackgroundRes(int viewId, int resId) {
		View view = findView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	public RecyclerViewHolder setTextColor(int viewId, int color) {
		((TextView) findView(viewId)).setTextColor(color);
		return this;
	}

	@Override
	public RecyclerViewHolder setVisible(int viewId, boolean flag) {
		View view = findView(viewId);
		// Uses GONE, so a hidden view takes no layout space. setInvisible uses INVISIBLE instead
		// and keeps the space.
		view.setVisibility(flag ? View.VISIBLE : View.GONE);
		return this;
	}

	public RecyclerViewHolder setInvisible(int viewId, boolean flag) {
		View view = findView(viewId);
		view.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	@Override
	public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = findView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public RecyclerViewHolder setClickable(int viewId, boolean clickable) {
		View view = findView(viewId);
		view.setClickable(clickable);
		return this;
	}

	public RecyclerViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		View view = findView(viewId);
		view.setOnLongClickListener(listener);
		return this;
	}

	public RecyclerViewHolder setTag(int viewId, Object data) {
		View view = findView(viewId);
		view.setTag(data);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findView(int viewId) {
		// A null lookup result is also stored, but SparseArray.get returns null for it, so a
		// missing id is searched again on every call.
		View view = viewCache.get(viewId);
		if (view == null) {
			view = contentView.findViewById(viewId);
			viewCache.put(viewId, view);
		}
		// The cast is unchecked here, so asking for the wrong view type fails with
		// ClassCastException at the caller's assignment.
		return (T) view;
	}

	// =============================================================================
	//
	//
	// 需重写方法
	//
	//
	// =============================================================================

	public void bindPosition(final int position) {
	}

	public void onItemClick(View itemView, int position) {
	}

	/**
	 * Subclasses return true here to consume the long click.
	 */
	protected boolean onItemLongClick(View itemView, int position) {
		return false;
	}

	// =============================================================================
	//
	//
	// 其他方法
	//
	//
	// =============================================================================

	@Override
	public void setMarginTop(int viewId, int marginTop) {
		View view = findView(viewId);
		// A missing id, or a view whose layout params carry no margins, is left unchanged.
		if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// 0 means a zero margin. Any other value is a dimension resource id converted to
			// pixels: for example, a 16dp resource at density 2 gives 32.
			if (marginTop == 0) {
				mp.topMargin = 0;
			} else {
				mp.topMargin = view.getResources().getDimensionPixelOffset(marginTop);
			}
		}
	}

	@Override
	public void setPaddings(int viewId, int left, int top, int right, int bottom) {
		View view = findView(viewId);
		if (view != null) {
			// Each side follows the same rule: 0 stays 0 pixels and any other value is a dimension
			// resource id, so a raw pixel value cannot be passed.
			if (left != 0)  left = view.getResources().getDimensionPixelOffset(left);
			if (top != 0)  top = view.getResources().getDimensionPixelOffset(top);
			if (right != 0)  right = view.getResources().getDimensionPixelOffset(right);
			if (bottom != 0)  bottom = view.getResources().getDimensionPixelOffset(bottom);
			view.setPadding(left, top, right, bottom);
		}
	}

}
