// Stand-in for IndexableRecyclerView's PinyinUtil (not on Maven Central): pinyin via pinyin4j.
package me.yokeyword.indexablerv;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Each Chinese character becomes its (first) toneless lower-case pinyin; other characters stay. */
    public static String getPingYin(String input) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : input.trim().toCharArray()) {
            String[] py = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception ignore) {
                }
            }
            if (py != null && py.length > 0) sb.append(py[0]);
            else sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** "A".."Z" from the first letter of the pinyin, "#" for anything else. */
    static String getIndexLetter(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) return "#";
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
