/*
 * Each instance opens its own PlaceHolderDao on the given context, so every read and save goes
 * straight to storage with nothing cached here.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.dao.PlaceHolderDao;

/**
 * Passes placeholder storage calls to its own PlaceHolderDao, as FestivalManager does for
 * festivals.
 */
public class PlaceHolderManager {

    private PlaceHolderDao placeHolderDb;

    public PlaceHolderManager(Context context) {
        this.placeHolderDb = new PlaceHolderDao(context);
    }

    public ArrayList<PlaceHolderInfo> getPlaceHolders() {
        return placeHolderDb.getEnabledPlaceHolders();
    }

    public long getUpdateTime() {
        // Returns whatever newest updated-at time the DAO reports for the stored placeholders.
        return placeHolderDb.getLatestPlaceHolderUpdatedAt();
    }

    public void setPlaceHolders(List<PlaceHolderInfo> placeHolders) {
        // The list goes to the DAO as given; whether existing rows are merged or replaced is
        // decided there.
        placeHolderDb.savePlaceHolders(placeHolders);
    }
}
