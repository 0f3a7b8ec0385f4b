/*
 * Handles JPush broadcasts: a registration ID is saved to preferences, and a custom message is
 * parsed from its extras JSON into a NotifyInfo and routed by its type. Chat and system messages
 * raise the shared "unread_msg" counter, post a NewMessageEvent on the default EventBus and alert
 * the user by ringer mode while the app is in the background. Chat messages are first checked
 * against MessageDao by id and also get a status-bar notification. Alerts and plan reminders
 * always post a notification. Notification ids come from two static counters, which
 * cancelAllNotifications walks to clear everything issued while this class is loaded.
 */
package vlor.net.airing.comp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.VibrationManager;
import vlor.net.airing.data.bean.NewMessageEvent;
import vlor.net.airing.data.bean.NotifyExtraInfo;
import vlor.net.airing.data.bean.NotifyInfo;
import vlor.net.airing.data.dao.MessageDao;
import vlor.net.airing.utils.AppIcon;
import vlor.net.airing.utils.AudioHelper;
import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.SplashActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.plan.contract.PlanContract;

public class NotificationReceiver extends BroadcastReceiver{
    //推送消息通知ID，弹窗消息ID
    private static int messageNotifyId = 1000;
    /**
     * Alert ids count up from 2000 and message ids from 1000; each notification takes the next
     * value, and cancelAllNotifications uses the current values as the upper bound of what to
     * cancel.
     */
    private static int alertNotifyId = 2000;
    /**
     * Filled on the first showNotification call and then shared by every later notification.
     */
    private static android.app.NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.i("AIRing-Receiver", "onReceive action: " + action);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String regId = intent.getExtras().getString(JPushInterface.EXTRA_REGISTRATION_ID);
            PrefsUtil.put("registration_id", regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            Bundle bundle = intent.getExtras();

            // With no extras there is nothing to parse, so the broadcast is dropped.
            if (bundle == null) {
                return;
            }

            try {
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

                Logger2.i("AIRing-Receiver", "action=" + action + ", title=" + title + ", content: " + message
                        + ",extras= " + extras);

                // Extras JSON that does not parse to a NotifyExtraInfo ends handling here with no
                // notification or event.
                NotifyExtraInfo notifyExtraInfo = JsonUtils.fromJson(extras, NotifyExtraInfo.class);
                if (notifyExtraInfo == null) {
                    return;
                }

                NotifyInfo notifyInfo = new NotifyInfo(title, message, notifyExtraInfo);
                // TYPE_INSTALLED_BSCK takes the same path as a new chat message, TYPE_MESSAGE_BACK
                // is ignored, and any type not listed falls through with no effect.
                if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_SYSTEM_MSG) {
                    //弹窗消息
                    showAlertNotification(context, notifyInfo);
                } else if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_MESSAGE_NEW) {
                    //会话消息
                    handleChatMessage(context, notifyInfo);
                } else if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_MESSAGE_BACK) {
                    //不处理
                } else if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_ARRANGE_BACK) {
                    //系统消息
                    handleSystemMessage(context, notifyInfo);
                } else if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_ARRANGES_SUM) {
                    //预约开课提醒
                    showPlanReminder(context, notifyInfo);
                } else if (notifyInfo.extras.type == NotifyExtraInfo.TYPE_INSTALLED_BSCK) {
                    handleChatMessage(context, notifyInfo);
                }
            } catch (Exception e) {
                // A failure anywhere in parsing or dispatch is logged and swallowed, so onReceive
                // returns normally.
                Logger2.e("AIRing-Receiver", e);
            }
        }
    }

    /**
     * 弹窗信息通知
     */
    private void showAlertNotification(Context context, NotifyInfo notifyInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier matching PendingIntent, so
        // older alert notifications open through the new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The alert text is both ticker and body; the first alert uses id 2000 and leaves the
        // counter at 2001.
        showNotification(context, notifyInfo.alert, notifyInfo.title, notifyInfo.alert, pendingIntent, alertNotifyId++);
    }

    private void handleChatMessage(Context context, NotifyInfo notifyInfo) {
        // Without a message id there is no key to check duplicates against, so the push is
        // dropped.
        if (TextUtils.isEmpty(notifyInfo.extras.message_id)) {
            return;
        }

        //检查消息是否已经存在
        MessageDao messageDao = new MessageDao(context);
        // An id already in the message table makes the whole push a no-op, so a repeated push
        // neither counts as unread nor alerts again.
        if (null == messageDao.getMessageById(notifyInfo.extras.message_id)) {
            // Read-modify-write on the preference, e.g. 3 unread becomes 4.
            int unreadMsg = PrefsUtil.getInt("unread_msg");
            PrefsUtil.put("unread_msg", unreadMsg + 1);

            //请求课程
            if (notifyInfo.extras != null && !TextUtils.isEmpty(notifyInfo.extras.arrangement_id)) {
                // Only a message that carries an arrangement id triggers an arrangement sync.
                ArrangeManager.getInstance().sync();
            }
            NewMessageEvent event = new NewMessageEvent(NewMessageEvent.EVENT_RECEIVER_NEW, notifyInfo);
            // The event is posted whether or not the app is visible; only the background branch
            // adds a notification, vibration or sound.
            EventBus.getDefault().post(event);
            if (AppStateUtils.isBackground(context)) {
                //App在后台时提醒
                showNewMessageNotification(context, event);
                // Any ringer mode other than vibrate or normal, such as silent, gives neither
                // vibration nor sound.
                int ringerMode = AudioHelper.getRingerMode2(context);
                if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
                    VibrationManager.newInstance().vibrate(context);
                } else if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
                    AudioManager2.create(context).playNewMessageSound(context);
                }
            }
        }
    }

    private void handleSystemMessage(Context context, NotifyInfo notifyInfo) {
        if (TextUtils.isEmpty(notifyInfo.extras.message_id)) {
            return;
        }

        //系統消息，直接通知，不入库
        int unreadMsg = PrefsUtil.getInt("unread_msg");
        PrefsUtil.put("unread_msg", unreadMsg + 1);
        EventBus.getDefault().post(new NewMessageEvent(NewMessageEvent.EVENT_ARRANGE_BACK, notifyInfo));
        // System messages never post a status-bar notification; in the background they only
        // vibrate or play a sound.
        if (AppStateUtils.isBackground(context)) {
            int ringerMode = AudioHelper.getRingerMode2(context);
            if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
                VibrationManager.newInstance().vibrate(context);
            } else if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
                AudioManager2.create(context).playNewMessageSound(context);
            }
        }
    }

    private void showPlanReminder(Context context, NotifyInfo notifyInfo) {
        // The plan screen gets a time one day ahead in seconds: 1,000,000 s now gives 1,000,000 +
        // 86,400 = 1,086,400.
        Intent intent = PlanContract.createIntent(context, System.currentTimeMillis() / 1000 + 24 * 3600);
        PendingIntent pendingIntent;
        // In the foreground the plan screen opens alone; in the background HomeActivity is
        // restarted as the root beneath it, so Back from the plan lands on home.
        if (!AppStateUtils.isBackground(context)) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            ComponentName componentName = new ComponentName(context, HomeActivity.class);
            Intent backIntent = Intent.makeRestartActivityTask(componentName);
            pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{backIntent, intent},
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Reminders take ids from the message counter, so cancelAllNotifications clears them with
        // chat notifications.
        showNotification(
                context,
                notifyInfo.alert,
                notifyInfo.title,
                notifyInfo.alert,
                pendingIntent,
                messageNotifyId++);

        // Unlike the chat and system handlers, the reminder vibrates or sounds whether or not the
        // app is in the background.
        int ringerMode = AudioHelper.getRingerMode2(context);
        if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
            VibrationManager.newInstance().vibrate(context);
        } else if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
            AudioManager2.create(context).playNewMessageSound(context);
        }
    }

    /**
     * 展示通知栏消息
     */
    private static void showNotification(
            Context context,
            String ticker,
            String contentTitle,
            String contentText,
            PendingIntent pendingIntent,
            int notifyId) {

        // The manager is taken from the first caller's context and kept in the static field.
        if (notificationManager == null) {
            notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when it is tapped.
        builder.setTicker(ticker).setAutoCancel(true)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(AppIcon.getLauncherIconRes())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_lancher_lnormal))
                .setDefaults(4);

        // Reusing an id would replace that notification; the callers' incrementing counters give
        // each call a new id.
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * 取消已发出的消息通知
     */
    public static void cancelAllNotifications(Context context) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        // Cancels every id handed out so far, e.g. a counter at 1003 cancels 1000, 1001 and 1002.
        for (int i = 1000; i < messageNotifyId; i++) {
            manager.cancel(i);
        }
        for (int i = 2000; i < alertNotifyId; i++) {
            manager.cancel(i);
        }
    }

    /**
     * 推送接收消息类型的通知
     */
    public static void showNewMessageNotification(Context context, NewMessageEvent event) {
        // The home screen receives EXTRA_CLEAN_MESSAGE set to true.
        Intent intent = HomeIntents.buildHomeIntent(context);
        intent.putExtra("EXTRA_CLEAN_MESSAGE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every chat notification share one
        // PendingIntent whose extras are refreshed each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // event.obj must hold a NotifyInfo, or this cast throws.
        NotifyInfo notifyInfo = (NotifyInfo) event.obj;
        showNotification(context, notifyInfo.alert, notifyInfo.title, notifyInfo.alert, pendingIntent, messageNotifyId++);
    }
}
