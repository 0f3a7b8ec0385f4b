/*
 * Paging presenter. A refresh of type 1 loads the first page, and type 2 loads currentPage plus
 * one, both with pageSize items. This class never assigns items or currentPage, so the subclass's
 * loadPage must update them.
 */
package vlor.net.airing.view.base.paged;

import java.util.List;

import vlor.net.airing.view.base.contract.ListContract;

public abstract class PagedList<V extends ListContract.ListView> extends PagedPresenterBase<V> implements ListContract.ListPresenterView {
    protected List items;
    protected int pageSize = 20; // 每页数量
    protected int firstPage = 0; // 首页号
    protected int currentPage = 0; // 当前页号

    @Override
    public void onRefresh(int type) {
        if (type == 1) { // 下拉刷新
            loadPage(getFirstPage(), pageSize);
        } else if (type == 2) { // 加载更多
            // With currentPage 0, load-more requests page 1. Unless loadPage advances currentPage,
            // every load-more asks for the same page.
            loadPage(currentPage + 1, pageSize); // 页号 + 1
        }
    }

    /**
     * 首页页号，子类可覆盖
     */
    protected int getFirstPage() {
        return firstPage;
    }
    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is at or past its end.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected abstract void loadPage(int page, int pageSize);
}
