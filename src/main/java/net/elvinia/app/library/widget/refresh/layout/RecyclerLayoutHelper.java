package net.elvinia.app.library.widget.refresh.layout;

import android.support.v7.widget.RecyclerView;

import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;

/**
 * A layout manager as the refresh lists see it: where the list ends, and the adapter it lays out
 * (a grid gives the load-more footer a whole row).
 */
public interface RecyclerLayoutHelper {

    RecyclerView.LayoutManager getLayoutManager();

    int findLastVisibleItemPosition();

    void setAdapter(LoadMoreAdapter adapter);
}
