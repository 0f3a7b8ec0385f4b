/*
 * Schedules and delivers four kinds of timed reports: an hourly chime, arrange alarms, a daily
 * arrange list and quick message alarms. Each add* method finds the next due time, puts it with an
 * id into an intent whose action names the kind, and hands it to addReportStrategy. That method
 * either schedules an exact broadcast plus an in-process timer, or an earlier broadcast that comes
 * back to recompute. handleReportIntent dispatches on the action, checks the delivery with a
 * verify* method against the clock and stored prefs, reports, then reschedules that kind. The
 * prefs keys last_whole_time and last_arranges_time hold the last reported time so a repeated
 * delivery is skipped.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.dao.ArrangeDao;
import vlor.net.airing.data.dao.MessageDao;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.WakeLockUtils;

/**
 * 播报器
 */
public class AiringReportManager {
    private static final String TAG = AiringReportManager.class.getSimpleName();

    /**
     * The intent is limited to this app's package by setPackage, so only receivers inside this
     * package get the daemon action.
     */
    public static void init(Context context) {
        context.sendBroadcast(new Intent("vlor.net.airing.ACTION_AIRING_DAEMON").setPackage(context.getPackageName()));
    }

    /**
     * 初始化各所有报时
     */
    public static void initRingReport(Context context) {
        // The daily list is set up only when a broadcast setting exists, because
        // changeArrangesTime skips it when that setting is null.
        AppLogger.info(TAG, "AIRingManeger->initRingReport");
        addReportWholeTime(context);
        addReportAlarmTime(context);
        changeArrangesTime(context);
        changeFastAlarm(context);
    }

    /**
     * 闹钟消息变动，重置闹钟报时
     */
    public static void changeFastAlarm(Context context) {
        AppLogger.info(TAG, "AIRingManeger->changeFastAlarm");
        addReportFastAlarm(context);
    }

    public static void changeAlarmTime(Context context) {
        AppLogger.info(TAG, "AIRingManeger->changeAlarmTime");
        addReportAlarmTime(context);
    }

    public static void changeArrangesTime(Context context) {
        UserSettingInfo.BroadcastInfo broadcastInfo = UserSession.getBroadcastInfo();
        AppLogger.info(TAG, "AIRingManeger->changeArrangesTime broadcastInfo"
        		+ "： " + broadcastInfo);
        // With no broadcast setting, nothing is scheduled or cancelled, so an already pending list
        // broadcast (id 103) is left as it was.
        if (broadcastInfo != null) {
        	addReportArranges(context, broadcastInfo);
        }
    }

    /**
     * Shared entry for both the scheduled broadcast and the in-process timer, so the same intent
     * can arrive twice. For the hourly chime and the daily list, the stored last time makes the
     * second arrival report nothing.
     */
    public static void handleReportIntent(Context context, Intent intent) {
    	if (intent == null) {
    		return;
    	}
        // Held for the whole dispatch and released at the end. The list branch releases early when
        // it returns, and an unknown action falls through to the release.
        WakeLockUtils.acquireWakeLock(context);

        String action = intent.getAction();
        if ("vlor.net.airing.ACTION_REPORT_WHOLE_TIME".equals(action)) {
            AppLogger.info(TAG, "AIRingService->onStartCommand ACTION_REPORT_WHOLE_TIME");
            // A missing extra gives -1, which is far from the current time, so the check fails.
            long reportTime = intent.getLongExtra("reportTime", -1);
            if (verifyReportWholeTime(reportTime)) {
                reportWholeTime(context, reportTime);
            }
            // Rescheduling runs whether or not the chime played, so a rejected or missed hour
            // still leads to the next hour being set up.
            addReportWholeTime(context);
        } else if ("vlor.net.airing.ACTION_REPORT_ALARM_TIME".equals(action)) {
            AppLogger.info(TAG, "AIRingService->onStartCommand ACTION_REPORT_ALARM_TIME");
            long reportTime = intent.getLongExtra("reportTime", -1);
            String arrangeId = intent.getStringExtra("reportArrange");
            // A missing id or an arrange no longer stored skips the report, but the next alarm is
            // still scheduled below.
            if (arrangeId != null) {
                ArrangeDao arrangeDao = new ArrangeDao(context);
                ArrangeInfo arrangeInfo = arrangeDao.getArrangeById(arrangeId);
                if (arrangeInfo != null) {
                    if (verifyReportAlarmTime(arrangeInfo, reportTime)) {
                        reportAlarmTime(context, arrangeInfo, reportTime);
                    }
                }
            }
            addReportAlarmTime(context);
        } else if ("vlor.net.airing.ACTION_REPORT_ARRANGES".equals(action)) {
            AppLogger.info(TAG, "AIRingService->onStartCommand ACTION_REPORT_ARRANGES");
            UserSettingInfo.BroadcastInfo broadcastInfo = UserSession.getBroadcastInfo();
            if (broadcastInfo == null) {
            	AppLogger.info(TAG, "ACTION_REPORT_ARRANGES broadcastInfo is null.");
            	WakeLockUtils.releaseWakeLock(context);
            	return;
            }
            long reportTime = intent.getLongExtra("reportTime", -1);
            if (verifyReportArranges(reportTime, broadcastInfo)) {
                // For TOMORROW the day start moves by 86,400,000 ms, so the list covers the next
                // day. The DAO is given seconds, hence the division by 1000.
                long todayZeroDayTime = DateUtils.getTodayStartMillis();
                if ("TOMORROW".equals(broadcastInfo.content)) {
                	// 明天
                    todayZeroDayTime = todayZeroDayTime + 24 * 60 * 60 * 1000;
                }
                ArrayList<ArrangeInfo> arrangesOnDay = ArrangeManager.getInstance().getArrangesOnDay(
                        todayZeroDayTime / 1000);
                if (!ValidateUtil.isEmpty(arrangesOnDay)) {
                    reportArranges(context, arrangesOnDay, reportTime);
                } else {
                    AppLogger.info(TAG, "reportArranges arranges is null.");
                }
            }
            addReportArranges(context, broadcastInfo);
        } else if ("vlor.net.airing.ACTION_FAST_ALARM".equals(action)) {
            AppLogger.info(TAG, "AIRingService->onStartCommand ACTION_FAST_ALARM");
            long reportTime = intent.getLongExtra("reportTime", -1);
            String messageId = intent.getStringExtra("reportAlarm");
            MessageDao messageDao = new MessageDao(context);
            MessageInfo messageInfo = messageDao.getMessageById(messageId);
            if (messageInfo != null) {
                if (verifyReportFastAlarm(messageInfo, reportTime)) {
                    reportFastAlarm(context, messageInfo, reportTime);
                }
            }
            // Runs even when the message was not found, so the next message alarm replaces the one
            // just handled.
            addReportFastAlarm(context);
        }
        WakeLockUtils.releaseWakeLock(context);
    }

    /**
     * Picks one of three schedules by the time left. Example with exactTime 6 min: at 10:00:00
     * with a report at 11:00:00, 60 min is left, which is neither under 6 min nor over 60 min, so
     * a broadcast is set for 10:54:00. When it arrives, the check fails and the next hour is
     * recomputed. From a little after 10:54, under 6 min remain, so the exact path runs.
     */
    private static void addReportStrategy(Context context, int notifyId, Intent intent, long currTime,
            long reportTime, long exactTime) {
        AppLogger.info(TAG, "addReportStrategy type: " + notifyId + "currTime: "
        		+ currTime + ", reportTime: " + reportTime + ", exactTime: " + exactTime);
        // The broadcast and the timer, keyed by notifyId, both lead to handleReportIntent. Their
        // verify checks decide which arrival reports.
        if (reportTime - currTime < exactTime) {
        	AppLogger.info(TAG, "addReportStrategy exact");
            // 在精确范围内，精确发送
            AlarmScheduler.getInstance(context).scheduleBroadcast(reportTime, intent);
            AlarmScheduler.getInstance(context).scheduleTimer(notifyId, reportTime - currTime, new AlarmScheduler.TimeTriggerListener() {
                @Override
                public void onTrigger() {
                    handleReportIntent(context, intent);
                }
            });
        } else if (reportTime - currTime > 60 * 60 * 1000) {
            // 时间间隔1小时以上，延迟
            long broadcastTime = currTime + 60 * 60 * 1000 - exactTime;
            AppLogger.info(TAG, "addReportStrategy not exact broadcastTime: "
            		+ broadcastTime);
            AlarmScheduler.getInstance(context).scheduleBroadcast(broadcastTime, intent);
        } else{
            // Between exactTime and one hour left, wake exactTime before the report, so the next
            // pass lands at or inside the exact window.
            long broadcastTime = reportTime - exactTime;
            AppLogger.info(TAG, "addReportStrategy not exact2 broadcastTime: "
            		+ broadcastTime);
            AlarmScheduler.getInstance(context).scheduleBroadcast(broadcastTime, intent);
        }
    }

    /**
     * 取消报时任务，下次不再报
     */
    private static void cancelReportStrategy(Context context, int notifyId, Intent intent) {
		// Used when no next item of a kind exists, so the pending schedule for that id is
		// cancelled. The intent carries only the action.
		AlarmScheduler.getInstance(context).cancelBroadcast(notifyId, intent);
    }

    //-------------------------------------整点报时-----------------------------

    private static void addReportWholeTime(Context context) {
        // 准备整点播报时间
        long currTime = System.currentTimeMillis();
        // Rounds epoch millis down to a whole hour and adds one. Example: currTime 3,600,000 × 5 +
        // 1,000 gives reportTime 3,600,000 × 6.
        long reportTime = (currTime / (60 * 60 * 1000) + 1) * 60 * 60 * 1000;
        AppLogger.info(TAG, "addReportWholeTime currTime： " + currTime + ", reportTime: " + reportTime);
        Intent intent = new Intent("vlor.net.airing.ACTION_REPORT_WHOLE_TIME");
        intent.putExtra("reportTime", reportTime);

        // The ids 101 to 104 tell the four kinds apart in timer and cancel calls.
        int reportType = 101; //整点报时策略ID
        long exactTime = 360 * 1000; //精确报时范围，单位：毫秒
        addReportStrategy(context, reportType, intent, currTime, reportTime, exactTime);
    }
    
    private static boolean verifyReportWholeTime(long reportTime) {
        long currTime = System.currentTimeMillis();
        AppLogger.info(TAG, "verifyReportWholeTime"
        		+ "：currTime: " + currTime + ", reportTime: " + reportTime);
        // Rejects any arrival more than 30 s before or after the scheduled hour.
        if (Math.abs(currTime - reportTime) > 30 * 1000) {
        	// 只允许30秒的误差
            AppLogger.info(TAG, "verifyReportWholeTime " + "不在误差内");
            return false;
        }
        // Chimes play only at configured times. With an empty list the method returns false, so
        // nothing plays. Example: "08:00:00" parses to 28,800,000 ms. At 08:00:10 the time since
        // the day began is 28,810,000, the difference is 10,000 < 30,000, and it matches.
        ArrayList<String> timeList = new ChimeManager().getChimeAt();
        if (!ValidateUtil.isEmpty(timeList)) {
            long todayMillis = DateUtils.getTodayStartMillis();
            long todayPastMillis = currTime - todayMillis;
            boolean isTime = false;
            for (String time : timeList) {
                long timeMillis = DateUtils.parseHmsMillis(time);
                long dis = Math.abs(timeMillis - todayPastMillis);
                if (dis < 30 * 1000) {
                    isTime = true;
                    break;
                }
            }
            if (isTime) {
            	// 获取上次报时时间
                 long lastTime = PrefsUtil.getLong("last_whole_time", 0L);
                 if (lastTime == reportTime) {
                     AppLogger.info(TAG, "verifyReportWholeTime "
                     		+ "lastTime == reportTime.");
                     return false;
                 }
                 return true;
            } else {
                AppLogger.info(TAG, "verifyReportWholeTime "
                		+ "不在报时时间段内");
                return false;
            }
        }
        return false;
    }

    private static void reportWholeTime(Context ctx, long reportTime) {
        AppLogger.info(TAG, "reportWholeTime" +
        		"：" + reportTime);
        // Stored before the sound plays, so another arrival for this hour fails
        // verifyReportWholeTime.
        PrefsUtil.putLong("last_whole_time", reportTime);
        AudioManager2 audioManager = AudioManager2.create(ctx);
        audioManager.playSound(ctx, R.raw.air_report_time);
    }

  //-------------------------------------定时器报时-----------------------------

    private static void addReportAlarmTime(Context context) {
    	//	提前30秒查询
        long currTime = System.currentTimeMillis() - 30 * 1000;
        // Looks back 30 s, so an alarm that fell due just now is still found. getNextAlarm takes
        // seconds.
        ArrangeDao dao = new ArrangeDao(context);
        ArrangeInfo arrangeInfo = dao.getNextAlarm(currTime / 1000);
        Intent intent = new Intent("vlor.net.airing.ACTION_REPORT_ALARM_TIME");
        if (arrangeInfo != null) {
            // alarm_time is in seconds, and the 1000L makes the product a long in milliseconds.
            long reportTime = arrangeInfo.alarm_time * 1000L;
            intent.putExtra("reportTime", reportTime);
            intent.putExtra("reportArrange", arrangeInfo._id);
            
            AppLogger.info(TAG, "addReportAlarmTime currTime： " + currTime + ", reportTime: " + reportTime);
            int reportType = 102; //定时器报时ID
            long exactTime = 600 * 1000; // 10分钟，单位：毫秒
            // currTime here is 30 s before now, so the delays addReportStrategy works out are 30 s
            // longer than the real time left.
            addReportStrategy(context, reportType, intent, currTime, reportTime, exactTime);
        } else {
        	AppLogger.info(TAG, "addReportAlarmTime no alarm.");
        	cancelReportStrategy(context, 102, intent);
        }
    }

    private static boolean verifyReportAlarmTime(ArrangeInfo arrangeInfo, long reportTime) {
    	if (arrangeInfo == null) {
    		AppLogger.info(TAG, "verifyReportAlarmTime"
    				+ "：arrangeInfo is null, reportTime: " + reportTime);
    		return false;
    	}
    	// Rejects the intent when the stored alarm time no longer equals the one it was scheduled
    	// for.
    	if (arrangeInfo.alarm_time * 1000L != reportTime) {
    		AppLogger.info(TAG, "verifyReportAlarmTime"
    				+ "：alarmTime != reportTime, alarmTime: " 
    				+ arrangeInfo.alarm_time + ", reportTime: " + reportTime);
    		return false;
    	}
    	long currTime = System.currentTimeMillis();
    	// Allows up to 30 s early. Lateness has no limit here.
    	if (currTime - reportTime < -30 * 1000) {
    		AppLogger.info(TAG, "verifyReportAlarmTime"
    				+ "：currTime < reportTime, currTime: " 
    				+ currTime + ", reportTime: " + reportTime);
    		return false;
    	}
    	AppLogger.info(TAG, "verifyReportAlarmTime"
    			+ "：result ok, reportTime: " + reportTime);
        return true;
    }

    private static void reportAlarmTime(Context context, ArrangeInfo arrangeInfo, long reportTime) {
        AppLogger.info(TAG, "reportAlarmTime reportTime: " + reportTime);
        ArrangeDao arrangeDao = new ArrangeDao(context);
        arrangeDao.updateAlarmTime(arrangeInfo);
        NotifyManager.init(context);
        NotifyManager.addAlarm(arrangeInfo);
    }

    //-------------------------------------每日清单报时-----------------------------

    private static void addReportArranges(Context context, UserSettingInfo.BroadcastInfo broadcastInfo){
        // broadcast_at is read as HH:mm:ss from the day start. Days are added until the time is in
        // the future and differs from the last report. Example: broadcast_at 07:30:00 checked at
        // 09:00 moves to tomorrow 07:30. At 07:29:50, after today's 07:30 was reported, it also
        // moves to tomorrow.
        long offsetTime = DateUtils.parseTimeOfDayMillis(broadcastInfo.broadcast_at,
                "HH:mm:ss");
        long lastTime = PrefsUtil.getLong("last_arranges_time");
        long zeroTime = DateUtils.getTodayStartMillis();
        long currTime = System.currentTimeMillis();
        long reportTime = zeroTime + offsetTime;
        while (currTime > reportTime || lastTime == reportTime) {
            // 时间已过或者已播报，增加一天
            reportTime += 24 * 60 * 60 * 1000;
        }
        AppLogger.info(TAG, "addReportArranges currTime: " + currTime
                + ", zeroTime: " + zeroTime + ", offsetTime: " + offsetTime
                + ", lastTime: " + lastTime + ", reportTime: " + reportTime);
        Intent intent = new Intent("vlor.net.airing.ACTION_REPORT_ARRANGES");
        intent.putExtra("reportTime", reportTime);

        int reportType = 103; //清单报时策略ID
        long exactTime = 10 * 60 * 1000; // 10分钟，单位：毫秒
        addReportStrategy(context, reportType, intent, currTime, reportTime, exactTime);
    }

    private static boolean verifyReportArranges(long reportTime, UserSettingInfo.BroadcastInfo broadcastInfo) {
        // Only TODAY and TOMORROW produce a list. Other content values still get scheduled but
        // report nothing.
        if (!"TODAY".equals(broadcastInfo.content) && !"TOMORROW".equals(broadcastInfo.content)) {
        	//不需要清单报时
            AppLogger.info(TAG, "verifyReportArranges broadcastInfo content no. " + broadcastInfo);
            return false;
        }
        long localReportTime = PrefsUtil.getLong("last_arranges_time");
        // Equal to the stored time means this day's list was already announced, as with a timer
        // arriving after the broadcast.
        if (reportTime == localReportTime) {
        	//已播报
            AppLogger.info(TAG, "verifyReportArranges"
            		+ " reportTime == lastReportTime. localReportTime: "
            		+ localReportTime + ", reportTime: " + reportTime);
            return false;
        }
        long currTime = System.currentTimeMillis();
        //小于发送时间太多
        if (currTime < reportTime - 30 * 1000) {
            AppLogger.info(TAG, "verifyReportArranges"
            		+ " currTime < reportTime. currTime: " + currTime
            		+ ", reportTime: " + reportTime);
            return false;
        }

    	AppLogger.info(TAG, "verifyReportArranges"
    			+ "：result ok, reportTime: " + reportTime);
        return true;
    }

    private static void reportArranges(Context ctx, ArrayList<ArrangeInfo> arrangesOnDay, long reportTime) {
    	AppLogger.info(TAG, "reportArranges reportTime: " + reportTime);
    	// Saved before notifying so that repeated arrivals and the loop in addReportArranges skip
    	// this time.
    	PrefsUtil.putLong("last_arranges_time", reportTime);
    	NotifyManager.init(ctx);
    	NotifyManager.addVoice(arrangesOnDay);
    }

    //-------------------------------------快速提醒报时-----------------------------

    private static void addReportFastAlarm(Context context) {
        // Same 30 s look-back as addReportAlarmTime. The DAO takes seconds, and the product is
        // made a long in milliseconds below.
        long currTime = System.currentTimeMillis() - 30 * 1000;
        MessageDao dao = new MessageDao(context);
        MessageInfo messageInfo = dao.getNextAlarmMessage(currTime / 1000);
        Intent intent = new Intent("vlor.net.airing.ACTION_FAST_ALARM");
        if (messageInfo != null) {
            long reportTime = messageInfo.alarmTime * 1000L;
            intent.putExtra("reportTime", reportTime);
            intent.putExtra("reportAlarm", messageInfo._id);

            AppLogger.info(TAG, "addReportFastAlarm currTime： " + currTime
            		+ ", reportTime: " + reportTime);
            int reportType = 104; //快速提醒，闹钟
            long exactTime = 10 * 60 * 1000; // 10分钟，单位：毫秒
            addReportStrategy(context, reportType, intent, currTime, reportTime, exactTime);
        } else {
        	AppLogger.info(TAG, "addReportFastAlarm no fast alarm.");
        	cancelReportStrategy(context, 104, intent);
        } 
    }
    
    private static boolean verifyReportFastAlarm(MessageInfo messageInfo, long reportTime) {
    	long currTime = System.currentTimeMillis();
    	AppLogger.info(TAG, "verifyReportFastAlarm"
    			+ "：currTime: " + currTime + ", reportTime: " + reportTime);
        if (messageInfo == null) {
        	AppLogger.info(TAG, "verifyReportFastAlarm"
        			+ "：false. (messageInfo == null)");
        	return false;
        }
        // A zero or negative alarmTime is treated as no pending alarm.
        if (messageInfo.alarmTime <= 0) {
        	AppLogger.info(TAG, "verifyReportFastAlarm"
        			+ "：false. (messageInfo.alarmTime <= 0)");
        	return false;
        }
        //小于发送时间太多
        if (currTime - reportTime < -30 * 1000) {
            AppLogger.info(TAG, "verifyReportFastAlarm"
            		+ "：false. (currTime < reportTime)");
            return false;
        }
    	AppLogger.info(TAG, "verifyReportFastAlarm"
    			+ "：result ok, reportTime: " + reportTime);
        return true;
    }

    private static void reportFastAlarm(Context context, MessageInfo messageInfo, long reportTime) {
    	AppLogger.info(TAG, "reportFastAlarm reportTime: " + reportTime);
    	MessageDao messageDao = new MessageDao(context);
    	// The message's alarm time is cleared first, and a new ArrangeInfo is built only to carry
    	// the message to NotifyManager.addAlarm.
    	messageDao.clearAlarmTime(messageInfo._id);
    	
    	ArrangeInfo arrangeInfo = new ArrangeInfo();
    	arrangeInfo.reminded_mode = "RING";
    	arrangeInfo.text = messageInfo.text;
    	arrangeInfo.title = messageInfo.title;
    	arrangeInfo.reminded_at = messageInfo.reminded_at;
    	// Subtype CLOCK maps to type 1; every other subtype, including null, maps to type 2.
    	if ("CLOCK".equals(messageInfo.subtype)) {
    		arrangeInfo.type = 1;
    	} else {
    		arrangeInfo.type = 2;
    	}
    	NotifyManager.init(context);
    	NotifyManager.addAlarm(arrangeInfo);
    }
}
