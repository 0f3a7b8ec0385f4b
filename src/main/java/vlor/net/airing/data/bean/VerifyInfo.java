/*
 * Login verification result: the user, access token, settings and a flag for a newly registered
 * account.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class VerifyInfo implements  Serializable{

    /**
     * 用户信息.
     */
    public UserInfo user;
    /**
     * 访问令牌.
     */
    public String access_token;
    /**
     * 用户设置.
     */
    public UserSettingInfo settings;
    /**
     * 是否是新注册用户.
     */
    public boolean is_new_user;
}
