/*
 * Models one arrangement or memo entry as a PlanInfo, with JSON fields for text, recurrence,
 * location, voice, images and timestamps, plus JsonIgnore fields kept only on the device.
 * getImageUrls turns the emoticon, the main image and the image list into one ordered list of URLs
 * for display.
 */
package vlor.net.airing.data.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.utils.ContactUtils;

public class ArrangeInfo extends PlanInfo {
    //表示的是事件分类
    public final static String TYPE_MEMO = "MEMO";
    public final static String TYPE_ARRANGE = "ARRANGE";

    /**
     * Maps the JSON key type to this string, so the int field type further down, which JSON
     * ignores, does not clash with it.
     */
    @JsonProperty("type")
    public String type_mode;

    public String recurrence_mode;

    /**
     * The main image is not read from or written to JSON; it is set locally, and getImageUrls uses
     * its id to drop duplicates from images.
     */
    @JsonIgnore
    public ImageInfo image;

    public ArrayList<ImageInfo> images;

    public String emoticon;

    public String reminded_mode;

    public String message_id;

    public String text;

    public String source;

    public String user;

    public LocationInfo location;

    public VoiceInfo voice;

    public Recurrence recurrence;

    public String event_id;

    public long reminded_at;

    @JsonIgnore
    public long timeOfDay;//不用后台的

    @JsonIgnore
    public long reminded_at2;

    @JsonIgnore
    public long reminded_day;

    @JsonIgnore
    public long alarm_time;

    public long created_ts;

    public long updated_ts;

    public long ahead_time;

    public UserInfo proxy_user;

    public UserInfo created_user;

    @JsonIgnore
    public String title;

    @JsonIgnore
    public int type;

    /**
     * Only this constructor sets planType; the two below leave it at whatever PlanInfo gives it.
     */
    public ArrangeInfo() {
        this.planType = TYPE_ARRANGE;
    }

    public ArrangeInfo(String message_id, String text, String source, String recurrence_mode, String type_mode) {
        this.message_id = message_id;
        this.text = text;
        this.source = source;
        this.recurrence_mode = recurrence_mode;
        this.type_mode = type_mode;
    }

    public ArrangeInfo(String _id, long reminded_at) {
        this.reminded_at = reminded_at;
        this._id = _id;
    }

    /**
     * Builds URLs in a fixed order: emoticon first, then the main image, then each other image.
     * Example: main image id a with images [a, b] gives the URLs for a and b once each.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        String emoticonUrl = null;
        String imageId = null;
        if (!TextUtils.isEmpty(emoticon)) {
            emoticonUrl = "res://" + AIRingApp.getContext().getPackageName() + "/"
                    + ResourceUtil.getResourceId("drawable", emoticon);
            urls.add(emoticonUrl);
        }

        if (image != null && !TextUtils.isEmpty(image.image_id)) {
            imageId = image.image_id;
            urls.add(ContactUtils.getFileUrl(image.image_id));
        }

        // Null entries and entries with empty ids are skipped; when there is no main image,
        // imageId stays null and no entry is dropped as a duplicate.
        if (!ValidateUtil.isEmpty(images)) {
            for (ImageInfo info : images) {
                if (null != info && !TextUtils.isEmpty(info.image_id)) {
                    // 跳过与主图相同的图片
                    if (!info.image_id.equals(imageId)) {
                        String url = ContactUtils.getFileUrl(info.image_id);
                        urls.add(url);
                    }
                }
            }
        }
        return urls;
    }
}
