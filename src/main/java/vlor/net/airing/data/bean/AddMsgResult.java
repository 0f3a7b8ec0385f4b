/*
 * Pairs a message with the arrangement returned alongside it.
 */
package vlor.net.airing.data.bean;

public class AddMsgResult {
    public MessageInfo message;
    public ArrangeInfo arrangement;
}
