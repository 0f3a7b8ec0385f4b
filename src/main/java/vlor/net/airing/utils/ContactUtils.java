/*
 * Static helpers for showing people: a file URL from an id, a tappable name list, @-mention
 * strings and a width scaled by a length. buildContactSpans joins each member's name, or mobile
 * when the name is empty, with "、" and wraps every entry in a ClickText span that reports that
 * member to the listener, coloured by whether contactMember includes them.
 */
package vlor.net.airing.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import java.util.ArrayList;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.widget.custom.ClickText;

public class ContactUtils {

    private static ArrayList<UserInfo> contacts = new ArrayList<>();

    public static String getFileUrl(String fileId){
        return AppPaths.BASE_URL + "o/files?fileId=" + fileId;
    }

    public static SpannableStringBuilder buildContactSpans(ArrayList<UserInfo> mentionMember,
                                                           ArrayList<UserInfo> contactMember,
                                                           final ContactClickListener listener) {
        int blackColor = AIRingApp.getContext().getResources().getColor(R.color.black_44);
        int blueColor = AIRingApp.getContext().getResources().getColor(R.color.colorPrimaryPurple);
        String content = "";
        // This first pass only builds the full text so the builder exists before spans go on; it
        // must pick names exactly as the second pass does or the offsets drift.
        for (int i = 0; i < mentionMember.size(); i++) {
            UserInfo info = mentionMember.get(i);
            content += FormatUtils.isEmpty(info.name) ? info.mobile : info.name;
            if (i != mentionMember.size() - 1) content += "、";
        }
        SpannableStringBuilder tip = new SpannableStringBuilder(content);

        content = "";
        for (int i = 0; i < mentionMember.size(); i++) {
            final UserInfo info = mentionMember.get(i);
            final String name = FormatUtils.isEmpty(info.name) ? info.mobile : info.name;
            // Each span runs from the name's start through its trailing separator: for "Ann" and
            // "Bo" the text is "Ann、Bo" and the spans are 0–4 and 4–6.
            int firstIndex = content.length();
            content += name;
            if (i != mentionMember.size() - 1) content += "、";
            int lastIndex = content.length();

            Logger2.info("firstIndex: " + firstIndex + ", lastIndex: " + lastIndex);
            // Members in contactMember get colorPrimaryPurple, the rest black_44, and both stay
            // clickable; an empty mentionMember yields an empty builder.
            if (!ValidateUtil.isEmpty(contactMember) && contactMember.contains(info)) {
                tip.setSpan(new ClickText(AIRingApp.getContext(), blueColor) {

                    @Override
                    public void onClick(View widget) {
                        listener.onContactClick(info);
                    }
                }, firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else
                tip.setSpan(new ClickText(AIRingApp.getContext(), blackColor) {

                    @Override
                    public void onClick(View widget) {
                        listener.onContactClick(info);
                    }
                }, firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tip;
    }

    /**
     * The three mention forms differ only in what follows the name: separator plus space, two
     * separators, or a space.
     */
    public static String mentionWithSpace(String name) {
        return "@" + name + AppConstants.MENTION_SEPARATOR + " ";
    }

    public static String mentionDouble(String name) {
        return "@" + name + AppConstants.MENTION_SEPARATOR + AppConstants.MENTION_SEPARATOR;
    }

    public static String mentionPlain(String name) {
        return "@" + name + " ";
    }

    /**
     * Interpolates in fifteenths between 65dp and screen width minus 150dp, capping length at 15.
     * For a 1080px screen at 3x density: 195 + (1080 − 450 − 195) / 15 × 5 = 340px for length 5,
     * and 630px for 15 or more.
     */
    public static int computeItemWidth(int length) {
        int minWidth = DisplayUtils.dipToPixels(AIRingApp.getContext(), 65.0F);
        return (int) ((DisplayUtils.getScreenWidth(AIRingApp.getContext()) -
                DisplayUtils.dipToPixelsFromContext(AIRingApp.getContext(), 150.0F) - minWidth) / 15.0 * Math.min(length, 15) + minWidth);
    }

    public interface ContactClickListener {
        void onContactClick(UserInfo userInfo);
    }

}
