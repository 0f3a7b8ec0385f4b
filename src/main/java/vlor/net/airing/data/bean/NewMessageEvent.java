/*
 * Event object that pairs an int code (three EVENT_ constants are defined) with an untyped
 * payload. The one-argument constructor leaves obj null, so receivers must check and cast it.
 */
package vlor.net.airing.data.bean;

public class NewMessageEvent {

    /**
     * 新建消息事件
     */
    public static final int EVENT_CREATE_NEW = 0;

    /**
     * 消息推送接收事件
     */
    public static final int EVENT_RECEIVER_NEW = 1;
    /**
     * 排期返回事件
     */
    public static final int EVENT_ARRANGE_BACK = 2;
    public int event;
    public Object obj;

    public  NewMessageEvent(int eventId){
        event = eventId;
    }

    public NewMessageEvent(int eventId,Object data) {
        event = eventId;
        obj = data;
    }
}
