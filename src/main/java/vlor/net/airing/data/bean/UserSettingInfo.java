/*
 * User settings: broadcast mode and content, a white list of Long values, and chime times as
 * strings.
 */
package vlor.net.airing.data.bean;

import java.util.ArrayList;

public class UserSettingInfo {

    /**
     * 设置广播信息.
     */
    public BroadcastInfo broadcast;
    /**
     * 白名单.
     */
    public  ArrayList<Long> white_list;
    /**
     * 报时时间.
     */
    public  ArrayList<String> chime_at;


    /**
     * Static nested class, so it can be built without a UserSettingInfo. broadcast_at uses the NO,
     * TODAY and TOMORROW constants.
     */
    public static class BroadcastInfo {
        public final static  String NO ="NO";
        public final static  String TODAY ="TODAY";
        public final static  String TOMORROW ="TOMORROW";

        /**
         * 广播发送模式：NO、TODAY、TOMORROW.
         */
        public String broadcast_at;
        /**
         * 广播内容.
         */
        public String content;

        /**
         * Content comes first, then broadcast_at, e.g. BroadcastInfo{content='x',
         * broadcast_at='TODAY'}. Null fields print as null.
         */
        @Override
        public String toString() {
            return "BroadcastInfo{"+"content='"+content+"', "+"broadcast_at='"+broadcast_at+"'}";
        }
    }




}
