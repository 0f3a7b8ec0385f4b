/*
 * Meaning parsed from speech: an action, with TIMER and ALARM constants, the event content and the
 * time for the timer or alarm.
 */
package vlor.net.airing.data.bean;

/**
 * 自定义语音分析数据.
 * @see vlor.net.airing.data.bean.SemanticCollectInfo
 */
public class SemanticInfo {


    /**
     * 动作类型计时或者闹钟.
     */
    public  static  final  String ACTION_TIMER = "TIMER";
    public  static  final  String ACTION_ALARM = "ALARM";

    /**
     * 用户语音的含义.
     */
    public String action;

    /**
     * 事件内容.
     */
    public String event;
    /**
     * 定时或者闹钟时间.
     */
    public long time;
}
