/*
 * Sorts ArrangeInfo by reminded_at2 in descending order: compare returns second minus first, so
 * 100 against 250 gives 150 and the later one comes first.
 */
package vlor.net.airing.data.bean;

import java.util.Comparator;

/**
 * 按提醒时间降序排列
 */
public class SortComparatorDesc  implements Comparator<ArrangeInfo> {
    @Override
    public int compare(ArrangeInfo arrangementInfo, ArrangeInfo arrangementInfo2) {
        return (int) (arrangementInfo2.reminded_at2 - arrangementInfo.reminded_at2);
    }

}
