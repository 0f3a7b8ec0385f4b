/*
 * Keeps the in-memory message list shown to the user in step with a local MessageDao store and a
 * remote MessageApi. loadFirst and loadMore page older messages from the store first and only go
 * to the server when the store has none; loadRecommend pulls newer messages page by page and folds
 * them in through mergeIncoming, which keeps the list ordered newest-first and marks where the new
 * batch starts with a SPLIT placeholder. Local helper messages (WAIT, MENU, EXPLAIN, MISS,
 * CONFLICT_TIP) are inserted directly at the top, some after a delay posted on the main-thread
 * Handler. The list, hasMore and waitingForRobot are shared by every path, and a single
 * OnChangeListener is told after each change.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;
import org.greenrobot.eventbus.EventBus;
import vlor.net.airing.AIRingApp;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.dao.MessageDao;
import vlor.net.airing.data.dao.UserPreferencesDao;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;

/**
 * MessageManager 管理消息列表，负责本地数据库与远程接口之间的消息读写。
 */
public class MessageManager {
    /**
     * Lazily created singleton; the constructor needs the application Context obtained through
     * AIRingApp.
     */
    private static MessageManager instance;
    
    /**
     * Page size used for every local query and every remote request in this class.
     */
    private final int PAGE_SIZE = 20;
    private final int pageLimit = 20;
    private final String LOG_TAG = "MessageManager";

    private MessageApi api;
    private MessageDao localStore;
    private UserPreferencesDao prefs;
    /**
     * Preference key holding the metadata_id of the newest RECOMMEND message seen, sent back to
     * the server by loadRecommend.
     */
    private final String latestIdKey = "recommend_latest_id";
    /**
     * Preference key holding the largest updated_ts merged so far; 0 means nothing stored yet,
     * which makes loadRecommend fall back to the database.
     */
    private final String latestTsKey = "msg_latest_updated_ts";

    /**
     * Displayed list, ordered newest first: index 0 is the most recent message and the tail is the
     * oldest, which is why loadMore reads its bound from the last element.
     */
    private ArrayList<MessageInfo> messages = new ArrayList<>();

    /**
     * Shared by the main list, the recommend paging and the chat paging, so each of them
     * overwrites the value left by the others.
     */
    private boolean hasMore;
    /**
     * True while a WAIT placeholder is in the list after a message to the robot; a robot reply or
     * the timeout clears it.
     */
    private boolean waitingForRobot;
    private Handler handler; // 用于等待机器人回复的超时
    /**
     * Runs on the main looper 20 seconds after the last robot message; if no reply arrived it
     * drops the first WAIT placeholder and asks the listener to refresh.
     */
    private Runnable waitTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (waitingForRobot) {
                boolean removed = false;
                // remove the wait msg from messages
                for (int i = 0; i < messages.size(); i++) {
                    if ("WAIT".equals(messages.get(i).subtype)) {
                        messages.remove(i);
                        waitingForRobot = false;
                        removed = true;
                        break;
                    }
                }
                // The listener is only told when a placeholder was actually found, so a timeout
                // firing after a reply already removed it changes nothing.
                if (removed) {
                    // remove message. Notify change
                    notifyChanged(NOTIFY_MESSAGE_REFRESH,0);
                }
            }
        }
    };


    /**
     * The Handler is bound to the main looper, so timeouts and delayed inserts always run on the
     * main thread whatever thread calls this class.
     */
    private MessageManager(Context context) {
        localStore = new MessageDao(context);
        api = ServiceFactory.create(MessageApi.class);
        handler = new Handler(Looper.getMainLooper());
        prefs = new UserPreferencesDao(context);
    }

    /**
     * Double-checked creation: the unsynchronized null check avoids locking on later calls, the
     * second check stops two threads from both constructing.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager(AIRingApp.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加载首页消息。
     * @param callback
     */
    public void loadFirst(ResultCallback callback) {
        // Resetting hasMore and clearing the list makes this a full reload; any earlier pages and
        // placeholders are discarded.
        hasMore = true;
        messages.clear();
        // load first page from db
        ArrayList<MessageInfo> msgs = localStore.getMessagesBefore(Long.MAX_VALUE, PAGE_SIZE);
        Logger2.infoWithTag(LOG_TAG, "loadFirst local msg size: " + msgs.size());
        // With an empty store the first page comes from the server, and requestOlder will also add
        // the EXPLAIN message for a user who is not logged in.
        if (isMessageListEmpty(msgs)) {
            requestOlder(Long.MAX_VALUE, callback, true);
        } else {
            messages.addAll(msgs);
            notifyChanged(NOTIFY_MESSAGE_ADDED,0);
            Logger2.infoWithTag(LOG_TAG,"loadFirst local msg is not empty. isLoggedIn" + UserSession.isLoggedIn());
            // Stored messages may be stale, so a logged-in user also pulls newer ones; the
            // callback is then answered by the recommend request instead of here.
            if (UserSession.isLoggedIn()) {
                loadRecommend(callback, true);
            } else {
                callback.onComplete(0, false, null);
            }
        }
    }

    /**
     * 获取最新消息。结束条件：为空，或者数量小于Page Size
     * @param callback
     * @param isRefresh
     */
    public void loadRecommend(final ResultCallback callback, final boolean isRefresh) {
        // Starts from the newest updated_ts already merged, so the server only returns messages
        // changed after it.
        long latestUpdatedTs = prefs.getPreferenceLong(latestTsKey,0L);
        if (latestUpdatedTs == 0L) {
            latestUpdatedTs = localStore.getLatestUpdatedTs();
        }

        String latestMetadataId = prefs.getPreference(latestIdKey, null);
        final boolean needsGuide;
        final String targetType;
        // Logged-in users may ask for guide content; logged-out users never do and only ask for
        // RECOMMEND messages once the store holds a login message.
        if (UserSession.isLoggedIn()) {
            needsGuide = UserPreferenceManager.getInstance().needsGuide();
            targetType = null;
        } else {
            needsGuide = false;
            targetType = localStore.hasLoginMessage()?"RECOMMEND":null;
        }
        requestRecommend(latestUpdatedTs,needsGuide,targetType,isRefresh,latestMetadataId,callback,null);
    }

    /**
     * Pages forward through newer messages by calling itself; loadedItems carries the pages
     * gathered so far and is null on the first call.
     */
    private void requestRecommend(final long latestUpdatedTs, final boolean needsGuide, final String targetType, final boolean isRefresh, final String latestMetadataId, final ResultCallback callback, final List<MessageInfo> loadedItems) {
        api.getMessagesSince(latestUpdatedTs, PAGE_SIZE,
                needsGuide, targetType, latestMetadataId,isRefresh).enqueue(new vlor.net.airing.data.callback.ResultCallback() {
            @Override
            public void onData(Object data) {
                handleMessages((List<MessageInfo>)data);
            }

            @Override
            public void showMessage(int statusCode, Object data, String msg) {
                handleListError(statusCode, (List<MessageInfo>) data, msg);
            }

            public void handleMessages(List<MessageInfo> items) {
                // A full page (exactly 20 items) means more may follow, so the next request starts
                // at the updated_ts of this page's last item, with earlier pages prepended.
                // Example: pages of 20, 20 and 5 items give three requests and one merged batch of
                // 45.
                if (!ValidateUtil.isEmpty(items) && items.size() == PAGE_SIZE) {
                    if (!ValidateUtil.isEmpty(loadedItems)) {
                        items.addAll(0, loadedItems);
                    }
                    long updatedTs = items.get(items.size()-1).updated_ts;
                    requestRecommend(updatedTs, needsGuide, targetType, isRefresh, latestMetadataId, callback, items);
                } else {
                    // A short or empty final page ends the paging; earlier pages are prepended, or
                    // used on their own when this page is empty.
                    if (loadedItems != null && !ValidateUtil.isEmpty(items)) {
                        items.addAll(0, loadedItems);
                    } else if (!ValidateUtil.isEmpty(loadedItems)) {
                        items = loadedItems;
                    }
                    // The guide counts as delivered when the server has nothing more or has sent a
                    // CONTACTS message.
                    if (needsGuide && (ValidateUtil.isEmpty(items) || containsContactMessage(items))) {
                        UserPreferenceManager.getInstance().setGuideLoaded(true);
                    }
                    // 合并消息
                    int changed = mergeIncoming(items);
                    // 未读消息数量清零
                    PrefsUtil.putInt("unread_msg",0);
                    // A logged-out user never has more to load, whatever earlier paging set.
                    hasMore = hasMore && UserSession.isLoggedIn();
                    // With a callback the caller refreshes itself, so the listener is only told
                    // when there is no callback and at least one item was added; its flag is then
                    // -1, neither NOTIFY constant.
                    if (callback != null) {
                        callback.onComplete(0, hasMore, ValidateUtil.isEmpty(items)?getMessage():null);
                    } else if(changed > 0){
                        notifyChanged(-1, changed);
                    }
                }
            }

            // Errors are only handled when a caller is waiting; a 401 drops the token and the
            // list, and any other status still merges whatever partial data and earlier pages are
            // available.
            public void handleListError(int statusCode, List<MessageInfo> data, String msg) {
                if (callback != null) {
                    if (statusCode == 401) {
                        UserSession.setToken(null);
                        messages.clear();
                    } else {
                        if (loadedItems != null && !ValidateUtil.isEmpty(data)) {
                            data.addAll(0, loadedItems);
                        } else if (!ValidateUtil.isEmpty(loadedItems)) {
                            data = loadedItems;
                        }
                    }
                    mergeIncoming(data);
                    hasMore = hasMore && UserSession.isLoggedIn();
                    callback.onComplete(statusCode, hasMore, msg);
                }
            }
        });
    }

    /**
     * 加载更早的消息。本地没有时从服务器加载
     * @param callback
     */
    public void loadMore(ResultCallback callback) {
        // Long.MAX_VALUE again means "no bound", used when the list is empty.
        long earlierThan = Long.MAX_VALUE;
        if (!isMessageListEmpty(messages)) {
            // The tail is the oldest entry, so its created_ts is where the next older page starts.
            earlierThan = messages.get(messages.size() - 1)
                    .created_ts;
        }

        // The store is paged before the server; only when it runs dry does the request go remote,
        // continuing from the same bound.
        ArrayList<MessageInfo> items = localStore.getMessagesBefore(earlierThan, PAGE_SIZE);
        if (isMessageListEmpty(items)) {
            // 本地数据加载结束，从服务器加载
            requestOlder(earlierThan, callback, false);
        } else {
            // Local pages are appended without telling the listener; the caller reacts to the
            // callback.
            messages.addAll(items);
            hasMore = !isMessageListEmpty(items);
            callback.onComplete(0, hasMore, null);
        }
    }

    /**
     * if earlierThan is Long.MAX_VALUE, request first page.
     * @param earlierThan
     * @param callback
     */
    private void requestOlder(long earlierThan, ResultCallback callback, boolean firstLoad) {
        // Fetches one page older than earlierThan; firstLoad is true only when loadFirst found an
        // empty store.
        api.getMessagesEarlierThan(earlierThan, PAGE_SIZE).enqueue(new vlor.net.airing.data.callback.ResultCallback() {
            @Override
            public void onData(Object data) {
                List<MessageInfo> items = (List<MessageInfo>) data;
                handleMessages(items);
            }

            @Override
            public void showMessage(int statusCode, Object data, String msg) {
                handleListError(statusCode,(List<MessageInfo>)data,msg);
            }

            public void handleMessages(List<MessageInfo> items) {
                if (!ValidateUtil.isEmpty(items)) {
                    // The order is reversed before the page is appended to the tail and written to
                    // the store.
                    Collections.reverse(items);
                    messages.addAll(items);
                    localStore.replaceMessages(items);
                }
                // Only on the very first load of a logged-out user; the EXPLAIN message goes 1 ms
                // above the first item of the reversed page, or above the current time when the
                // page is empty.
                if (!GuideManager.isLoggedIn() && firstLoad) {
                    // 未登录且首次加载时，显示explain消息
                    long last_ts = DateUtils.getDate().getTime();
                    if (!ValidateUtil.isEmpty(items)) {
                        last_ts = items.get(0).created_ts;
                    }
                    addExplainMessage(last_ts);
                }
                hasMore = !ValidateUtil.isEmpty(items) && UserSession.isLoggedIn();
                // An empty page ends paging and is reported with NONE_ADD_MORE as msg; logged-out
                // users never get more pages.
                callback.onComplete(0, hasMore, ValidateUtil.isEmpty(items) ? NONE_ADD_MORE : null);
            }

            // Unlike requestRecommend, this always calls back, and any data returned with the
            // error is still reversed, appended and stored.
            public void handleListError(int statusCode, List<MessageInfo> data, String msg) {
                if (statusCode == 401) {
                    UserSession.setToken(null);
                    messages.clear();
                }
                if (!ValidateUtil.isEmpty(data)) {
                    Collections.reverse(data);
                    messages.addAll(data);
                    localStore.replaceMessages(data);
                }
                hasMore = hasMore && UserSession.isLoggedIn();
                callback.onComplete(statusCode, hasMore, msg);
            }
        });
    }

    /**
     * Merge messages from the server into the message list.
     * @param newItems
     * @return newly added item count
     */
    private int mergeIncoming(List<MessageInfo> newItems) {
        // remove the split item
        for (int i = 0; i < messages.size(); i++) {
            if ("SPLIT".equals(messages.get(i).subtype)) {
                messages.remove(i);
                break;
            }
        }
        int addedNum = 0;
        if (!ValidateUtil.isEmpty(newItems)) {
            // reverse server items so that older messages added first
            Collections.reverse(newItems);

            // the split message is added before the first new non-contacts message
            boolean needsSplit = true;
            // 机器人回复 减少一条wait消息
            boolean hasRobotMsg = false;

            // When a robot reply is among the new items and a WAIT placeholder is showing, that
            // placeholder is removed before merging.
            if (waitingForRobot) {
                for (MessageInfo info : newItems) {
                    if (messages.indexOf(info) <= 0 && !isDeletedForMe(info)
                            && info.from_user != null
                            && "ROBOT".equals(info.from_user.type)) {
                        // the robot has replied
                        hasRobotMsg = true;
                        break;
                    }
                }
                if (hasRobotMsg && waitingForRobot) {
                    for (int i = 0; i < messages.size(); i++) {
                        if ("WAIT".equals(messages.get(i).subtype)) {
                            messages.remove(i);
                            waitingForRobot = false;
                            break;
                        }
                    }
                }
            }

            long latestTs = 0;
            String latestMetadataId = null;

            // After the reverse above, walking from the end visits the items in the order the
            // server sent them; the first RECOMMEND item met gives the metadata_id and the largest
            // updated_ts is kept.
            for (int i = newItems.size() - 1; i >= 0; i--) {
                MessageInfo serverInfo = newItems.get(i);
                if (serverInfo.updated_ts > latestTs) {
                    latestTs = serverInfo.updated_ts;
                }
                if (TextUtils.isEmpty(latestMetadataId) && "RECOMMEND".equals(serverInfo.type)) {
                    latestMetadataId = serverInfo.metadata_id;
                }

                // Matching uses indexOf and so MessageInfo.equals; a known message is replaced by
                // the server copy, or removed when the current user has deleted it.
                int localIndex = messages.indexOf(serverInfo);
                if (localIndex != -1) { // in local cache
                    if (isDeletedForMe(serverInfo)) {
                        messages.remove(localIndex);
                    } else {
                        messages.set(localIndex, serverInfo);
                    }
                } else if (!isDeletedForMe(serverInfo) ){
                    // not in local, insert it before msg.created_ts
                    if (!isMessageListEmpty(messages)) {
                        // 按照created_ts排序 插入消息
                        for (int j = 0; j < messages.size(); j++) {
                            MessageInfo localItem = messages.get(j);
                            if (serverInfo.created_ts > localItem.created_ts) {
                                addedNum++;
                                if (needsSplit && !"CONTACTS".equals(serverInfo.subtype)) {
                                    MessageInfo splitMessage = LocalMessageFactory.createSplitMessage(serverInfo.created_ts);
                                    messages.add(j, splitMessage);
                                    needsSplit = false;
                                }
                                messages.add(j, serverInfo);
                                break;
                            }
                        }
                    } else {
                        addedNum++;
                        messages.add(serverInfo);
                    }
                }
            }
            // save latest updated_ts
            prefs.putPreferenceValue(latestTsKey,latestTs);
            if (!ValidateUtil.isBlank(latestMetadataId)) {
                AnalyticsUtils.recordEvent(AppConstants2.EVENT_RECOMMEND_UPDATED);
                prefs.putPreference(latestIdKey,latestMetadataId);
            }
            // Save remote messages to local db
            saveMessages(newItems);

            // Notify subscribers of the newly added messages
            if (!needsSplit) {
                EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_INSERT_MSG, addedNum));
            }
        }
        return addedNum;
    }

    /**
     * Cancelling first restarts the 20-second (2 * 10 * 1000 ms) wait instead of queueing a second
     * timeout.
     */
    private void scheduleWaitTimeout() {
        handler.removeCallbacks(waitTimeoutTask);
        handler.postDelayed(waitTimeoutTask, 2 * 10 * 1000);
    }

    /**
     * Only server messages created after the oldest stored message are written, so the store stays
     * one contiguous range that loadMore can page through; deleted ones are removed from it
     * instead.
     */
    private void saveMessages(List<MessageInfo> items) {
        if (!ValidateUtil.isEmpty(items)) {
            // Skip LOCAL, RECOMMEND and CONTACTS messages
            long earlistCreatedTs = localStore.getEarliestCreatedTs();
            ArrayList<MessageInfo> addList = new ArrayList<>();
            ArrayList<MessageInfo> deleteList = new ArrayList<>();
            for (MessageInfo info : items) {
                if (!"LOCAL".equals(info.type) && !"RECOMMEND".equals(info.type)
                        && !"CONTACTS".equals(info.subtype) && info.created_ts > earlistCreatedTs) {
                    // if message info is deleted
                    if (isDeletedForMe(info)) {
                        deleteList.add(info);
                    } else {
                        addList.add(info);
                    }
                }
            }
            localStore.upsertMessages(addList);
            localStore.deleteMessageList(deleteList);
        }
    }

    private boolean isMessageListEmpty(ArrayList<MessageInfo> items) {
        return ValidateUtil.isEmpty(items);
    }

    /**
     * Delegates entirely to the store; the in-memory list is left as it is.
     */
    public void clearLocalMessages() {
        localStore.claimLocalMessages();
    }


    /**
     * Reads from the store only, so a LOCAL message that was never stored (such as MISS) is not
     * found.
     */
    public MessageInfo findMessage(String messageId) {
        return localStore.getMessageById(messageId);
    }
    /**
     * Check if the message is deleted for current user
     * @param message
     * @return
     */
    public static boolean isDeletedForMe(MessageInfo message) {
        UserInfo userInfo = null;
        UserPreferenceManager pref = UserPreferenceManager.getInstance();
        // consider received message info
        if (message.from_user != null && pref.isCurrentUser(message.from_user.mobile)) {
            userInfo = message.from_user;
        } else if (!ValidateUtil.isEmpty(message.to_users)) {
            for (UserInfo user : message.to_users) {
                if (pref.isCurrentUser(user.mobile)) {
                    userInfo = user;
                    break;
                }
            }
        }
        return userInfo != null && userInfo.message_ext != null &&
                "DELETED".equals(userInfo.message_ext.status);
    }

    private boolean containsContactMessage(List<MessageInfo> data) {
        if (!ValidateUtil.isEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                if ("CONTACTS".equals(data.get(i).subtype)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the live list itself, so callers see later changes and any change they make reaches
     * this class too.
     */
    public ArrayList<MessageInfo> getMessages() {
        return messages;
    }

    public ArrayList<MessageInfo> getMessagesWith(UserInfo userInfo) {
        ArrayList<MessageInfo> res = new ArrayList<>();
        for (MessageInfo message : messages) {
            // && binds tighter than ||: a message matches when it is from the user, or when it is
            // to the user and was sent by the current user.
            if (isFromUser(message, userInfo) ||
                    isToUser(message, userInfo) && isFromUser(message,UserSession.getUserInfo())) {
                res.add(message);
            }
        }

        return res;
    }

    /**
     * Load first page in chat
     * @param userInfo
     * @param lastTs When only loading older messages, lastTs is the created_ts of the oldest message in the message list
     * @param callback
     */
    public void loadChatWith(final UserInfo userInfo, long lastTs, final ListCallback callback) {
        // Chat history is looked up in the store by mobile and on the server by _id, so both must
        // be set on userInfo; otherwise the callback gets status -1 and a null list.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile)) {
            ArrayList<MessageInfo> localItems = localStore.searchMessages(userInfo.mobile, lastTs, PAGE_SIZE);
            if (ValidateUtil.isEmpty(localItems)) {
                requestChatPage(userInfo._id, lastTs, callback);
            } else {
                // A local page is reported as HTTP 200 even though no request was made; hasMore is
                // true whenever the store returned anything.
                hasMore = !ValidateUtil.isEmpty(localItems);
                callback.onMessages(HttpURLConnection.HTTP_OK,
                        localItems,
                        !ValidateUtil.isEmpty(localItems),
                        null);
            }
        } else {
            callback.onMessages(-1, null, false, null);
        }

    }

    /**
     * One server page of the chat older than lastTs, reversed before it is handed to the callback;
     * nothing is stored or merged into the main list.
     */
    private void requestChatPage(String userId, long lastTs, final ListCallback callback) {
        api.getHistoryMessages(userId,
                lastTs,
                PAGE_SIZE).enqueue(new vlor.net.airing.data.callback.ResultCallback() {
            @Override
            public void onData(Object data) {
                handleMessages((List<MessageInfo>)data);
            }

            @Override
            public void showMessage(int statusCode, Object data, String msg) {
                handleListError(statusCode,(List<MessageInfo>)data,msg);
            }

            public void handleMessages(List<MessageInfo> items) {
                if (!ValidateUtil.isEmpty(items)) {
                    Collections.reverse(items);
                }

                hasMore = !ValidateUtil.isEmpty(items) && UserSession.isLoggedIn();

                callback.onMessages(HttpURLConnection.HTTP_OK, items,
                        hasMore,
                        null);
            }

            // Errors pass the status and any data through with the shared hasMore as it stands,
            // without changing it.
            public void handleListError(int statusCode, List<MessageInfo> data, String msg) {
                callback.onMessages(statusCode, data, hasMore, null);
            }
        });
    }

    /**
     * 删除与该用户早于指定时间的会话
     * @param userInfo
     * @param createdTs
     */
    public void loadOlderWith(final UserInfo userInfo, final long createdTs,
                              final ChangeListener listener) {
        api.deleteChatBefore(userInfo._id, createdTs).enqueue(new vlor.net.airing.data.callback.ResultCallback() {
            @Override
            public void onData(Object data) {
                handleMessages((List<MessageInfo>)data);
            }

            @Override
            public void showMessage(int statusCode, Object data, String msg) {
                handleListError(statusCode,(List<MessageInfo>)data,msg);
            }

            public void handleMessages(List<MessageInfo> items) {
                for (int i = 0; i < messages.size(); i++) {
                    MessageInfo message = messages.get(i);
                    // The created_ts bound applies both to messages from the user and to messages
                    // the current user sent to them. i-- re-checks the element that shifted into
                    // the freed slot.
                    if (message.created_ts <= createdTs && (isFromUser(message, userInfo) ||
                            isToUser(message, userInfo) && isFromUser(message, UserSession.getUserInfo()))) {
                        // remove message
                        messages.remove(i);
                        i--;
                    }
                }
                // The store is cleared by mobile and the same bound, matching the in-memory filter
                // above.
                localStore.deleteMessages(userInfo.mobile, createdTs);
                notifyChanged(NOTIFY_MESSAGE_REFRESH,0);
                listener.onChanged(true, null);
            }

            // Reports the failure with the server message after the base class handling.
            public void handleListError(int statusCode, List<MessageInfo> items, String msg) {
                super.showMessage(statusCode, items, msg);
                listener.onChanged(false, msg);
            }
        });
    }

    /**
     * 本地插入消息。用于生成本地消息
     * @param message
     */
    public void addMessage(MessageInfo message) {
        message._id = UUID.randomUUID().toString();
        if (message.created_ts <= 0) {
            message.created_ts = DateUtils.getDate().getTime();
        }
        // Index 0 is the newest slot, so the message shows at the top even if its created_ts is
        // older than others.
        messages.add(0, message);
        localStore.insertMessage(message);
        notifyChanged(NOTIFY_MESSAGE_ADDED,0);
    }


    /**
     * 延时插入消息
     * @param message
     * @param delayTime
     */
    public void addMessageDelayed(final MessageInfo message, int delayTime) {
        // Runs addMessage on the main looper after delayTime ms; the object is captured, so
        // changes made to it before then are what gets inserted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addMessage(message);
            }
        }, delayTime);
    }

    /**
     * 添加消息；发给机器人的消息会显示等待消息
     * @param robotMessage
     */
    public void addMessageWithRobot(MessageInfo robotMessage) {
        // remove the split item
        for (int i = 0; i < messages.size(); i++) {
            if ("SPLIT".equals(messages.get(i).subtype)) {
                messages.remove(i);
                break;
            }
        }
        messages.add(0, robotMessage);
        localStore.insertMessage(robotMessage);

        // Only a message to exactly one recipient whose type is ROBOT waits for a reply.
        boolean concernedWithRobotStatus = robotMessage.to_users != null
                && robotMessage.to_users.size() == 1
                && "ROBOT".equals(robotMessage.to_users.get(0).type);
        // An old WAIT placeholder is removed first so at most one is in the list.
        if (concernedWithRobotStatus && waitingForRobot) {
            for (int i = 0; i < messages.size(); i++) {
                MessageInfo wait = messages.get(i);
                if ("WAIT".equals(wait.subtype)) {
                    messages.remove(i);
                    waitingForRobot = false;
                    break;
                }
            }
        }

        // The new WAIT placeholder sits above the user's message and the 20-second timeout
        // restarts from now.
        if (concernedWithRobotStatus) {
            messages.add(0, LocalMessageFactory.createWaitMessage(robotMessage.created_ts));
            waitingForRobot = true;
            scheduleWaitTimeout();
        }

        notifyChanged(NOTIFY_MESSAGE_ADDED,0);
    }

    /**
     * 插入固定的menu消息.
     * @param created_ts
     */
    public void addMenuMessage(long created_ts) {
        MessageInfo menu = new MessageInfo();
        menu._id = UUID.randomUUID().toString();
        menu.created_ts = created_ts + 1L; // little more than current msg.created_ts
        menu.type = "LOCAL";
        menu.subtype = "MENU";
        menu.from_user = ContactsManager.getRobotUser();
        messages.add(0, menu);
        localStore.insertMessage(menu);
    }

    /**
     * Adds one MISS message per call, held in the list only and never stored, with text such as
     * "您有 3 个提醒无法响铃。" for three missed items; a MISS_TIP goes above it until markMissMsgTipShown
     * has been called.
     */
    public void addMissedArrangeTip(ArrayList<ArrangeInfo> missed) {
        if (!ValidateUtil.isEmpty(missed)) {
            MessageInfo miss = new MessageInfo();
            miss._id = UUID.randomUUID().toString();
            miss.type = "LOCAL";
            miss.subtype = "MISS"; //当有提醒未响铃时显示
            miss.created_ts = DateUtils.getDate().getTime();
            miss.from_user = ContactsManager.getRobotUser();
            miss.text = "您有 " + missed.size() + " 个提醒无法响铃。";
            miss.miss_arrange = missed;
            messages.add(0, miss);
            if (!isMissMsgTipShown()) {
                MessageInfo miss_tip = new MessageInfo();
                miss_tip._id = UUID.randomUUID().toString();
                miss_tip.type = "LOCAL";
                miss_tip.subtype = "MISS_TIP"; //未响铃提示，仅在未显示过时添加
                miss_tip.created_ts = DateUtils.getDate().getTime();
                miss_tip.from_user = ContactsManager.getRobotUser();
                messages.add(0, miss_tip);
            }
            notifyChanged(NOTIFY_MESSAGE_ADDED,0);
        }
    }

    /**
     * The flag is set before the tip is posted, so the tip is queued at most once per install of
     * the preference, even if the delayed insert never runs.
     */
    public void showMissFirstTip() {
        boolean miss_first_tip = PrefsUtil.getBoolean("miss_first_tip", false);
        if (!miss_first_tip) {
            PrefsUtil.putBoolean("miss_first_tip", true);
            MessageInfo miss_tip = new MessageInfo();
            miss_tip._id = UUID.randomUUID().toString();
            miss_tip.type = "LOCAL";
            miss_tip.subtype = "MISS_TIP";
            miss_tip.created_ts = DateUtils.getDate().getTime();
            miss_tip.from_user = ContactsManager.getRobotUser();
            miss_tip.allow_arrange = true;
            addMessageDelayed(miss_tip, 1000);
        }
    }
    /**
     * Same once-only pattern as showMissFirstTip, with a 2-second delay and created_ts 1 ms ahead
     * of now.
     */
    public void showExplainFirstTip() {
        boolean done = PrefsUtil.getBoolean("explain_first", false);
        if (!done) {
            PrefsUtil.putBoolean("explain_first", true);
            MessageInfo explain_tip = new MessageInfo();
            explain_tip._id = UUID.randomUUID().toString();
            explain_tip.type = "LOCAL";
            explain_tip.subtype = "EXPLAIN"; //解释类型消息类型
            explain_tip.created_ts = DateUtils.getDate().getTime() + 1L;
            explain_tip.from_user = ContactsManager.getRobotUser();
            addMessageDelayed(explain_tip, 2000);
        }
    }

    /**
     * Stored and placed at the top 1 ms after ts, without telling the listener; requestOlder
     * answers its callback right after.
     */
    public void addExplainMessage(long ts) {
        MessageInfo learn = new MessageInfo();
        learn._id = UUID.randomUUID().toString();
        learn.created_ts = ts + 1L;
        learn.type = "LOCAL";
        learn.subtype = "EXPLAIN"; //解释类型消息类型
        learn.from_user = ContactsManager.getRobotUser();
        messages.add(0, learn);
        localStore.insertMessage(learn);
    }
    /**
     * Only this method sets the flag; isMissMsgTipShown just reads it.
     */
    public void markMissMsgTipShown() {
        PrefsUtil.putBoolean("miss_msg_tip", true);
    }

    public boolean isMissMsgTipShown() {
        return PrefsUtil.getBoolean("miss_msg_tip", false);
    }

    /**
     * Each conflict gets its own tip pointing at the arrange by reference_id; all are posted with
     * the same 1-second delay and run in posting order, so the last conflict ends up at index 0.
     */
    public void addConflictTips(ArrayList<ArrangeInfo> conflicts) {
        if (!ValidateUtil.isEmpty(conflicts)) {
            for (ArrangeInfo arrange : conflicts) {
                MessageInfo tip = new MessageInfo();
                tip._id = UUID.randomUUID().toString();
                tip.type = "LOCAL";
                tip.subtype = "CONFLICT_TIP"; //每个冲突的提醒各插入一条消息
                tip.created_ts = DateUtils.getDate().getTime();
                tip.from_user = ContactsManager.getRobotUser();
                tip.reference_id = arrange._id;
                tip.reminded_at = arrange.reminded_at;
                addMessageDelayed(tip, 1000);
            }
        }
    }

    /**
     * 更新消息列表。保存消息到本地数据库。
     * @param message
     */
    public void updateMessage(MessageInfo message) {
        replaceMessage(message, true);
    }

    /**
     * The list entry is replaced only when an equal message is present, but the store is always
     * written, so a message not in the list is still saved.
     */
    public void replaceMessage(MessageInfo message, boolean shouldNotify) {
        int index = messages.indexOf(message);
        if (index != -1) {
            messages.set(index, message);
        }
        // update db
        localStore.saveMessage(message);

        if (shouldNotify) {
            notifyChanged(NOTIFY_MESSAGE_REFRESH,0);
        }
    }

    /**
     * Removes by position without telling the listener; an index outside the list makes
     * ArrayList.remove throw.
     */
    public void removeMessageAt(int index) {
        MessageInfo deletedItem = messages.remove(index);
        if (deletedItem != null) {
            localStore.deleteMessageById(deletedItem._id);
        }
    }
    /**
     * Remove a message from message list and localStore
     * @param message
     */
    public void removeMessage(MessageInfo message) {
        if (message != null) {
            messages.remove(message);
            localStore.deleteMessageById(message._id);
            notifyChanged(NOTIFY_MESSAGE_REFRESH,0);
        }
    }

    /**
     * Removes from the store only; the in-memory list keeps the message, and the listener is still
     * told to refresh.
     */
    public void deleteMessage(MessageInfo message) {
        if (message != null) {
            localStore.deleteMessageById(message._id);
            notifyChanged(NOTIFY_MESSAGE_REFRESH,0);
        }
    }

    /**
     * Check if a message is from some user
     * @param message a message
     * @param user a user instance; can be null
     * @return true if the message is from the user
     */
    public static boolean isFromUser(MessageInfo message, UserInfo user) {
        // A null user never matches; otherwise the sender is compared by mobile.
        return (user == null) ? false : isFromMobile(message, user.mobile);
    }

    public static boolean isFromMobile(MessageInfo message, String mobile) {
        if (message == null || message.from_user == null || mobile == null) {
            return false;
        } else {
            return mobile.equals(message.from_user.mobile);
        }
    }

    public static boolean isToUser(MessageInfo message, UserInfo user) {
        return (user == null) ? false : isToMobile(message, user.mobile);
    }

    /**
     * Matches when any non-null recipient has the given mobile; a null message, recipient list or
     * mobile gives false.
     */
    public static boolean isToMobile(MessageInfo message, String mobile) {
        if (message != null && message.to_users != null  && mobile != null) {
            for (UserInfo toUser : message.to_users) {
                if (toUser != null && mobile.equals(toUser.mobile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A SPLIT placeholder is dropped only when it is at index 0, where it would separate nothing,
     * before the single listener, if any, is called.
     */
    private void notifyChanged(int messageFlag, int newlyAdded) {
        if (!isMessageListEmpty(messages) && "SPLIT".equals(messages.get(0).subtype)) {
            messages.remove(0);
        }
        if (changeListener != null) {
            changeListener.onChanged(messageFlag, newlyAdded);
        }
    }

    /**
     * Sent as msg by requestOlder when the server returned no older messages.
     */
    private static final String NONE_ADD_MORE = "NONE";
    public static final int NOTIFY_MESSAGE_REFRESH = 1;
    public static final int NOTIFY_MESSAGE_ADDED = 0;
    /**
     * 当本地消息发生变化后，通知监听者刷新消息。
     */
    private OnChangeListener changeListener;
    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    public interface OnChangeListener {
        /**
         * 消息变化后进行通知
         * @param messageFlag
         *   {@link #NOTIFY_MESSAGE_ADDED} 添加了一条新消息
         *   {@link #NOTIFY_MESSAGE_REFRESH} 刷新消息
         * @param newlyAdded
         *   在刷新消息以后，新添加的消息总数
         */
        void onChanged(int messageFlag, int newlyAdded);
    }

    public interface ResultCallback {
        void onComplete(int statusCode, boolean hasMore, String msg);
    }

    public interface ListCallback {
        void onMessages(int statusCode, List<MessageInfo> items, boolean hasMore, String msg);
    }
}
