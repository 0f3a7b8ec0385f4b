// Stand-in for Baidu search SDK's PoiSearch (not on Maven Central): searches the stand-in's place
// table (PlaceTable) by city and keyword, page by page, and reports on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.keyword == null || option.keyword.trim().isEmpty()) return false;
        List<PlaceTable.Place> found = PlaceTable.search(option.city, option.keyword);
        final PoiResult result = new PoiResult();
        int cap = Math.max(1, option.pageCapacity);
        result.totalPoiNum = found.size();
        result.totalPageNum = (found.size() + cap - 1) / cap;
        result.currentPageNum = option.pageNum;
        int from = option.pageNum * cap;
        if (from >= found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.pois = new ArrayList<>();
            for (PlaceTable.Place p : found.subList(from, Math.min(found.size(), from + cap))) result.pois.add(p.toPoiInfo());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
