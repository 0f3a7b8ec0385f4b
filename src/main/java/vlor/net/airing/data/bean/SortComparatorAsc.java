/*
 * Sorts ArrangeInfo by reminded_at2 in ascending order: compare returns first minus second, so 100
 * against 250 gives -150 and the first comes earlier.
 */
package vlor.net.airing.data.bean;

import java.util.Comparator;

/**
 * 按提醒时间升序排列
 */
public class SortComparatorAsc  implements Comparator<ArrangeInfo> {

    @Override
    public int compare(ArrangeInfo arrangementInfo, ArrangeInfo arrangementInfo2) {
        return (int) (arrangementInfo.reminded_at2 - arrangementInfo2.reminded_at2);
    }
}
