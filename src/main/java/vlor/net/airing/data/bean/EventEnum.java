/*
 * Carries an int event code from the constants below, which run from 0 to 5, and an optional
 * payload object.
 */
package vlor.net.airing.data.bean;

/**
 * 主要用来传递一些事件相关的信息
 */
public class EventEnum {
    //经历了排序助手的同步成功
    public static final int EVENT_ARRANGE_SYNC_SUCCESS = 1;

    //同步出错
    public static final int EVENT_ARRANGE_SYNC_ERROR = 0;

    //信息相关的用户信息发生了变化
    public static final int EVENT_MSG_USER_INFO_CHANGED = 2;

    //同步完成
    public static final int EVENT_PROXY_ARRANGE_SYNC_END = 3;

    //当前用户登录事件
    public static final int EVENT_USER_LOGIN = 4;

    //插入消息事件
    public static final int EVENT_INSERT_MSG = 5;

    public int event;

    public Object obj;

    /**
     * Leaves obj null for events that carry no payload.
     */
    public EventEnum(int event) {
        this.event = event;
    }

    public EventEnum(int event, Object obj) {
        this.event = event;
        this.obj = obj;
    }
}
