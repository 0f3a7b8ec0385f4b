/*
 * Serializable placeholder record: an id, an ImageInfo, a status string and an update time.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class PlaceHolderInfo implements Serializable{

    public String _id;
    public ImageInfo image;
    /**
     * 占位符当前状态.
     */
    public String status;

    public long updated_at;

}
