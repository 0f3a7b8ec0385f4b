/*
 * Turns a numeric page id and action code into one analytics event. trackPageEvent logs the pair
 * through AppLogger and then dispatches on the page id to a per-page method. Each per-page method
 * maps the code to a tag string and passes it to AnalyticsUtils.recordEventWithKeyValue, which
 * records it under AppConstants2.EVENT_PAGE_ACTION with the key "type". Home and edit use
 * 100000-series codes, fast and voice share 20000-series codes, and calendar uses 100100 upward.
 * The same code can therefore mean different actions on different pages.
 */
package vlor.net.airing.utils;

import android.text.TextUtils;

import vlor.net.airing.common.AppConstants2;

/**
 * Maps a page id plus an action code to a tag recorded under AppConstants2.EVENT_PAGE_ACTION with the
 * key "type". Codes not listed leave the tag empty, and nothing is recorded.
 */
public class AnalyticsEvents {


    public static void trackPageEvent(int page, int value){
        try{
            // The pair is logged before dispatch, so page ids that match no case are logged even
            // though they record nothing.
            AppLogger.error("CountlyHelper", "page="+page+", comd="+value);
            // page ids: 10 home, 11 edit, 12 fast, 13 voice, 14 calendar
            switch (page){
                case 10:
                    trackHomeEvent(value);
                    break;
                case 11:
                    trackEditEvent(value);
                    break;
                case 12:
                    trackFastEvent(value);
                    break;
                case 13:
                    trackVoiceEvent(value);
                    break;
                case 14:
                    trackCalendarEvent(value);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackHomeEvent(int value){
        // The empty initial value doubles as the unknown-code marker tested after the switch; for
        // example trackHomeEvent(100005) leaves it empty and returns without recording.
        String tag = "";
        switch (value) {
            case 100000:
                tag = "home_airing";
                break;
            case 100001:
                tag = "home_fast";
                break;
            case 100002:
                tag = "home_arrange";
                break;
            case 100003:
                tag = "home_trust";
                break;
            case 100004:
                tag = "home_new";
                break;
        }
        if(TextUtils.isEmpty(tag)){return;}
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_PAGE_ACTION, "type", tag);
    }

    public static void trackEditEvent(int value){
        String tag = "";
        switch (value) {
            case 100001:
                tag = "edit_at";
                break;
            case 100002:
                tag = "edit_confirm";
                break;
            case 100003:
                tag = "edit_send";
                break;
            case 100004:
                tag = "edit_cancel";
                break;
            case 100005:
                tag = "edit_back";
                break;
        }
        if(TextUtils.isEmpty(tag)){return;}
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_PAGE_ACTION, "type", tag);
    }

    /**
     * For example trackFastEvent(20001) records type=fast_cancel, while the same 20001 passed to
     * trackVoiceEvent records voice_back.
     */
    public static void trackFastEvent(int value){
        String tag = "";
        switch (value) {
            case 20000:
                tag = "fast_retry";
                break;
            case 20001:
                tag = "fast_cancel";
                break;
            case 20002:
                tag = "fast_confirm";
                break;
        }
        if(TextUtils.isEmpty(tag)){return;}
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_PAGE_ACTION, "type", tag);
    }

    public static void trackVoiceEvent(int value){
        String tag = "";
        switch (value) {
            case 20000:
                tag = "voice_retry";
                break;
            case 20001:
                tag = "voice_back";
                break;
        }
        if(TextUtils.isEmpty(tag)){return;}
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_PAGE_ACTION, "type", tag);
    }

    /**
     * Calendar codes are the consecutive values 100100 to 100106; any code outside that range
     * records nothing.
     */
    public static void trackCalendarEvent(int value){
        String tag = "";
        switch (value) {
            case 100100:
                tag = "cal_broadcast";
                break;
            case 100101:
                tag = "cal_yesterday";
                break;
            case 100102:
                tag = "cal_today";
                break;
            case 100103:
                tag = "cal_tomorrow";
                break;
            case 100104:
                tag = "cal_week_last";
                break;
            case 100105:
                tag = "cal_week_next";
                break;
            case 100106:
                tag = "cal_week";
                break;
        }
        if(TextUtils.isEmpty(tag)){return;}
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_PAGE_ACTION, "type", tag);
    }

}
