package net.elvinia.app.library.widget.refresh.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;

/**
 * A LinearLayoutManager for the refresh lists. The footer of a linear list already spans the row,
 * so the adapter needs no set-up.
 */
public class MyLinearLayoutManager extends LinearLayoutManager implements RecyclerLayoutHelper {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }

    @Override
    public void setAdapter(LoadMoreAdapter adapter) {
    }
}
