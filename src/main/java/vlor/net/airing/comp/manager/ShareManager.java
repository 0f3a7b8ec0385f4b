package vlor.net.airing.comp.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import vlor.net.airing.data.bean.UserInfo;

/**
 * Shares through Android intents: to WeChat's share screens when WeChat is installed (no WeChat
 * SDK here), else through the system chooser; SMS through the messaging app.
 */
public class ShareManager {
    private static final String WECHAT = "com.tencent.mm";
    private static final String WECHAT_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Shares a page link. scene 1 is WeChat moments, 0 a WeChat friend. The image URL goes with
     * the text, as a plain text share carries no remote image.
     */
    public static void shareWebpageWithImage(Context context, int scene, String title, String description,
                                             String url, String imageUrl) {
        StringBuilder text = new StringBuilder(description == null ? "" : description);
        if (!TextUtils.isEmpty(url)) text.append('\n').append(url);
        if (!TextUtils.isEmpty(imageUrl)) text.append('\n').append(imageUrl);
        share(context, scene == 1 ? WECHAT_TIMELINE : WECHAT_FRIEND, title, text.toString());
    }

    public static void shareTextToWeixin(Context context, String text) {
        share(context, WECHAT_FRIEND, null, text);
    }

    private static void share(Context context, String wechatActivity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.setComponent(new ComponentName(WECHAT, wechatActivity));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = Intent.createChooser(intent.setComponent(null), title);
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the messaging app with the users' mobiles as recipients and the text as body. */
    public static void sendSmsToUsers(Context context, ArrayList<UserInfo> users, String text) {
        StringBuilder mobiles = new StringBuilder();
        for (UserInfo user : users) {
            if (mobiles.length() > 0) mobiles.append(';');
            mobiles.append(user.mobile);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobiles))
                .putExtra("sms_body", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
