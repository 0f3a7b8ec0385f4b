/*
 * Thin wrappers that record events on the shared Countly instance, either bare or with a
 * segmentation map of string values. The segmented variants record a count of 1 and print any
 * exception rather than throw it.
 */
package vlor.net.airing.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Description : analytics utils for sdk.
 */
public class AnalyticsUtils {

    /**
     * record simple event
     * @param key the event key
     */
    public static void recordEvent(String key) {
        Countly.sharedInstance().recordEvent(key);
    }

    public static void recordEventWithSegmentation(String key, Map<String,String> segmentation) {
        try{
            Countly.sharedInstance().recordEvent(key,segmentation,1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void recordEventWithKeyValue(String key, String valKey, String value) {
        // Any empty argument drops the event, so callers such as the page trackers can pass an
        // empty tag to mean "record nothing".
        if(TextUtils.isEmpty(key)||TextUtils.isEmpty(valKey)||TextUtils.isEmpty(value)){
            return;
        }
        try{
            HashMap <String,String> segmentation = new HashMap <String, String>();
            segmentation.put(valKey, value);
            Countly.sharedInstance().recordEvent(key, segmentation, 1);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
