/*
 * A RecyclerView adapter whose rows are an optional header row, one row per data item, and then an
 * optional load-more footer. While the data is empty and an empty view is set, it shows only the
 * empty view, with the header above it if headAndEmpty is set. getItemCount and getItemViewType
 * derive this layout from the same state, so they must change together. Binding the footer calls
 * the load-more listener once; setNewData, addData or notifyDataChangedAfterLoadMore reset that
 * for the next page. Subclasses fill item rows in convert.
 */
package net.elvinia.app.library.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.R;

/**
 * A list adapter of one item layout, bound through convert. Optional parts: header views (all in
 * one header row above the items), an empty view shown while there is no data, and a load-more
 * row at the end that asks for the next page once it comes into view.
 */
public abstract class HeaderAwareAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {

    /**
     * getDefItemViewType must return other values, because an item type equal to one of these
     * would be built as that row.
     */
    protected static final int HEADER_VIEW = 0x111;
    protected static final int LOADING_VIEW = 0x222;
    protected static final int EMPTY_VIEW = 0x555;

    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private View emptyView;
    private boolean headAndEmpty;
    /**
     * With -1, load-more stays off until openLoadMore sets a positive size.
     */
    private int pageSize = -1;
    private boolean nextLoadEnable;
    /**
     * Set when the footer is bound, so binding the footer again does not request the same page
     * twice.
     */
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public HeaderAwareAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A non-null list is kept by reference, so addData and add change the caller's list.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(ViewHolderHelper helper, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    public int getDataCount() {
        return data.size();
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null ? 0 : 1;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        data.addAll(newData);
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        data.add(position, item);
        // Adapter positions are shifted by the header row: inserting at data index 2 under a
        // header notifies position 3.
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            // All header views go into one vertical LinearLayout that forms a single adapter row,
            // so getHeaderLayoutCount is at most 1.
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /**
     * @param isHeadAndEmpty keep the header row above the empty view
     */
    public void setEmptyView(boolean isHeadAndEmpty, View emptyView) {
        this.headAndEmpty = isHeadAndEmpty;
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /**
     * Turns on the load-more row; it shows once a page (pageSize items) is there.
     */
    public void openLoadMore(int pageSize, boolean enable) {
        this.pageSize = pageSize;
        this.nextLoadEnable = enable;
    }

    /**
     * Ends a load-more round; isNextLoad says whether there is a further page.
     */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        nextLoadEnable = isNextLoad;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private boolean isEmptyShown() {
        return emptyView != null && data.isEmpty();
    }

    private boolean isLoadMoreShown() {
        // With pageSize 10 the footer appears from 10 items on; a first page of 7 items shows no
        // footer.
        return pageSize > 0 && nextLoadEnable && onLoadMoreListener != null && data.size() >= pageSize;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            // With a header and headAndEmpty this gives 2 rows (header, empty view); otherwise it
            // gives 1.
            return (headAndEmpty ? getHeaderLayoutCount() : 0) + 1;
        }
        // Example: a header, 10 items and a shown footer give 12 rows; positions 1 to 10 are items
        // 0 to 9, and 11 is the footer.
        return getHeaderLayoutCount() + data.size() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            // Checking headerLayout keeps position 0 as the empty view when headAndEmpty is set
            // but no header exists, matching the single row counted.
            return headAndEmpty && headerLayout != null && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
        }
        if (headerLayout != null && position == 0) return HEADER_VIEW;
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition < data.size()) return getDefItemViewType(dataPosition);
        // Positions past the data exist only when isLoadMoreShown added the footer row.
        return LOADING_VIEW;
    }

    /** The view type of a data item; one layout gives 0. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                // The same header and empty view objects back every holder, so they are first
                // removed from any earlier parent, since a view can have only one parent.
                return new ViewHolderHelper(detached(headerLayout));
            case EMPTY_VIEW:
                return new ViewHolderHelper(detached(emptyView));
            case LOADING_VIEW:
                return new ViewHolderHelper(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.widget_refresh_footer, parent, false));
            default:
                final ViewHolderHelper holder = new ViewHolderHelper(LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so the index stays correct after inserts and
                        // removals; NO_POSITION (-1) gives a negative index, which is skipped.
                        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                        if (onItemClickListener != null && position >= 0) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    }
                });
                return holder;
        }
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                // The page is requested as soon as the footer is bound, that is, when it scrolls
                // into view.
                if (!loadingMore) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMoreRequested();
                }
                break;
            default:
                convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnRecyclerViewItemClickListener {
        /** position: the item's index in the data. */
        void onItemClick(View view, int position);
    }
}
