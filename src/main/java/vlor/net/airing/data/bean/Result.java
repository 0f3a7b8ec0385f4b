/*
 * Generic response wrapper: an int result code, a message string and a typed data payload.
 */
package vlor.net.airing.data.bean;

public class Result<T> {

    /***
     * 结果码
     */
    public int code;

    public String msg;

    public T data;

}
