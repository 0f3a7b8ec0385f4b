/*
 * Formats text for display: it turns web links inside notes into clickable spans that open the
 * in-app web page, and maps weekday numbers and list types to fixed Chinese labels. The label
 * methods are independent lookups with no shared state.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.web.contract.WebIntents;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;

public class TextFormatter {

    private Context mContext = AIRingApp.getContext();

    public TextFormatter(BaseContract.BaseDialogView view) {
    }

    /**
     * 将留言或备注中的链接转为可点击状态
     */
    public CharSequence linkifyUrls(final Context context, CharSequence content) {
        // Null content is returned as it is; otherwise the spans go on a SpannableString copy, so
        // the input itself is not changed.
        Spannable spannable = null;
        if (content != null) {
            spannable = new SpannableString(content);//创建字符串
            String expression = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|[\\u4e00-\\u9fa5]|　|[，。！“”]|<br />|$|[<>]))";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);//找寻内容
            while (matcher.find()) {//如果找到
                int start = matcher.start();//开始标记处
                int end = matcher.end();//结尾标记处
                final String url = matcher.group();//内容
                Logger2.error("url: " + url);
                // One span covers each match over [start, end). With SPAN_INCLUSIVE_EXCLUSIVE,
                // text inserted at the start would join the link but text inserted at the end
                // would not.
                spannable.setSpan(new ClickableSpan() {


                    @Override
                    public void onClick(View widget) {

                        context.startActivity(WebIntents.createIntent(context, "加载中...", url));

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Links are drawn in the app's purple without an underline.
                        ds.setUnderlineText(false);
                        ds.setColor(ResourceUtil.getColor(R.color.colorPrimaryPurple));

                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置这段内容被单击，并设置内容

            }
        }

        return spannable == null ? content : spannable;

    }


    /**
     * 获得星期
     *
     * @param second 秒
     */
    public String getWeekdayName(long second) {
        // The seconds are converted to milliseconds. The switch maps 1 to Sunday through 7 to
        // Saturday; any other value yields an empty string.
        int week = DateUtils.getDayOfWeek(second*1000);
        String weeekName = "";
        switch (week) {
            case 1:
                weeekName = "周日";
                break;
            case 2:
                weeekName = "周一";
                break;
            case 3:
                weeekName = "周二";
                break;
            case 4:
                weeekName = "周三";
                break;
            case 5:
                weeekName = "周四";
                break;
            case 6:
                weeekName = "周五";
                break;
            case 7:
                weeekName = "周六";
                break;
            default:
                break;
        }
        return weeekName;
    }

    /**
     * Types 0, 1 and 2 select arrangement, reminder and memo wording, and any other type falls
     * back to type 0's text. getNoMoreLabel and getMyLabel use the same mapping.
     */
    public String getEmptyLabel(int type) {

        String empty = "";
        if (type == 0) {
            empty = "无安排";
        } else if (type == 1) {
            empty = "无提醒";
        } else if (type == 2) {
            empty = "无备忘";
        } else {
            empty = "无安排";
        }

        return empty;
    }

    public String getNoMoreLabel(int type) {

        String empty = "";
        if (type == 0) {
            empty = "没有其他安排了";
        } else if (type == 1) {
            empty = "没有其他提醒了";
        } else if (type == 2) {
            empty = "没有其他备忘了";
        } else {
            empty = "没有其他安排了";
        }

        return empty;
    }

    public String getMyLabel(int type) {

        String empty = "";
        if (type == 0) {
            empty = "我的安排";
        } else if (type == 1) {
            empty = "我的提醒";
        } else if (type == 2) {
            empty = "我的备忘";
        } else {
            empty = "我的安排";
        }

        return empty;
    }
}
