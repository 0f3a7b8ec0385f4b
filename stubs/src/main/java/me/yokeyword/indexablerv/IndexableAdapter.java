// Stand-in for IndexableRecyclerView's IndexableAdapter (not on Maven Central): supplies the title
// and content rows of an IndexableLayout; setDatas hands the entities to the layout, which groups
// and sorts them by pinyin and reports the rows through IndexCallback.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private List<T> datas;
    private IndexCallback<T> callback;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        this.datas = datas;
        this.callback = callback;
        if (layout != null) layout.onDatasChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    /** Rebinds the visible rows (the grouping is kept). */
    public void notifyDataSetChanged() {
        if (layout != null) layout.onItemsChanged();
    }

    IndexCallback<T> getIndexCallback() {
        return callback;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }
}
