/*
 * Pairs an action kind and a label with an arbitrary data payload.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class EventInfo implements Serializable {

    public enum ACTION {
        BROADCAST,//播客
        LOGIN,    //用户登录
        ARRANGE   //新增了一个日程
    }

    public String label;

    public ACTION action;

    public Object data;
}
