/*
 * One festival detail: text with a thumbnail and a large image.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class FestivalDetailInfo implements Serializable {
    public String text;

    public ImageInfo thumb_image;

    public ImageInfo big_image;
}
