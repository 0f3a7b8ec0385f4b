/*
 * Text to be analysed, typed or converted from speech, stamped with a base time in seconds when it
 * is created. The text-and-source constructor leaves classify false; the text-only constructor
 * sets classify true and leaves from null.
 */
package vlor.net.airing.data.bean;

import java.util.Date;

/**
 * Text对象,语音转换或输入的文字.
 */
public class TextInfo  {





    public static String FROM_TEXT = "text";
    public static String FROM_VOICE = "voice";
    /**
     * 文字.
     */
    public String text;
    /**
     * 文字来源，语音转换或者输入法输入.
     */
    public String from;
    /**
     * true:分析该结果.
     */
    public boolean classify;
    /**
     * 基准时间，秒.
     */
    public long base_time;


    public TextInfo(String text,String from){
        this.text = text;
        this.from = from;
        this.base_time = new Date().getTime()/1000;
    }

    public TextInfo(String text ){
        this.text = text;
        this.classify = true;
        this.base_time = new Date().getTime()/1000;
    }
}
