/*
 * Message record shared by server messages, broadcasts, local entries, recommendations and demo
 * entries. String constants give the values for type, subtype and source, and public fields carry
 * text, media, users, ids and timestamps for Jackson and Java serialization, while @JsonIgnore
 * fields stay on the device. Identity in equals rests on _id alone. getImageUrls builds one
 * display list of image URIs in a fixed order: the emoticon drawable, then the single image, then
 * the images list, without repeating the single image's id.
 */
package vlor.net.airing.data.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.utils.ContactUtils;

/**
 * 公共消息数据：服务端消息、广播、本地临时消息、推荐和演示消息.
 */
public class MessageInfo implements Serializable{

    /**
     * 服务器确认的消息类型.
     */
    public static final String TYPE_MESSAGE = "MESSAGE";
    /**
     * 本地生成的消息类型.
     */
    public static final String TYPE_LOCAL = "LOCAL";
    /**
     * Demo生成的消息类型.
     */
    public static final String TYPE_DEMO = "DEMO";


    /**
     * 正常提醒类型.
     */
    public static final String PREVIEW = "PREVIEW";
    /**
     * 早安日报类型.
     */
    public static final String BROADCAST = "BROADCAST";
    /**
     * 欢迎界面类型.
     */
    public static final String WELCOME = "WELCOME";
    /**
     * 推荐消息类型.
     */
    public static final String TYPE_RECOMMEND = "RECOMMEND";


    /**
     * 故事消息类型.
     */
    public static final String STORY = "STORY";
    /**
     * 接收消息类型
     */
    public static final String RECEIVED = "RECEIVED";
    /**
     * 已排期消息类型
     */
    public static final String ARRANGED = "ARRANGED";
    /**
     * 通知消息类型.
     */
    public static final String NOTIFICATION = "NOTIFICATION";
    /**
     * 登录消息类型.
     */
    public static final String LOGIN = "LOGIN";

    //消息来源：新建或转发
    public final static String SOURCE_NEW = "NEW";
    public final static String SOURCE_REPOST="REPOST";


    //==================服务器消息类型 MESSAGE=========================

    /**
     * 排期数量消息类型.
     */
    public final static String SUBTYPE_MSG_ARRANGE_COUNT = "ARRANGE_COUNT";
    /**
     * 服务器下发消息.
     */
    public final static String SUBTYPE_MSG_BACKEND_SEND = "BACKEND_SEND";
    /**
     * 用户发送消息.
     */
    public final static String SUBTYPE_MSG_USER_SEND = "USER_SEND";
    /**
     * 节气消息类型.
     */
    public final static String SUBTYPE_MSG_SOLAR_TERM = "SOLAR_TERM";
    /**
     * 天气消息类型.
     */
    public final static  String SUBTYPE_MSG_WEATHER = "WEATHER";



    //==================推送消息  通知类型NOTIFICATION===============

    /**
     * 推送消息安装类型
     */
    public final static String SUBTYPE_NOTIFICATION_INSTALLED = "INSTALLED";
    /**
     * 推送消息读取联系人类型
     */
    public final static String SUBTYPE_NOTIFICATION_CONTACTS = "CONTACTS";
    /**
     * 推送消息读取日历类型
     */
    public final static String SUBTYPE_NOTIFICATION_SYNC_CAL = "SYNC_CAL";


    //====================欢迎界面，推荐广播，推荐提醒===============

    /**
     * 正常提醒.
     */
    public final static String SUBTYPE_RECOMMEND_PREVIEW = "PREVIEW";
    /**
     * 早安日报.
     */
    public final static  String SUBTYPE_RECOMMEND_BROADCAST = "BROADCAST";
    /**
     * 用户发送消息.
     */
    public final static  String SUBTYPE_RECOMMEND_USER_SEND = "USER_SEND";
    /**
     * 欢迎界面
     */
    public final static  String SUBTYPE_RECOMMEND_WELCOME = "WELCOME";


    //=======================本地消息类型LOCAL=========================

    /**
     * 菜单选项.
     */
    public static final String SUBTYPE_LOCAL_MENU = "MENU";
    /**
     * 时钟.
     */
    public static final String SUBTYPE_LOCAL_CLOCK = "CLOCK";
    /**
     * 前台提醒.
     */
    public static final String SUBTYPE_LOCAL_FRONT_REMIND = "FRONT_REMIND";
    /**
     * 说明信息.
     */
    public static final String SUBTYPE_LOCAL_EXPLAIN = "EXPLAIN";
    /**
     * 分割线.
     */
    public static final String SUBTYPE_LOCAL_SPLIT = "SPLIT";
    /**
     * 对话框.
     */
    public static final String SUBTYPE_LOCAL_MSG = "MSG";
    /**
     * 对话等待.
     */
    public static final String SUBTYPE_LOCAL_WAIT = "WAIT";
    /**
     * 错过消息.
     */
    public static final String SUBTYPE_LOCAL_MISS = "MISS";
    /**
     * 错过说明.
     */
    public static final String SUBTYPE_LOCAL_MISS_TIP = "MISS_TIP";
    /**
     * 冲突说明.
     */
    public static final String SUBTYPE_LOCAL_CONFLICT_TIP = "CONFLICT_TIP";
    /**
     * 计时器.
     */
    public static final String SUBTYPE_LOCAL_TIMER = "TIMER";

    /**
     * 演示DEMO.
     */
    public static final String SUBTYPE_DEMO_DEMO = "DEMO";




    /**
     * 消息文本.
     */
    public String text;
    /**
     * 错过的排期列表.
     */
    public ArrayList<ArrangeInfo> miss_arrange;
    public EventInfo event;
    /**
     * 对话框图片.
     */
    public ImageInfo image;
    /**
     * Further images; getImageUrls appends them after image, skipping null entries, empty ids and
     * the id already taken from image.
     */
    public ArrayList<ImageInfo> images;

    public WeatherInfo weather;
    public LocationInfo location;
    /**
     * 语音数据.
     */
    public VoiceInfo voice;

    public ArrayList<UserInfo> to_users;

    public boolean allow_arrange;
    /**
     * 提醒时间，仅本地使用.
     */
    @JsonIgnore
    public long alarmTime;

    /**
     * 标题.
     */
    public String title;

    /**
     * 联系人列表.
     */
    public ArrayList<UserInfo> contacts;


    public UserInfo from_user;
    public String message_id;
    /**
     * The only field equals compares; message_id and every other field play no part there.
     */
    public String _id;

    public String subtype;
    public String type;
    /**
     * 提醒时间.
     */
    public Long reminded_at;

    /**
     * Demo 初始化标记.
     */
    @JsonIgnore
    public boolean isInit;

    /**
     * demo 数据中是否展示反馈.
     */
    @JsonIgnore
    public boolean isShowFeedback;

    public long created_ts;
    public long updated_ts;

    /**
     * 表情名称，对应drawable资源名.
     */
    public String emoticon;

    public  String metadata_id;
    public String reference_id;

    /**
     * 消息来源：SOURCE_NEW 或 SOURCE_REPOST.
     */
    public String source;

    public String repost_id;


    //==================废弃字段====================

    /**
     * 消息创建时间.
     */
    @Deprecated
    public long created_at;
    @Deprecated
    public  long updated_at;


    /**
     * True only when the argument is a MessageInfo whose _id equals this one's _id. A null
     * argument, another type, or a null _id on this object all give false, so two messages that
     * both lack an _id never match.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if ( object != null && object instanceof MessageInfo) {
            MessageInfo toCompare = (MessageInfo) object;

            isEqual = (this._id!=null && this._id.equals(toCompare._id));


        }

        return isEqual;
    }

    /***
     * Get  url of all the images in the current message.
     */
    public ArrayList<String> getImageUrls(){
        // URLs are added in a fixed order: emoticon first, then image, then the images list.
        ArrayList<String> urlList = new ArrayList<>();
        // Holds the single image's id so that the images loop can skip the same file; it stays
        // null when image is absent.
        String locatImageId = null;

        // TextUtils.isEmpty treats both null and "" as empty, so either one means no emoticon
        // entry.
        if(!TextUtils.isEmpty(emoticon)){

         String  resourceId = AIRingApp.getContext().getPackageName()+"/" + ResourceUtil.getResourceId("drawable",emoticon);
            urlList.add("res://"+resourceId);
        }


        // The image is used only if it exists and its image_id is non-empty. Only then is
        // locatImageId set.
        if(image!=null && !TextUtils.isEmpty(image.image_id)){

            locatImageId = image.image_id;

            // ContactUtils.getFileUrl turns the stored file id into the URL that goes into the
            // list.
            urlList.add(ContactUtils.getFileUrl(image.image_id));
        }
        // The loop is skipped when ValidateUtil.isEmpty reports the list empty.
        if(!ValidateUtil.isEmpty(images)){
            for (ImageInfo imageInfo :images){
                // Only the id taken from image is filtered out. Example: image "a" and images
                // ["a", "b", "b"] give URLs for a, b, b.
                if(imageInfo!=null && !TextUtils.isEmpty(imageInfo.image_id) && !imageInfo.image_id.equals(locatImageId)){

                    urlList.add(ContactUtils.getFileUrl(imageInfo.image_id));
                }
            }
        }

        // Always a new list, never null, and empty when the message has no emoticon or images.
        return  urlList;
    }
}
