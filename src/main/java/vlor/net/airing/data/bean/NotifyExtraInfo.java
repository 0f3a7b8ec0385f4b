/*
 * Extra payload of a notification: an int type, with TYPE_ constants numbered 1000 to 1005, and
 * the message and arrangement ids it refers to. NotifyInfo holds it as extras.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class NotifyExtraInfo implements Serializable{

    public static final int TYPE_SYSTEM_MSG = 1000; /**< 系统消息*/
    public static final int TYPE_MESSAGE_NEW = 1001; /**< 接收新消息*/
    public static final int TYPE_MESSAGE_BACK = 1002; /**< 回复消息*/
    public static final int TYPE_ARRANGE_BACK = 1003; /**< 排期反馈*/
    public static final int TYPE_ARRANGES_SUM = 1004;   /**< 排期汇总消息*/
    public static final int TYPE_INSTALLED_BSCK = 1005; /**< 用户安装反馈*/

    public int type;
    public String message_id;
    public String arrangement_id;


}
