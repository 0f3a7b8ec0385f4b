/*
 * Per-user operation state for a message, held by UserInfo.message_ext: a status, with ENABLE and
 * DELETED constants, plus reply, receipt and arrangement markers.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class MessageOpsInfo implements Serializable{

    public final static String STATUS_ENABLE = "ENABLE";        /**<正常状态*/
    public final static String STATUS_DELETED = "DELETED";      /**<删除状态*/

    /**
     * 状态
     */
    public String status;

    /***
     * 已回复
     */
    public boolean replied;
    /***
     * 已接收
     */
    public boolean received;

    /***
     * 排期操作
     */
    public String arrangement_id;
    public boolean arranged;
}
