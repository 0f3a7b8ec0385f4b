/*
 * Update check result: type is 0 for none, 1 for normal and 2 for forced, together with the
 * version code, name, description and APK URL.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{


    /**
     * 不更新.
     */
    public static final int TYPE_NONE = 0;
    /**
     * 一般更新.
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * 强制更新.
     */
    public static final int TYPE_FORCE = 2;

    public int type;
    public int version_code;
    public String version_name;
    public String description;
    public String apk_url;


}
