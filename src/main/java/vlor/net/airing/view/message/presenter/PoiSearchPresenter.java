/*
 * Runs paged POI keyword searches within one city through the Baidu map search API, and keeps a
 * search history saved as JSON under location_search_historys. onSearchStarted records the key,
 * resets or advances the page and asks for 15 results per page. onPoiResult appends results that
 * have a location to the list the view handed over through showPoiList, then reports whether more
 * pages remain. release trims the history to 10 entries and saves it. showPoiList must be called
 * before any search, since mList starts out null.
 */
package vlor.net.airing.view.message.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.PrefsUtil;

import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.MsgLocSearchIntents;

public class PoiSearchPresenter  extends PagedPresenterBase<MsgLocSearchIntents.MsgLocSearchView> implements MsgLocSearchIntents.MsgLocSearchPresenter{

  private String mCity, mKey;
  /**
   * pageNum is zero-based. totalPages comes from the latest result.
   */
  private int pageNum = 0, totalPages;
  private List<PoiInfo> mList;
  private List<String> searchHistory;

  @Override
  public void handleIntent(Intent intent) {

    if (intent != null) {
      mCity = intent.getStringExtra("EXTRA_CITY");
      // An empty extra falls back to 北京. With a null intent mCity stays null.
      if (TextUtils.isEmpty(mCity)) mCity = "北京";
    }
    String localHistorys = PrefsUtil.getString("location_search_historys");
    // The saved history is a JSON list of strings. If parsing yields null, the next line uses an
    // empty list.
    if (!TextUtils.isEmpty(localHistorys)) searchHistory = JsonUtils.fromJsonList(localHistorys, String.class);
    if (searchHistory == null) searchHistory = new ArrayList<>();

    getView().showHistory(searchHistory);
  }

  @Override
  public void onSearchStarted(PoiSearch search, String key, boolean isPaging) {

    // New, non-empty keys go to the front. A repeated key is not moved.
    if (!searchHistory.contains(key) && !TextUtils.isEmpty(key)) {
      searchHistory.add(0, key);
      getView().refreshHistory();
    }

    if (!isPaging) {
      pageNum = 0;
      // When paging, mKey stays the earlier key. The key passed on a paging call only affects the
      // history.
      mKey = key;
      // Cleared in place, so the list object the view passed in is emptied as well.
      mList.clear();
    }  else {
      pageNum++;
    }

    search.searchInCity(new PoiCitySearchOption().city(mCity).keyword(mKey).pageNum(pageNum).pageCapacity(15));
  }

  @Override
  public void showPoiList(List<PoiInfo> list) {
    mList = list;
  }

  @Override
  public void onPoiResult(PoiResult poiResult) {

    totalPages = poiResult.getTotalPageNum();
    List<PoiInfo> allPoi = poiResult.getAllPoi();
    List<PoiInfo> newList = new ArrayList<>();
    for (PoiInfo info : allPoi) {
      // Results without coordinates are dropped. A page may then add fewer than 15 items.
      if (info.location != null) newList.add(info);
    }
    mList.addAll(newList);

    // With 3 total pages, pageNum 0 and 1 report more pages and pageNum 2 does not.
    getView().showSearchState(pageNum < totalPages - 1, mKey);
  }

  @Override
  public void removeHistory(int position) {
    // Removes by index only. The view is not refreshed here.
    searchHistory.remove(position);
  }

  @Override
  public void release() {

    // keep at most 10 history entries
    if (searchHistory.size() > 10) {
      // Removes from the end down to index 10. A size of 13 removes indices 12, 11 and 10, keeping
      // the first (newest) 10.
      for (int i = searchHistory.size() - 1; i >= 10; i--) {
        searchHistory.remove(i);
      }
    }
    PrefsUtil.putString("location_search_historys", JsonUtils.toJson(searchHistory));
  }
}
