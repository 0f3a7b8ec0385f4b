/*
 * Wraps ArrangeTagDao so that ArrangeManager can record arrangement tags, one at a time or in
 * batches, clear them for a day, and read back the per-day reminded marks that it exposes as
 * unread-day flags.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.dao.ArrangeTagDao;

public class ArrangeCache {
    private ArrangeTagDao arrangeStore;

    public ArrangeCache(Context context) {
        this.arrangeStore = new ArrangeTagDao(context);
    }

    public void saveArrange(ArrangeInfo arrange) {
        this.arrangeStore.addArrangeTag(arrange);
    }

    public void saveArranges(List<ArrangeInfo> arranges) {
        this.arrangeStore.addArrangeTags(arranges);
    }

    /**
     * The day value is passed unchanged to removeArrangeTag, with no range check here.
     */
    public void clearMarks(long day) {
        this.arrangeStore.removeArrangeTag(day);
    }

    public SparseArray<Boolean> getUnreadMarks() {
        return this.arrangeStore.getRemindedDays();
    }
}
