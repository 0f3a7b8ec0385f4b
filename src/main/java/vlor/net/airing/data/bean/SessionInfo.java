/*
 * Device and app context for a session; the no-argument constructor fills every field except
 * location at the moment the object is created.
 */
package vlor.net.airing.data.bean;

import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DeviceUtils;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.account.UserSession;

public class SessionInfo{
    public DevicesInfo device;

    /**
     * 手机运营商.
     */
    public String carrier;
    public String channel;

    public String app_version;

    public LocationInfo location;

    /**
     * 是否是首次登录.
     */
    public boolean first_login;

    /**
     * 本次APP打开时间（秒）
     */
    public long launch_at;

    /**
     * Carrier, channel and version are read through AIRingApp.getContext(), and first_login comes
     * from UserSession.isNewUser(). launch_at divides the current millisecond value by 1000 and
     * truncates, so 12,999 ms becomes 12 s.
     */
    public SessionInfo() {
        device = new DevicesInfo();

        carrier = DeviceUtils.getOperatorName(AIRingApp.getContext());

        channel = AppStateUtils.getChannel(AIRingApp.getContext());

        app_version = AppStateUtils.getVersionName(AIRingApp.getContext());

        first_login = UserSession.isNewUser();

        launch_at = DateUtils.getDate().getTime()/1000;

    }
}
