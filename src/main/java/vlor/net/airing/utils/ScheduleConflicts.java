/*
 * Resolves a tap on a conflict or reminder message into either opening the plan screen or showing
 * a toast that the arrange no longer exists. Each method looks the arrange up through
 * ArrangeManager in one of two ways. One matches on both time of day and id in that day's list.
 * The other matches on id alone in the list from a day start onward. A match leads to
 * dialogView.launch with PlanContract.newIntent. Timestamps are in seconds; they are multiplied by
 * 1000 for DateUtils and the results divided back to seconds. A null dialogView makes every method
 * do nothing.
 */
package vlor.net.airing.utils;

import android.content.Context;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.comp.manager.ArrangeManager;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.ValidateUtil;

public class ScheduleConflicts {

    /**
     * Opens the plan of the conflicting arrange if it still exists at the reminded time of the message,
     * otherwise tells the user that the conflict is resolved.
     */
    public static void notifyReminderConflict(BaseContract.BaseDialogView dialogView, MessageInfo msg) {
        if(dialogView != null) {
            Context ctx = dialogView.getContext();
            ArrangeManager arrangeManager = ArrangeManager.getInstance();
            // For example a reminded_at of 1000000 s is passed as 1000000000 ms, and the returned
            // day start is divided by 1000 again before getArrangesOnDay.
            long daySeconds = DateUtils.getDayStartMillis(msg.reminded_at * 1000L) / 1000L;
            ArrayList<ArrangeInfo> dailyList = arrangeManager.getArrangesOnDay(daySeconds);
            if (ValidateUtil.isEmpty(dailyList)) {
                if(dialogView != null) {
                    dialogView.showToast("该冲突已被解决");
                }
                return;
            }
            // targetTime is the offset into the day, converted back to seconds, and is compared
            // directly with ArrangeInfo.timeOfDay.
            long targetTime = DateUtils.getTimeOfDayMillis(msg.reminded_at * 1000L) / 1000L;
            // The message's reference_id names the conflicting arrange to look for.
            String targetId = msg.reference_id;
            boolean found = false;
            // the list is ordered by time of day, so stop once it is passed
            for (int i=0;i< dailyList.size();i++) {
                ArrangeInfo arrangeInfo = dailyList.get(i);
                if (targetTime < arrangeInfo.timeOfDay) {
                    break;
                }
                // Several arranges can share a time of day, so the id must match as well; an equal
                // time with another id keeps the scan going.
                if (targetTime == arrangeInfo.timeOfDay) {
                    if (targetId.equals(arrangeInfo._id)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                if(dialogView != null) {
                    dialogView.launch(PlanContract.newIntent(ctx, msg.reminded_at, targetId));
                }
            } else {
                if(dialogView != null) {
                    dialogView.showToast("该冲突已被解决");
                }
            }
        }
    }

    /**
     * Opens the plan of the arrange referenced by the message, or tells the user that it has been deleted.
     */
    public static void checkDeletedArrange(BaseContract.BaseDialogView dialogView, MessageInfo msg) {
        if(dialogView != null) {
            Context ctx = dialogView.getContext();
            ArrangeManager arrangeManager = ArrangeManager.getInstance();
            // Here the message's own _id is used as the arrange id.
            ArrangeInfo arrangeInfo = arrangeManager.getArrangeById(msg._id);
            if(arrangeInfo == null){
                if(dialogView != null) {
                    dialogView.showToast("此安排已被删除");
                }
                return;
            }
            // The search starts at the start of the arrange's reminder day and matches on id
            // alone, so the arrange counts as existing if it appears anywhere from that day on.
            long daySeconds = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
            ArrayList<ArrangeInfo> dailyList = arrangeManager.getArrangesAfter(daySeconds);
            if (ValidateUtil.isEmpty(dailyList)) {
                if(dialogView != null) {
                    dialogView.showToast("此安排已被删除");
                }
                return;
            }
            String targetId = arrangeInfo._id;
            boolean found = false;
            for (int i=0;i< dailyList.size();i++) {
                ArrangeInfo info2 = dailyList.get(i);
                if (targetId.equals(info2._id)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                if(dialogView != null) {
                    // The plan opens at the stored arrange's reminded_at rather than at a time
                    // taken from the message.
                    dialogView.launch(PlanContract.newIntent(ctx, arrangeInfo.reminded_at, targetId));
                }
            } else {
                if(dialogView != null) {
                    dialogView.showToast("此安排已被删除");
                }
            }
        }
    }

    /**
     * Opens the plan of the given arrange; recurring arranges are looked up on their day,
     * others by id. Tells the user when the arrange no longer exists.
     */
    public static void checkRecurringConflict(BaseContract.BaseDialogView dialogView, ArrangeInfo arrangeInfo) {
        if(dialogView != null) {
            Context ctx = dialogView.getContext();
            ArrangeManager arrangeManager = ArrangeManager.getInstance();
            // An arrange is recurring when recurrence_mode is neither blank nor "NO"; a mode of
            // "NO" takes the lookup-by-event-id branch.
            boolean recurring = !FormatUtils.isBlank(arrangeInfo.recurrence_mode) && !"NO".equals(arrangeInfo.recurrence_mode);
            if (recurring) {
                long daySeconds = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
                // A recurring occurrence is identified by its day and time of day, so it is
                // matched the same way as in notifyReminderConflict.
                ArrayList<ArrangeInfo> dailyList = arrangeManager.getArrangesOnDay(daySeconds);
                if (ValidateUtil.isEmpty(dailyList)) {
                    if (dialogView != null) {
                        dialogView.showToast("此安排已被删除");
                    }
                    return;
                }
                long targetTime = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
                String targetId = arrangeInfo._id;
                boolean found = false;
                for (int i = 0; i < dailyList.size(); i++) {
                    ArrangeInfo info2 = dailyList.get(i);
                    if (targetTime < info2.timeOfDay) {
                        break;
                    }
                    if (targetTime == info2.timeOfDay) {
                        if (targetId.equals(info2._id)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    if (dialogView != null) {
                        dialogView.launch(PlanContract.newIntent(ctx, arrangeInfo.reminded_at, targetId));
                    }
                } else {
                    if (dialogView != null) {
                        dialogView.showToast("此安排已被删除");
                    }
                }
            } else {
                // A non-recurring arrange is fetched by event id first, and the stored record's
                // reminded_at and _id are then used for the rest of the check.
                ArrangeInfo info = arrangeManager.getArrangeByEventId(arrangeInfo._id);
                if (info == null) {
                    if(dialogView != null) {
                        dialogView.showToast("此安排已被删除");
                    }
                    return;
                }
                long daySeconds = DateUtils.getDayStartMillis(info.reminded_at * 1000L) / 1000L;
                ArrayList<ArrangeInfo> dailyList = arrangeManager.getArrangesAfter(daySeconds);
                if (ValidateUtil.isEmpty(dailyList)) {
                    if (dialogView != null) {
                        dialogView.showToast("此安排已被删除");
                    }
                    return;
                }
                String targetId = info._id;
                boolean found = false;
                for (int i = 0; i < dailyList.size(); i++) {
                    ArrangeInfo info2 = dailyList.get(i);
                    if (targetId.equals(info2._id)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    if (dialogView != null) {
                        // Launches with the stored record's values rather than those of the
                        // argument.
                        dialogView.launch(PlanContract.newIntent(ctx, info.reminded_at, info._id));
                    }
                } else {
                    if (dialogView != null) {
                        dialogView.showToast("此安排已被删除");
                    }
                }
            }
        }
    }
}
