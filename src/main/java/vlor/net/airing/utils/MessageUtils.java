/*
 * Helpers for chat messages that turn on whether a user is the logged-in account: isSelf compares
 * a user's mobile with the session mobile, and most other methods use it to find the current user
 * among a message's sender and recipients. Arranging sets that user's arranged flag and hands the
 * message to MessageManager. The CharSequence builders turn message text and recipient status into
 * styled spans for display: mention highlighting, per-recipient status icons, clickable URLs and a
 * reminder conflict line. Content predicates classify what a message carries, and contact lookups
 * go through ContactsManager.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.MessageOpsInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.web.contract.WebIntents;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

public class MessageUtils {

    /**
     * Application context captured once per instance; getRecentUsers and searchUsers pass it to
     * ContactsManager.
     */
    private Context mContext = AIRingApp.getContext();

    public MessageUtils() {
    }

    public MessageUtils(BaseContract.BaseDialogView view) {
    }

    /**
     * Identity is decided by mobile alone: a null user, or one with an empty mobile, is never
     * self; otherwise the mobile must equal the session mobile exactly.
     */
    public static boolean isSelf(UserInfo user) {
        return user != null && (!FormatUtils.isEmpty(user.mobile) && user.mobile.equals(UserSession.getMobile()));
    }

    /**
     * If the current user sent the message, the sender's flag decides and recipients are not
     * checked; otherwise the first recipient matching isSelf decides. A missing message_ext reads
     * as not arranged.
     */
    public static boolean isArrangedByMe(MessageInfo msgInfo) {
        if (msgInfo == null) {
            return false;
        }
        if (MessageUtils.isSelf(msgInfo.from_user)) {
            return msgInfo.from_user.message_ext != null ? msgInfo.from_user.message_ext.arranged : false;
        } else if (ValidateUtil.isEmpty(msgInfo.to_users)) {
            return false;
        } else {
            for (UserInfo toUser : msgInfo.to_users) {
                if (MessageUtils.isSelf(toUser)) {
                    return toUser.message_ext != null ? toUser.message_ext.arranged : false;
                }
            }
            return false;
        }
    }

    /**
     * Finds the current user the same way isArrangedByMe does, creating message_ext if absent
     * before setting arranged. The message still goes to replaceMessage with false when no current
     * user is found, and is then passed on unchanged.
     */
    public static void arrangeMessage(MessageInfo message) {
        if (message != null) {
            UserInfo me = null;
            if (MessageUtils.isSelf(message.from_user)) {
                me = message.from_user;
            } else if (!ValidateUtil.isEmpty(message.to_users)) {
                for (UserInfo user : message.to_users) {
                    if (MessageUtils.isSelf(user)) {
                        me = user;
                        break;
                    }
                }
            }
            if (me != null) {
                if (me.message_ext == null) {
                    me.message_ext = new MessageOpsInfo();
                }
                me.message_ext.arranged = true;
            }

            MessageManager.getInstance().replaceMessage(message, false);
        }
    }

    /**
     * Same marking as arrangeMessage, but the result is passed to updateMessage instead of
     * replaceMessage.
     */
    public static void arrangeMessageAndSave(MessageInfo message) {
        if (message != null) {
            UserInfo me = null;
            if (MessageUtils.isSelf(message.from_user)) {
                me = message.from_user;
            } else if (!ValidateUtil.isEmpty(message.to_users)) {
                for (UserInfo user : message.to_users) {
                    if (MessageUtils.isSelf(user)) {
                        me = user;
                        break;
                    }
                }
            }
            if (me != null) {
                if (me.message_ext == null) {
                    me.message_ext = new MessageOpsInfo();
                }
                me.message_ext.arranged = true;
            }

            MessageManager.getInstance().updateMessage(message);
        }
    }

    public ArrayList<UserInfo> getRecentUsers() {
        // Falls back to getUserInfosByLimit(10) when the first query returns null or an empty
        // list.
        ArrayList<UserInfo> list = ContactsManager.getInstance(mContext).getUserInfosWithMe(20);
        if (ValidateUtil.isEmpty(list)) {
            list = ContactsManager.getInstance(mContext).getUserInfosByLimit(10);
        }
        return list;
    }

    /**
     * The current user is inserted at index 0 when its name or mobile contains key, then the robot
     * user is inserted at index 0 on the same test, so when both match the robot comes first. key
     * must not be null, since String.contains rejects null.
     */
    public ArrayList<UserInfo> searchUsers(String key) {
        final ArrayList<UserInfo> results = ContactsManager.getInstance(mContext).searchUsers(key, false, 20);
        if (ContactsManager.getMyUser() != null) {
            if (ContactsManager.getMyUser().name.contains(key)
                    || ContactsManager.getMyUser().mobile.contains(key)) {
                results.add(0, ContactsManager.getMyUser());
            }
        }
        if (ContactsManager.getRobotUser().name.contains(key)
                || ContactsManager.getRobotUser().mobile.contains(key)) {
            results.add(0, ContactsManager.getRobotUser());
        }
        return results;
    }

    /**
     * user must not be null. COMPANY and ROBOT users with a non-empty name show that name, the
     * current user shows getMyName, and anyone else goes through ContactsManager.getDisplayName
     * with the mobile as the last argument.
     */
    public static String getDisplayName(UserInfo user) {
        if (("COMPANY".equals(user.type) || "ROBOT".equals(user.type))
                && !TextUtils.isEmpty(user.name)) {
            return user.name;
        } else {
            if (MessageUtils.isSelf(user)) {
                return ContactsManager.getMyName();
            } else {
                return ContactsManager.getDisplayName(user.mobile, user.name, user.mobile);
            }
        }
    }

    /**
     * Differs from getDisplayName in two ways: only COMPANY, not ROBOT, uses the stored name
     * directly, and null is passed as the last argument. highlightMentions checks this result for
     * null and then picks its own fallback.
     */
    public static String getDisplayNameOrMobile(UserInfo user) {
        if ("COMPANY".equals(user.type) && !TextUtils.isEmpty(user.name)) {
            return user.name;
        } else {
            if (MessageUtils.isSelf(user)) {
                return ContactsManager.getMyName();
            } else {
                return ContactsManager.getDisplayName(user.mobile, user.name, null);
            }
        }
    }

    /**
     * Returns null for a null message or empty text, the raw text when there are no recipients,
     * and the text with the mention removed when the only recipient is the current user. Otherwise
     * each recipient's mention is rewritten to its display form and coloured.
     */
    public static CharSequence highlightMentions(MessageInfo message) {
        CharSequence content = null;

        if (message != null && !TextUtils.isEmpty(message.text)) {
            if (ValidateUtil.isEmpty(message.to_users)) {
                content = message.text;
            } else {
                if (message.to_users.size() == 1 && MessageUtils.isSelf(message.to_users.get(0))) {
                    String mentioning = ContactUtils.mentionWithSpace(message.to_users.get(0).name);
                    content = message.text.replace(mentioning, "");
                } else {
                    // sourceText mirrors the builder's characters, so each indexOf below yields
                    // offsets that are valid in textFormatted; both are edited identically on
                    // every replacement.
                    String sourceText = message.text;
                    int colorPrimary = AIRingApp.getContext().getResources().getColor(R.color.black_44);
                    SpannableStringBuilder textFormatted = new SpannableStringBuilder(new String(message.text));
                    for (UserInfo n : message.to_users) {
                        String mentioning = ContactUtils.mentionWithSpace(n.name);
                        int offset = mentioning.length();
                        // Only the first occurrence of each recipient's mention is rewritten.
                        int start = sourceText.indexOf(mentioning);
                        if (start >= 0) {
                            if (start + mentioning.length() > sourceText.length()) {
                                continue;
                            }
                            String display = getDisplayNameOrMobile(n);
                            String target;
                            if (display != null) {
                                target = ContactUtils.mentionPlain(display);
                                sourceText = sourceText.substring(0, start) + target + sourceText.substring(start + offset, sourceText.length()); // target will be inserted into sourceText
                                textFormatted.replace(start, start + offset, target);
                            } else {
                                // With no display name, a recipient who is also the sender is
                                // shown by mobile, and anyone else by stored name.
                                if (n.mobile.equals(message.from_user.mobile)) {
                                    target = ContactUtils.mentionPlain(n.mobile);
                                    sourceText = sourceText.substring(0, start) + target + sourceText.substring(start + offset, sourceText.length());

                                    textFormatted.replace(start, start + offset, target);
                                } else {
                                    target = ContactUtils.mentionPlain(n.name);
                                    sourceText = sourceText.substring(0, start) + target + sourceText.substring(start + offset, sourceText.length());

                                    textFormatted.replace(start, start + offset, target);
                                }
                            }
                            // The span covers the inserted target rather than the original
                            // mention, because the target's length can differ from offset.
                            textFormatted.setSpan(new ForegroundColorSpan(colorPrimary), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    content = textFormatted;
                }
            }
        }
        return content;
    }

    /**
     * message must not be null. Status text appears only on messages the current user sent to
     * someone other than themself; a message addressed only to the sender gives null.
     */
    public static CharSequence getArrangeSummary(MessageInfo message) {
        if (!MessageUtils.isSelf(message.from_user)) {
            return null;
        }
        if (!ValidateUtil.isEmpty(message.to_users)
                && !(message.to_users.size() == 1 && MessageUtils.isSelf(message.to_users.get(0)))) {
            return buildArrangeStatusText(message.to_users);
        }
        return null;
    }

    /**
     * Writes one entry per other recipient who has arranged (marker #) or received (marker $),
     * each as name, space, marker, 、, space, and stores each entry's start and end offsets as a
     * pair in indices. Recipients with neither flag, or without message_ext, are left out, and if
     * none remain the result is null.
     */
    public static SpannableStringBuilder buildArrangeStatusText(ArrayList<UserInfo> toUsers) {
        int userCnt = toUsers.size();
        String summary = "";
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < userCnt; i++) {
            UserInfo user = toUsers.get(i);
            if (MessageUtils.isSelf(user)) {
                continue;
            }
            String name = MessageUtils.getDisplayName(user);
            if (user.message_ext != null && user.message_ext.arranged) {
                indices.add(summary.length());
                summary = summary + name + " #、 ";
                indices.add(summary.length());
            } else if (user.message_ext != null && user.message_ext.received) {
                indices.add(summary.length());
                summary = summary + name + " $、 ";
                indices.add(summary.length());
            }
        }
        SpannableStringBuilder textFormatted = null;
        if (!ValidateUtil.isEmpty(indices) && !TextUtils.isEmpty(summary)) {
            // lastIndiceIdx is the size of indices. The remove-and-add below keeps that size and
            // only pulls the final end offset back by the two trimmed characters.
            int lastIndiceIdx = indices.size();
            indices.add(indices.remove(lastIndiceIdx - 1) - 2);// cut the trailing separator and space
            summary = summary.substring(0, summary.length() - 2);
            textFormatted = new SpannableStringBuilder(summary);
            // The whole summary is coloured purple first, and the icons are layered on afterwards.
            textFormatted.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.colorPrimaryPurple)),
                    0, summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Trace with Ann arranged and Bob received: before trimming the summary is 'Ann #、 Bob
            // $、 ' with indices [0,7,7,14], and after it is 'Ann #、 Bob $' with [0,7,7,12]. For
            // Ann, 7 minus 3 is 4, the '#', so a bell goes there. For Bob, position 9 is 'b', so
            // the minus-1 test finds '$' at 11 and a receive icon goes there. Inner entries hit
            // the minus-3 tests and the trimmed last entry hits the minus-1 tests.
            for (int idx = 0; idx < lastIndiceIdx - 1; idx += 2) {
                int targetOffset = 0;
                Drawable targetDrawable;
                if (summary.charAt(indices.get(idx + 1) - 3) == '#') {
                    targetOffset = indices.get(idx + 1) - 3;
                    targetDrawable = ResourceUtil.getDrawable2(R.drawable.icon_feedback_bell);
                } else if (summary.charAt(indices.get(idx + 1) - 1) == '#') {
                    targetOffset = indices.get(idx + 1) - 1;
                    targetDrawable = ResourceUtil.getDrawable2(R.drawable.icon_feedback_bell);
                } else if (summary.charAt(indices.get(idx + 1) - 1) == '$') {
                    targetOffset = indices.get(idx + 1) - 1;
                    targetDrawable = ResourceUtil.getDrawable2(R.drawable.icon_feedback_receive);
                } else if (summary.charAt(indices.get(idx + 1) - 3) == '$') {
                    targetOffset = indices.get(idx + 1) - 3;
                    targetDrawable = ResourceUtil.getDrawable2(R.drawable.icon_feedback_receive);
                } else {
                    continue;
                }

                int rbp = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_24);// icon size
                targetDrawable.setBounds(0, 0, rbp, rbp);
                // The ImageSpan covers just the one marker character, so the icon is drawn in
                // place of that character.
                textFormatted.setSpan(new ImageSpan(targetDrawable, ImageSpan.ALIGN_BASELINE),
                        targetOffset, targetOffset + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return textFormatted;
    }

    /**
     * message must not be null. Text and voice are not counted here; only an emoticon, an image
     * with an id, or allow_arrange make the result true.
     */
    public static boolean hasAnyContent(MessageInfo message) {
        return !TextUtils.isEmpty(message.emoticon)
                || (message.image != null && !TextUtils.isEmpty(message.image.image_id))
                || message.allow_arrange;
    }

    /**
     * content is the text to be shown, passed in separately rather than read from message.text.
     * The result is true only when a voice is present and every other kind, including
     * allow_arrange, is absent.
     */
    public static boolean isVoiceOnly(MessageInfo message, CharSequence content) {
        if (message != null
                && !message.allow_arrange
                && message.voice != null
                && message.location == null
                && message.reminded_at == null
                && TextUtils.isEmpty(content)
                && (message.image == null || TextUtils.isEmpty(message.image.image_id))
                && TextUtils.isEmpty(message.emoticon)) {
            return true;
        }
        return false;
    }

    /**
     * Either an emoticon or an image with an id is enough, while voice, location, reminder,
     * allow_arrange and content must all be absent.
     */
    public static boolean isImageOnly(MessageInfo message, CharSequence content) {
        if (message != null
                && !message.allow_arrange
                && message.voice == null
                && message.location == null
                && message.reminded_at == null
                && TextUtils.isEmpty(content)
                && (!TextUtils.isEmpty(message.emoticon) || (message.image != null && !TextUtils.isEmpty(message.image.image_id)))) {
            return true;
        }
        return false;
    }

    /**
     * Proceeds only when image is null or has an empty image_id, with no emoticon and no
     * arrange. Then exactly one of text, voice, location and reminder
     * must be present.
     */
    public static boolean hasSingleContentType(MessageInfo message) {
        if (message != null
                && TextUtils.isEmpty(message.emoticon)
                && (message.image == null || TextUtils.isEmpty(message.image.image_id))
                && !message.allow_arrange) {
            // For example, text plus a voice gives 2 and so false, while a location alone gives 1
            // and true.
            int typeCnt = 0;
            if (!TextUtils.isEmpty(message.text)) {
                typeCnt += 1;
            }
            if (message.voice != null) {
                typeCnt += 1;
            }
            if (message.location != null) {
                typeCnt += 1;
            }
            if (message.reminded_at != null) {
                typeCnt += 1;
            }
            return typeCnt == 1;
        }
        return false;
    }

    /**
     * Null content is returned as is; otherwise the result is a SpannableString copy with a
     * clickable span over each URL match. Clicks reach onClick only when the TextView uses a
     * movement method such as LinkMovementMethod.
     */
    public static CharSequence linkifyUrls(final Context context, CharSequence content) {
        if (content != null) {
            SpannableString spannableString = new SpannableString(content);
            Pattern urlPattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|[\\u4e00-\\u9fa5]|　|[，。！“”]|<br />|$|[<>]))", Pattern.CASE_INSENSITIVE);
            Matcher matcher = urlPattern.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                final String url = matcher.group();
                Logger2.error("url: " + url);
                CharacterStyle charStyle = new ClickableSpan() {
                    public void onClick(View widget) {
                        // Opens the web screen for the matched URL with a fixed title string.
                        context.startActivity(WebIntents.createIntent(context, "正在跳转...", url));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(ResourceUtil.getColor(R.color.colorPrimaryPurple));
                    }
                };
                spannableString.setSpan(charStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            content = spannableString;
        }
        return content;
    }

    /**
     * Same matching and styling as linkifyUrls, but a click reports the URL through
     * listener.onChanged(true, url) instead of opening a screen; with a null listener clicks do
     * nothing.
     */
    public static CharSequence linkifyUrlsWithCallback(final Context context, CharSequence content,
                                                       final ChangeListener listener) {
        if (content != null) {
            SpannableString spannableString = new SpannableString(content);
            Pattern urlPattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|[\\u4e00-\\u9fa5]|　|[，。！“”]|<br />|$|[<>]))", Pattern.CASE_INSENSITIVE);
            Matcher matcher = urlPattern.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                final String url = matcher.group();
                Logger2.error("url: " + url);
                CharacterStyle charStyle = new ClickableSpan() {
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onChanged(true, url);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(ResourceUtil.getColor(R.color.colorPrimaryPurple));
                    }
                };
                spannableString.setSpan(charStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            content = spannableString;
        }
        return content;
    }

    /**
     * Returns null unless the message has reminded_at. The colour span uses fixed offsets 17 to 23
     * into the joined text, so it lines up only while the prefix and the date pattern keep their
     * current lengths.
     */
    public static CharSequence buildReminderConflictText(MessageInfo message) {
        CharSequence reason = null;
        if (message != null && message.reminded_at != null) {
            int colorPrimary = AIRingApp.getContext().getResources().getColor(R.color.purple_44);
            SpannableStringBuilder textFormatted = new SpannableStringBuilder(
                    "您有一条新的安排提醒与" + DateUtils.formatSeconds(message.reminded_at, "MM月dd日 HH:mm 的提醒相冲突"));
            textFormatted.setSpan(new ForegroundColorSpan(colorPrimary), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            reason = textFormatted;
        }
        return reason;
    }
}
