/*
 * Resolves user records through a static in-memory cache keyed by mobile number, and records in
 * preferences the id of any robot user it caches, which getRobotId then reads. getName and
 * getAvatarUrl both go through resolveUser and return null when it does.
 */
package vlor.net.airing.comp.manager;

import android.text.TextUtils;
import android.util.LongSparseArray;

import net.elvinia.app.library.util.PrefsUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.utils.ContactUtils;

/**
 * 机器人的id
 */
public class RobotIdGenerator {
    private static LongSparseArray<UserInfo> userCache = new LongSparseArray<>();

    /**
     * 机器人id
     */
    public static String getRobotId() {
        return PrefsUtil.getString("ai_robot_id");
    }

    /**
     * 获取 用静态变量 缓存的用户 或 缓存的机器人 的名字
     */
    public static String getName(UserInfo user) {
        UserInfo cachedUser = resolveUser(user);
        return cachedUser == null ? null : cachedUser.name;
    }

    public static String getAvatarUrl(UserInfo user) {
        UserInfo cachedUser = resolveUser(user);
        if (cachedUser != null && cachedUser.avatar != null) {
            return ContactUtils.getFileUrl(cachedUser.avatar);
        }

        return null;
    }

    /**
     * The current user's mobile returns the session's own record and skips the cache. Other
     * mobiles must parse as a long; otherwise the exception is caught and null returned. A cached
     * entry is replaced only when missing or strictly older by updated_at, so equal timestamps
     * keep the cached object. A null user or mobile yields null.
     */
    public static UserInfo resolveUser(UserInfo user) {
        UserInfo cachedUser = null;

        if (user != null && user.mobile != null) {
            try {
                if (user.mobile.equals(UserSession.getMobile())) {//是当前人
                    cachedUser = UserSession.getUserInfo();
                } else {//是别人或其他
                    long userId = Long.parseLong(user.mobile);
                    cachedUser = userCache.get(userId);
                    if (cachedUser == null || cachedUser.updated_at < user.updated_at) {//更新缓存
                        userCache.put(userId, user);
                        cachedUser = user;
                        if ("ROBOT".equals(cachedUser.type)
                                && !TextUtils.isEmpty(cachedUser._id)) {//缓存人机id
                            PrefsUtil.putString("ai_robot_id", cachedUser._id);
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }

        return cachedUser;
    }
}
