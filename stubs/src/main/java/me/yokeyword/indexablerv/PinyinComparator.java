// Stand-in for IndexableRecyclerView's pinyin sort (not on Maven Central): orders entities by index
// letter ("#" last) and, depending on the compare mode, by pinyin within a letter.
package me.yokeyword.indexablerv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinyinComparator<T> implements Comparator<EntityWrapper<T>> {
    private final int compareMode;

    public PinyinComparator(int compareMode) {
        this.compareMode = compareMode;
    }

    @Override
    public int compare(EntityWrapper<T> a, EntityWrapper<T> b) {
        int byIndex = compareIndex(a.getIndex(), b.getIndex());
        if (byIndex != 0 || compareMode == IndexableLayout.MODE_NONE) return byIndex;
        String pa = a.getPinyin(), pb = b.getPinyin();
        if (compareMode == IndexableLayout.MODE_FAST) {
            pa = pa.isEmpty() ? pa : pa.substring(0, 1);
            pb = pb.isEmpty() ? pb : pb.substring(0, 1);
        }
        return pa.compareTo(pb);
    }

    private static int compareIndex(String a, String b) {
        if (a.equals(b)) return 0;
        if ("#".equals(a)) return 1;
        if ("#".equals(b)) return -1;
        return a.compareTo(b);
    }

    /** Wraps each entity (setting its pinyin) in list order, then sorts stably by the mode. */
    static <T extends IndexableEntity> List<EntityWrapper<T>> wrapAndSort(List<T> datas, int compareMode) {
        List<EntityWrapper<T>> list = new ArrayList<>();
        if (datas == null) return list;
        for (T item : datas) {
            EntityWrapper<T> w = new EntityWrapper<>();
            String pinyin = PinyinUtil.getPingYin(item.getFieldIndexBy());
            item.setFieldPinyinIndexBy(pinyin);
            w.setPinyin(pinyin);
            w.setIndex(PinyinUtil.getIndexLetter(pinyin));
            w.setIndexTitle(w.getIndex());
            w.setData(item);
            list.add(w);
        }
        Collections.sort(list, new PinyinComparator<T>(compareMode));
        return list;
    }

    /** Returns a new list of the entities in index-list order (compareMode as IndexableLayout.MODE_*). */
    public static <T extends IndexableEntity> ArrayList<T> sort(List<T> datas, int compareMode) {
        ArrayList<T> result = new ArrayList<>();
        for (EntityWrapper<T> w : wrapAndSort(datas, compareMode)) result.add(w.getData());
        return result;
    }
}
