/*
 * Serializable holder for entities taken from text: a list of place strings and a list of time
 * maps whose keys keep their insertion order.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class NamedEntityInfo implements Serializable{



    /**
     * 实体地点.
     */
    public List<String> places;
    /**
     * 实体时间.
     */
    public List<LinkedHashMap<String,Long>> times;
}
