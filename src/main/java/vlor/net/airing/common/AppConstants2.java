/*
 * Names the analytics events the app records; each value is the exact text of its constant's name,
 * so an event seen in the analytics data maps straight back to its constant.
 */
package vlor.net.airing.common;

/**
 * Analytics (Countly) event keys.
 */
public class AppConstants2 {

    /**
     * Values must stay unique, because two constants with the same text would be counted as a
     * single event; new keys follow the same pattern of value equal to name, in name order.
     */
    public static final String EVENT_ADD_CONTACT = "EVENT_ADD_CONTACT";
    public static final String EVENT_ADD_PLAN = "EVENT_ADD_PLAN";
    /**
     * The EVENT_ARRANGE_ keys share one prefix, so they sit together in the sorted list; changing
     * a value starts a new event and leaves earlier counts under the old text.
     */
    public static final String EVENT_ARRANGE = "EVENT_ARRANGE";
    public static final String EVENT_ARRANGE_BROADCAST = "EVENT_ARRANGE_BROADCAST";
    public static final String EVENT_ARRANGE_REPEAT = "EVENT_ARRANGE_REPEAT";
    public static final String EVENT_ARRANGE_SAVE = "EVENT_ARRANGE_SAVE";
    public static final String EVENT_ARRANGE_SHAKE = "EVENT_ARRANGE_SHAKE";
    public static final String EVENT_ARRANGE_TOGGLE = "EVENT_ARRANGE_TOGGLE";
    public static final String EVENT_BROADCAST_SETTING = "EVENT_BROADCAST_SETTING";
    public static final String EVENT_CHIME_TIME = "EVENT_CHIME_TIME";
    public static final String EVENT_EDIT_PROFILE = "EVENT_EDIT_PROFILE";
    public static final String EVENT_EDIT_TOOLBAR_CLICK = "EVENT_EDIT_TOOLBAR_CLICK";
    public static final String EVENT_EMOTICON_SEND = "EVENT_EMOTICON_SEND";
    public static final String EVENT_FAST_MODE = "EVENT_FAST_MODE";
    public static final String EVENT_FEEDBACK_OPEN = "EVENT_FEEDBACK_OPEN";
    public static final String EVENT_FEEDBACK_SHOW = "EVENT_FEEDBACK_SHOW";
    public static final String EVENT_HOME_CLICK = "EVENT_HOME_CLICK";
    public static final String EVENT_LOCATION = "EVENT_LOCATION";
    public static final String EVENT_MESSAGE_ARRANGE = "EVENT_MESSAGE_ARRANGE";
    public static final String EVENT_MESSAGE_MENU = "EVENT_MESSAGE_MENU";
    public static final String EVENT_MESSAGE_PLAN = "EVENT_MESSAGE_PLAN";
    public static final String EVENT_MSG_MENU_CLICK = "EVENT_MSG_MENU_CLICK";
    public static final String EVENT_MSG_OPTION = "EVENT_MSG_OPTION";
    public static final String EVENT_MSG_OPTION_CLICK = "EVENT_MSG_OPTION_CLICK";
    public static final String EVENT_MSG_PLAY = "EVENT_MSG_PLAY";
    public static final String EVENT_PAGE_ACTION = "EVENT_PAGE_ACTION";
    public static final String EVENT_RECOMMEND_UPDATED = "EVENT_RECOMMEND_UPDATED";
    public static final String EVENT_REMIND_TIME = "EVENT_REMIND_TIME";
    public static final String EVENT_SAVE_CONTACT = "EVENT_SAVE_CONTACT";
    public static final String EVENT_SAVE_IMAGE = "EVENT_SAVE_IMAGE";
    public static final String EVENT_SEND_TO_USER = "EVENT_SEND_TO_USER";
    public static final String EVENT_SET_RECURRENCE = "EVENT_SET_RECURRENCE";
    public static final String EVENT_SWITCH_DAY = "EVENT_SWITCH_DAY";
    /**
     * The compiler checks only the constant names, not the texts, so a typo inside a value goes
     * unnoticed until it shows up as a separate event.
     */
    public static final String EVENT_VIEW_USER = "EVENT_VIEW_USER";
}
