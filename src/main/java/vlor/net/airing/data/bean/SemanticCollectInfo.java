package vlor.net.airing.data.bean;

/**
 * SemanticCollectInfo 语义分析数据.
 */
public class SemanticCollectInfo {

    /**
     * 语音分析结果.
     */
    public SemanticInfo analysis;

    /**
     * 识别语音文本.
     */
    public String text;


    /**
     * 语音数据.
     */
    public String voice;
}
