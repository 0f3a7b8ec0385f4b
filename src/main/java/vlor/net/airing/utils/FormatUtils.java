/*
 * Static text helpers with no shared state: blank and empty checks, a case-insensitive prefix
 * test, zero-padded hour strings, phone masking, a short quoted label for a user, Chinese
 * hour-and-minute texts for durations in seconds, and a weekday number read from a short string.
 * The label comes from the contact's display name, or from the mobile number when there is no
 * name. The only call between these methods is maskPhone using isEmpty for its null and length
 * check.
 */
package vlor.net.airing.utils;

import android.text.TextUtils;

import net.elvinia.app.library.util.Logger2;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.UserInfo;

/**
 * 格式化工具类
 */
public class FormatUtils {

    /**
     * Whitespace-only strings count as blank, so "  " is blank here even though isEmpty returns
     * false for it.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    public static boolean isNotBlank(String str) {
        return (str != null && str.trim().length() != 0);
    }

    /**
     * check if the char sequences was empty
     *
     * @param str the char sequences
     * @return true if it's empty, false otherwise
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * check if str starts with the prefix
     *
     * @param prefix the prefix to match
     * @param str    the target
     * @return true if it starts with, false otherwise
     */
    public static boolean startsWithIgnoreCase(String prefix, String str) {
        // The prefix comes first, then the string tested. A null or empty prefix gives false,
        // unlike String.startsWith, which returns true for an empty prefix. Example: ("ab", "ABc")
        // compares "AB" with "ab" and returns true.
        boolean result = false;
        if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(str)) {
            int targetLength = prefix.length();
            // A prefix longer than the string can't match, and this check also keeps substring
            // from throwing.
            if (targetLength <= str.length()) {
                String strPrefix = str.substring(0, targetLength);
                if (prefix.equalsIgnoreCase(strPrefix)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String formatHour(int hour) {
        // Single digits are padded and there is no upper bound: 7 gives "07:00", 13 gives "13:00",
        // 30 gives "30:00", and any negative hour gives an empty string.
        return hour < 0 ? "" :
                hour < 10 ? "0" + hour + ":00" : hour + ":00";
    }
    public static String formatHourMinute(int hour) {
        // Uses the same padding with seconds added, so 7 gives "07:00:00".
        return hour < 0 ? "" :
                hour < 10 ? "0" + hour + ":00:00" : hour + ":00:00";
    }

    /**
     * 脱敏手机号
     */
    public static String maskPhone(String phone) {
        // Only strings of exactly 11 characters are masked; anything else, including null, comes
        // back unchanged.
        if (FormatUtils.isEmpty(phone) || phone.length() != 11)
            return phone;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            char c = phone.charAt(i);
            // Characters at indexes 3 to 6 become stars, so "12345678901" becomes "123****8901".
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String maskedMobile(UserInfo info) {
        // Returns an empty string, not null, when there is no user or no mobile number.
        if (info == null || TextUtils.isEmpty(info.mobile))  return "";
        String realName =
                ContactsManager.getDisplayName(info.mobile, "");
        String str = "";
        // Either text is cut to its first four characters plus "..." when it is longer than four,
        // and it is always wrapped in double quotes. A display name Alexander yields Alex... in
        // quotes, while Ann stays Ann in quotes.
        if (TextUtils.isEmpty(realName)) {
            if (info.mobile.length() <= 4) {
                str = "\""+info.mobile+"\"";
            } else {
                realName = info.mobile.substring(0,4)+"...";
                str = "\""+realName+"\"";
            }
        } else {
            if (realName.length() <= 4) {
                str = "\""+realName+"\"";
            } else {
                realName = realName.substring(0,4)+"...";
                str = "\""+realName+"\"";
            }
        }
        return str;
    }

    public static String formatAdvanceTime(long advance) {
        if (advance == 0) return "不提前";
        // advance is in seconds. For example, 5400 splits into 1 hour and 1800 seconds, which is
        // 30 minutes, giving "1小时30分钟"; leftover seconds are dropped.
        long advanceHour = advance / 3600L;
        long residue = advance - advanceHour * 3600L;
        long advanceMin = residue / 60;
        // This default also covers nonzero amounts under a minute, such as 45, and negative
        // amounts, since integer division leaves both hour and minute at zero or below.
        String str = "不提前";
        if (advanceHour > 0) {
            if (advanceMin > 0) {
                str = advanceHour+"小时"+advanceMin+"分钟";
            } else {
                str = advanceHour+"小时";
            }
        } else {
            if (advanceMin > 0) {
                str = advanceMin+"分钟";
            }
        }
        return str;
    }

    public static String formatRemainingTime(long remain) {
        if (remain == 0) return "还剩0分钟";
        // Uses the same split as formatAdvanceTime with a "还剩" prefix: 3660 gives "还剩1小时1分钟", and
        // anything under a minute or negative gives "还剩0分钟".
        long remainHour = remain / 3600L;
        long residue = remain - remainHour * 3600L;
        long remainMin = residue / 60;
        String str = "还剩0分钟";
        if (remainHour > 0) {
            if (remainMin > 0) {
                str = "还剩"+remainHour+"小时"+remainMin+"分钟";
            } else {
                str = "还剩"+remainHour+"小时";
            }
        } else {
            if (remainMin > 0) {
                str = "还剩"+remainMin+"分钟";
            }
        }
        return str;
    }

    public static int parseWeekday(String week) {
        int dayOfWeek = -1;
        // Only 2- or 3-character input is accepted, otherwise -1 is returned. Just the last
        // character decides the day, so "周3" gives 3 and "星期日" gives 7.
        if (TextUtils.isEmpty(week) || week.length() > 3
                || week.length() < 2) {
            return dayOfWeek;
        }
        String day = week.substring(week.length() - 1);
        {
            // Both the whole input and the extracted character are logged at error level under the
            // "SpeechManager" tag.
            Logger2.errorWithTag("SpeechManager", "week = " + week);
            Logger2.errorWithTag("SpeechManager", "week = " + day);
        }

        // Digits 1 to 7 map to themselves, and 日 or 天 also give 7. Any other last character, such
        // as 0 or 8, leaves -1.
        if (TextUtils.isEmpty(day) || day.length() > 1) {
            return dayOfWeek;
        } else if ("1".equals(day)) {
            dayOfWeek = 1;
        } else if ("2".equals(day)) {
            dayOfWeek = 2;
        } else if ("3".equals(day)) {
            dayOfWeek = 3;
        } else if ("4".equals(day)) {
            dayOfWeek = 4;
        } else if ("5".equals(day)) {
            dayOfWeek = 5;
        } else if ("6".equals(day)) {
            dayOfWeek = 6;
        }
        else if ("7".equals(day) || "日".equals(day)
                || "天".equals(day)) {
            dayOfWeek = 7;
        }
        return dayOfWeek;

    }
}
