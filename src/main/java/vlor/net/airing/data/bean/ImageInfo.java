/*
 * Describes an image by id, thumbnail id, size and play flags; _filepath and is_init stay local
 * and are left out of JSON.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String image_id;

    public int width;

    public int high;

    public String thumb_id;

    public boolean auto_play;

    public boolean is_play;

    @JsonIgnore
    public String _filepath;

    @JsonIgnore
    public boolean is_init;

    public ImageInfo() {
    }

    public ImageInfo(String image_id) {
        this.image_id = image_id;
    }

    /**
     * Builds an image that has only a local file path and no image_id set.
     */
    public static ImageInfo getLocalImage(String filePath) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo._filepath = filePath;
        return imageInfo;
    }
}
