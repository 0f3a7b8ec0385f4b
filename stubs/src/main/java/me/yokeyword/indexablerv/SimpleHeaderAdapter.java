// Stand-in for IndexableRecyclerView's SimpleHeaderAdapter (not on Maven Central): an extra section
// shown above the indexed entities, with its own index (shown in the index bar) and title, and rows
// built and bound by the given IndexableAdapter.
package me.yokeyword.indexablerv;

import java.util.ArrayList;
import java.util.List;

public class SimpleHeaderAdapter<T extends IndexableEntity> {
    private final IndexableAdapter<T> adapter;
    private final String index;
    private final String indexTitle;
    private final List<T> datas;

    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        this.adapter = adapter;
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public String getIndex() {
        return index;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    public List<T> getItems() {
        return datas;
    }

    IndexableAdapter<T> getAdapter() {
        return adapter;
    }
}
