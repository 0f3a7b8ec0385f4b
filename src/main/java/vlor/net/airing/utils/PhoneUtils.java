/*
 * Accepts only 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine digits. Null fails.
 */
package vlor.net.airing.utils;

/**
 * 手机号工具类
 */
public class PhoneUtils {

    public static boolean isValidPhone(String phone) {
        if (phone == null)
            return false;
        String pattern = "^1[34578][0-9]{9}$";
        return phone.matches(pattern);
    }
}
