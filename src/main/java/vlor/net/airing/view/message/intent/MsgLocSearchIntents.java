/*
 * Opens MsgLocSearchActivity with a city name under EXTRA_CITY and declares the search screen's
 * interfaces, which use Baidu map POI search types. MsgLocSearchPresenter handles the start of a
 * search, POI results and history removal. MsgLocSearchView shows the history list and the search
 * state for a key.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.MsgLocSearchActivity;

public class MsgLocSearchIntents {

    public static Intent createSearchIntent(Context context, String city){
        return new Intent(context, MsgLocSearchActivity.class)
                .putExtra("EXTRA_CITY", city);
    }

    public interface MsgLocSearchPresenter extends BaseContract.ActivityView {

        void onPoiResult(PoiResult allPoi);

        void onSearchStarted(PoiSearch poi, String key, boolean userData);

        void showPoiList(List<PoiInfo> allPoi);

        /**
         * position indexes the history list that showHistory displayed, and refreshHistory redraws
         * it after a removal.
         */
        void removeHistory(int position);
    }

    public interface MsgLocSearchView extends BaseContract.BaseDialogView {

        void refreshHistory();

        void showHistory(List<String> list);

        void showSearchState(boolean value, String key);
    }

}
