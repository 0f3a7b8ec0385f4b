/*
 * Starts the JPush SDK with debug logging off, and for a logged-in session with a mobile number
 * registers that mobile as the push alias, so the alias is set again on every init.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.account.UserSession;
import net.elvinia.app.library.util.Logger2;

public class PushUtils {
    public static void init(Context context) {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getMobile())) {
            setAlias(UserSession.getMobile());
        }
    }

    public static void setAlias(final String alias) {
        JPushInterface.setAlias(AIRingApp.getContext(), alias, new TagAliasCallback() {

            // The callback only logs the alias and the result code; a failed registration is not
            // retried.
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // i为错误码
                Logger2.info("setAlias : " + alias + ", code: " + i);
            }
        });
    }
}
