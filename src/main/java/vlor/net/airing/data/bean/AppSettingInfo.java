/*
 * Holds one app setting record: its type and id, a broadcast with its content and time, a list of
 * chime times and a list of commands.
 */
package vlor.net.airing.data.bean;

import java.util.ArrayList;

public class AppSettingInfo {
    public String type;

    public String _id;

    public BroadcastInfo broadcast;

    public ArrayList<String> chime_at;

    public ArrayList<String> commands;

    public static class BroadcastInfo {

        public static final String NO = "NO";
        public static final String TODAY = "TODAY";
        public static final String TOMORROW = "TOMORROW";

        public String content;

        public String broadcast_at;

        /**
         * Prints only content and broadcast_at, for logging.
         */
        @Override
        public String toString() {
            return "BroadcastInfo{" +
                    "content='" + content + '\'' +
                    ", broadcast_at='" + broadcast_at + '\'' +
                    '}';
        }
    }
}
