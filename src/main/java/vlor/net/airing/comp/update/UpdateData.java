package vlor.net.airing.comp.update;

/**
 * What the version check found.
 */
public class UpdateData {
    public boolean hasUpdate;
    public boolean isForce;
    public boolean isSilent;
    public boolean isAutoInstall;
    public boolean isIgnorable;
    public int versionCode;
    public String versionName;
    public String updateContent;
    /** APK download URL. */
    public String url;
    /** Key of this version; the downloaded APK is stored under it. */
    public String md5;

    @Override
    public String toString() {
        return "UpdateData{hasUpdate=" + hasUpdate + ", isForce=" + isForce + ", versionCode=" + versionCode
                + ", versionName='" + versionName + "', url='" + url + "'}";
    }
}
