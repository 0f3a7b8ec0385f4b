/*
 * Selectable option made of a tag and display text. The three-argument constructor also sets the
 * click event, which the two-argument one leaves null.
 */
package vlor.net.airing.data.bean;

public class OptionInfo {
    public String tag;
    public String text;
    /**
     * 动作事件点击后数据.
     */
    public String event;
    public OptionInfo(String textTag, String optionTitle){
        tag =textTag;
        text = optionTitle;
    }
    public OptionInfo(String textTag, String optionTitle,String actionEvent){
        tag =textTag;
        text = optionTitle;
        event = actionEvent;
    }
}
