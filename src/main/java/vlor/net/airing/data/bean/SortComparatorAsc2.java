/*
 * Sorts ArrangeInfo by timeOfDay in ascending order: compare returns first minus second, so 300
 * against 120 gives 180 and the second comes first.
 */
package vlor.net.airing.data.bean;

import java.util.Comparator;

/**
 * 例行安排根据每日时间升序排列
 */
public class SortComparatorAsc2  implements Comparator<ArrangeInfo> {

    @Override
    public int compare(ArrangeInfo arrangementInfo, ArrangeInfo arrangementInfo2) {
        return (int) (arrangementInfo.timeOfDay - arrangementInfo2.timeOfDay);
    }
}
