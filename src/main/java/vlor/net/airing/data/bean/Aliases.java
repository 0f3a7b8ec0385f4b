/*
 * Holds one name together with the mobile numbers listed under it.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;
import java.util.List;

public class Aliases implements Serializable {

    public String name;

    public List<String> mobiles;
}
