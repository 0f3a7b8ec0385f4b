/*
 * Holds a parsed sentence: the event subject, the source text, a reminder time and the span of the
 * time words, a location, names with positions and a needs-reminder flag.
 */
package vlor.net.airing.data.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LexerResultInfo implements Serializable {
    //事件主题
    public String event;

    public String source;

    //提醒时间刻度
    public Long time;

    public TimePosInfo timePos;

    //地点
    public String location;

    public ArrayList<LexerNameInfo> names;

    public ClassifyInfo classify;

    public static class TimePosInfo implements Serializable {
        public int beginIndex;

        public int endIndex;

        public String timeExpress;
    }

    public static class LexerNameInfo implements Serializable {
        public String name;

        public int pos;
    }

    public static class ClassifyInfo implements Serializable {
        public boolean needReminded;
    }

    /**
     * Cuts the time expression span from beginIndex to endIndex out of source. Example: source
     * call Bob at 5 with span 8 to 13 gives call Bob. Bad indices throw inside substring and fall
     * back to the whole source, and a null timePos also returns source.
     */
    public String getShowSource() {
        try {
            if (!TextUtils.isEmpty(source) && null != timePos) {
                return source.substring(0, timePos.beginIndex)
                        + source.substring(timePos.endIndex, source.length());
            } else {
                return source;
            }
        } catch (Exception e) {
            return source;
        }
    }
}
