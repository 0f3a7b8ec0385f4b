package vlor.net.airing.data.bean;

import java.io.Serializable;

/**
 * WebInfo 网页信息.
 */
public class WebInfo implements Serializable {

    /**
     * 标题.
     */
    public String title;

    /**
     * 网址.
     */
    public String url;
}
