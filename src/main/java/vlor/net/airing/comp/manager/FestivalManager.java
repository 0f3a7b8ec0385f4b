/*
 * Hands festival saves and queries straight to a FestivalDao built from the given context, with no
 * caching or checks of its own.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.dao.FestivalDao;

public class FestivalManager {

    private FestivalDao festivalDb;

    public FestivalManager(Context context) {
        this.festivalDb = new FestivalDao(context);
    }

    public void saveFestivals(List<FestivalInfo> festivals) {
        festivalDb.saveFestivals(festivals);
    }

    /**
     * Looks festivals up by a single date value. The overload below takes a start and end time
     * range in milliseconds.
     */
    public ArrayList<FestivalInfo> getFestivals(long date) {
        return festivalDb.getFestivalsByDate(date);
    }

    public ArrayList<FestivalInfo> getFestivals(long startTimeMills, long endTimeMills) {
        return festivalDb.getFestivalsInRange(startTimeMills, endTimeMills);
    }

    public long getLastUpdateTime() {
        return festivalDb.getLastUpdatedAt();
    }
}
