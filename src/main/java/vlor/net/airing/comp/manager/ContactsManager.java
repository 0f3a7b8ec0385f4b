/*
 * Keeps an in-memory index from mobile numbers to contact names, backed by a local contacts table
 * and a contact-group table, and uses it to choose display names. One instance is created lazily
 * through getInstance, and its constructor builds the index from the stored contacts. Once
 * contacts permission is granted, attachView starts a background thread. That thread compares the
 * phone's address book with the stored table, saves the result and rebuilds the index. It then
 * asks the server which stored mobiles are registered and notifies listeners on the main thread.
 * The other methods turn stored rows into UserInfo lists, search contacts, and save, list and name
 * contact groups.
 */
package vlor.net.airing.comp.manager;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import retrofit2.Response;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.dao.ContactGroupDao;
import vlor.net.airing.data.dao.ContactsDao;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.view.base.contract.BaseContract;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.utils.PhoneUtils;

public class ContactsManager {

    private final static String LOG_TAG = ContactsManager.class.getSimpleName();

    /**
     * Created by the first getInstance call. Both overloads share it, so a context passed after
     * creation is ignored.
     */
    private static ContactsManager sInstance;

    /**
     * Volatile, and replaced as a whole by loadContactNames. A lookup on any thread therefore sees
     * either the old complete index or the new one, never a half-built map.
     */
    private static volatile LongSparseArray<String> contactNames;

    private Context mContext;

    private ContactsDao contactsDb;
    private ContactGroupDao groupDb;

    /**
     * Bound to the main looper, so listener callbacks posted from worker threads run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked creation using the application's context. The Context overload below does the
     * same with a context from the caller.
     */
    public static ContactsManager getInstance() {
        if (sInstance == null) {
            synchronized (ContactsManager.class) {
                if (sInstance == null) {
                    sInstance = new ContactsManager(AIRingApp.getContext());
                }
            }
        }
        return sInstance;
    }

    public static ContactsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ContactsManager.class) {
                if (sInstance == null) {
                    sInstance = new ContactsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps only the application context. It reads all stored contacts synchronously to build the
     * name index before the instance is returned.
     */
    private ContactsManager(Context context) {
        this.mContext = context.getApplicationContext();

        this.contactsDb = new ContactsDao(mContext);
        this.groupDb = new ContactGroupDao(mContext);

        loadContactNames();
    }

    private void loadContactNames() {
        // Every mobile maps to its names joined with '\0', which resolveDisplayName splits again.
        // For example, two contacts named A and B on 13800000000 give "A\0B". A leading "+86"
        // is dropped, so "+8613800000000" is keyed as 13800000000.
        LongSparseArray<String> newNames = new LongSparseArray<>();
        ArrayList<ContactsInfo> contacts = contactsDb.getAllContacts();
        for (ContactsInfo contact : contacts) {
            long mobile = Long.parseLong(contact.mobile.replaceFirst("^\\+86", ""));
            String name = newNames.get(mobile);
            if (name == null) {
                newNames.put(mobile, contact.name);
            } else {
                newNames.put(mobile, name + '\0' + contact.name);
            }
        }
        // The map is published only after it is fully built.
        contactNames = newNames;
    }

    /**
     * Marks the result as a contact and copies the stored id and registered state onto it.
     */
    private UserInfo toUserInfo(ContactsInfo contact) {
        UserInfo userInfo = new UserInfo(contact.name, contact.mobile);
        userInfo._is_contact = true;
        userInfo._contacts_id = contact.id;
        userInfo._is_register = contact.isRegster;
        return userInfo;
    }

    /**
     * Applies the same conversion as toUserInfo to each row. A null or empty input gives an empty
     * list, not null.
     */
    private ArrayList<UserInfo> toUserInfos(ArrayList<ContactsInfo> contacts) {
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        if (!ValidateUtil.isEmpty(contacts)) {
            for (ContactsInfo contact : contacts) {
                UserInfo userInfo = new UserInfo(contact.name, contact.mobile);
                userInfo._is_contact = true;
                userInfo._contacts_id = contact.id;
                userInfo._is_register = contact.isRegster;
                userInfos.add(userInfo);
            }
        }

        return userInfos;
    }

    /**
     * Only the stored contact id is copied, and that is all increaseUsersUseCount hands on to the
     * DAO.
     */
    private ContactsInfo toContactsInfo(UserInfo userInfo) {
        ContactsInfo contactInfo = new ContactsInfo();
        contactInfo.id = userInfo._contacts_id;
        return contactInfo;
    }

    public ArrayList<UserInfo> getUserInfosByLimit(int limit) {
        ArrayList<ContactsInfo> contacts = getContactsByLimit(limit);
        return toUserInfos(contacts);
    }

    public ArrayList<UserInfo> getAllUserInfos() {
        ArrayList<ContactsInfo> contacts = getAllContacts();
        return toUserInfos(contacts);
    }

    public ArrayList<UserInfo> getUserInfosWithMe(int limit) {
        return getUserInfos(limit, true);
    }

    /**
     * With addMyUser set, the current user and then the robot user are each inserted at index 0.
     * The list then starts with the robot, then the user, then the rows from getTopUsedContacts.
     */
    public ArrayList<UserInfo> getUserInfos(int limit, boolean addMyUser) {
        ArrayList<ContactsInfo> contacts = getContacts(limit);
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        for (ContactsInfo contact : contacts) {
            userInfos.add(toUserInfo(contact));
        }
        if (addMyUser) {
            // buildMyUser(false) uses the built-in self label rather than the account's own name.
            userInfos.add(0, buildMyUser(false));
            userInfos.add(0, getRobotUser());
        }
        return userInfos;
    }

    /**
     * 获取一定数量的联系人
     */
    public ArrayList<ContactsInfo> getContactsByLimit(int limit) {
        return contactsDb.getContactsByLimit(limit);
    }

    /**
     * 获取所有联系人
     */
    public ArrayList<ContactsInfo> getAllContacts() {
        return contactsDb.getAllContacts();
    }

    /**
     * 获取一定数量的联系人
     */
    public ArrayList<ContactsInfo> getContacts(int count) {
        return contactsDb.getTopUsedContacts(count);
    }

    /**
     * 获取本地联系人
     */
    public LinkedHashSet<ContactsInfo> getContactsSet() {
        return contactsDb.getRegisteredContacts();
    }

    /**
     * Nothing is written for a null or empty list.
     */
    public void increaseUsersUseCount(ArrayList<UserInfo> users) {
        if (!ValidateUtil.isEmpty(users)) {
            ArrayList<ContactsInfo> contacts = new ArrayList<>();
            for (UserInfo userInfo : users) {
                contacts.add(toContactsInfo(userInfo));
            }
            increaseContactsUseCount(contacts);
        }
    }

    public void increaseContactsUseCount(ArrayList<ContactsInfo> contacts) {
        if (!ValidateUtil.isEmpty(contacts)) {
            contactsDb.increaseUseCount(contacts);
        }
    }

    /**
     * 搜索联系人
     */
    public ArrayList<UserInfo> searchUsers(String keyWords, boolean containsMe, int limit) {
        ArrayList<UserInfo> userInfos = new ArrayList<>();

        ArrayList<ContactsInfo> contacts = searchContacts(keyWords, containsMe, limit);
        for (ContactsInfo contact : contacts) {
            userInfos.add(toUserInfo(contact));
        }

        if (containsMe) {
            if (getMyUser().name.contains(keyWords) || getMyUser().mobile.contains(keyWords)) {
                userInfos.add(0, buildMyUser(false));
            }
        }

        if (containsMe) {
            if (getRobotUser().name.contains(keyWords) || getRobotUser().mobile.contains(keyWords)) {
                userInfos.add(0, getRobotUser());
            }
        }

        return userInfos;
    }

    /**
     * 搜索联系人
     */
    public ArrayList<ContactsInfo> searchContacts(String keyWords, boolean containsTop, int limit) {
        return contactsDb.searchContacts(keyWords, containsTop, limit);
    }

    /**
     * The fixed number here is the one resolveDisplayName checks to return the robot's name. A new
     * object is built on every call.
     */
    public static UserInfo getRobotUser() {
        UserInfo robotInfo = new UserInfo(ResourceUtil.getString(R.string.ai_ring_name), "10000000000");
        robotInfo.type = "ROBOT";
        robotInfo._is_contact = true;
        return robotInfo;
    }

    /**
     * 显示本人信息
     */
    public static UserInfo getMyUser() {
        return buildMyUser(true);
    }

    /**
     * 构建本人User
     */
    public static UserInfo buildMyUser(boolean useCustomName) {
        UserInfo userInfo = new UserInfo(getMyName(useCustomName), UserSession.getMobile());
        userInfo._is_contact = true;
        return userInfo;
    }

    public static String getMyName() {
        return getMyName(true);
    }

    public static String getMyName(boolean useCustomName) {
        if (useCustomName && UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().name)) {
            return UserSession.getUserInfo().name;
        }
        return ResourceUtil.getString(R.string.text_myself_name);
    }

    /**
     * 判断本地通讯录中是否包含该联系人
     */
    public static boolean contains(String mobile) {
        boolean contain = false;
        if (mobile != null && PhoneUtils.isValidPhone(mobile)) {
            if (mobile.equals(UserSession.getMobile())) {
                contain = true;
            } else if (getContactNames().get(Long.parseLong(mobile)) != null) {
                contain = true;
            }
        }
        return contain;
    }

    public static String getDisplayName(String mobile, String defaultName) {
        return getDisplayName(mobile, defaultName, defaultName);
    }

    public static String getDisplayName(String mobile, String remoteName, String defaultName) {
        return resolveDisplayName(mobile, remoteName, defaultName, true);
    }

    public static String getDisplayName(UserInfo user, boolean useCustomName) {
        return resolveDisplayName(user.mobile, user.name, user.mobile, useCustomName);
    }

    /**
     * 获取显示名称
     * 规则：1.如果是自己，获取自定义名称； 2.如果该号码是通话录中的，获取姓名；
     * 3.如果该手机号码有多个姓名存在，且其中有与服务器返回的label相同的，则使用该label作为姓名，否则使用第一个姓名 4.使用defaultName作为姓名
     *
     * @param mobile        手机号码
     * @param remoteName    服务器返回的姓名
     * @param defaultName   默认的姓名
     * @param useCustomName 是否使用自定义的姓名
     */
    public static String resolveDisplayName(String mobile, String remoteName,
                                            String defaultName, boolean useCustomName) {
        String displayName = defaultName;
        if (mobile != null) {
            if (mobile.equals("10000000000")) {
                // AI铃铛
                displayName = ResourceUtil.getString(R.string.ai_ring_name);
            } else if (PhoneUtils.isValidPhone(mobile)) {
                if (mobile.equals(UserSession.getMobile())) {
                    displayName = getMyName(useCustomName);
                } else {
                    String nameList = getContactNames().get(Long.parseLong(mobile));
                    if (nameList != null) {
                        String[] names = nameList.split("\0");
                        // When one number has several names, the one equal to remoteName is
                        // preferred, otherwise the first stored name is used.
                        if (names.length != 1) {
                            for (String name : names) {
                                if (name != null && name.equals(remoteName)) {
                                    return remoteName;
                                }
                            }
                            displayName = names[0];
                        } else {
                            displayName = nameList;
                        }
                    }
                }
            }
        }
        return displayName;
    }

    /**
     * 获取分组列表
     */
    public ArrayList<ContsGroupInfo> getContactGroups() {
        // At most five groups are read. A group with no members is deleted from the table and the
        // list, and i steps back so the next group, which slides into slot i, is not skipped. For
        // example, with [X, empty, Y], Y moves to index 1 and is still visited.
        ArrayList<ContsGroupInfo> groups = groupDb.getGroupsByLimit(5);
        for (int i = 0; i < groups.size(); i++) {
            ContsGroupInfo groupInfo = groups.get(i);
            if (ValidateUtil.isEmpty(groupInfo.userInfos)) {
                groupDb.deleteGroup(groupInfo._id);
                groups.remove(i);
                i--;
            }else{
                for (UserInfo userInfo : groupInfo.userInfos) {
                    // Member names are replaced in place by display names, without the custom self
                    // name.
                    userInfo.name = resolveDisplayName(userInfo.mobile, userInfo.name, userInfo.mobile, false);
                }
            }
        }
        return groups;
    }

    /**
     * Applies the same cleanup and renaming as getContactGroups, but over every stored group.
     */
    public ArrayList<ContsGroupInfo> getAllGroups(){
        ArrayList<ContsGroupInfo> groups = groupDb.getAllGroups();
        for (int i = 0; i < groups.size(); i++) {
            ContsGroupInfo groupInfo = groups.get(i);
            if (ValidateUtil.isEmpty(groupInfo.userInfos)) {
                groupDb.deleteGroup(groupInfo._id);
                groups.remove(i);
                i--;
            }else{
                for (UserInfo userInfo : groupInfo.userInfos) {
                    userInfo.name = resolveDisplayName(userInfo.mobile, userInfo.name, userInfo.mobile, false);
                }
            }
        }
        return groups;
    }

    /**
     * 保存分组
     */
    public ContsGroupInfo saveGroup(ContsGroupInfo groupInfo) {
        // Returns null without saving for a null group or one with no members. This check also
        // guarantees that userNames below is not empty when it is trimmed.
        if (groupInfo == null || ValidateUtil.isEmpty(groupInfo.userInfos)) {
            return null;
        }

        // Members are put in the order of the pinyin form of getFieldIndexBy, and the joined names
        // below follow that order.
        Collections.sort(groupInfo.userInfos, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                UserInfo user0 = (UserInfo) arg0;
                UserInfo user1 = (UserInfo) arg1;
                return me.yokeyword.indexablerv.PinyinUtil.getPingYin(user0.getFieldIndexBy()).
                        compareTo(me.yokeyword.indexablerv.PinyinUtil.getPingYin(user1.getFieldIndexBy()));
            }
        });

        // Display names are joined with "、", and the substring drops the trailing separator, so
        // "A、B、" becomes "A、B".
        String userNames = "";
        for (UserInfo user : groupInfo.userInfos) {
            userNames += resolveDisplayName(user.mobile, user.name, user.mobile, false) + "、";
        }
        groupInfo.userNames = userNames.substring(0, userNames.length() - 1);

        ContactGroupDao groupDao = new ContactGroupDao(mContext);
        // An empty _id marks a group that has not been stored yet, so it is added. Otherwise the
        // stored row is updated.
        if (TextUtils.isEmpty(groupInfo._id)) {
            groupDao.addGroup(groupInfo);
        } else {
            groupDao.updateGroup(groupInfo);
        }

        return groupInfo;
    }

    /**
     * 删除分组
     */
    public void deleteGroup(ContsGroupInfo groupInfo){
        ContactGroupDao groupDao = new ContactGroupDao(mContext);
        groupDao.deleteGroup(groupInfo._id);
    }

    /**
     * Appends 1, 2, ... to a fixed base name and returns the first unused one. For example, with
     * suffixes 1 and 2 taken it returns suffix 3. Each check is a DAO query.
     */
    public String generateGroupName() {
        int i = 1;
        ContactGroupDao groupDao = new ContactGroupDao(mContext);
        while (groupDao.hasGroupNamed("群发组" + i)) {
            i++;
        }
        return "群发组" + i;
    }

    public boolean isGroupNameExists(String groupName){
        ContactGroupDao groupDao = new ContactGroupDao(mContext);
        return groupDao.hasGroupNamed(groupName);
    }

    /**
     * Passes the string to queryContacts and wraps each row as a contact UserInfo.
     */
    public ArrayList<UserInfo> getUserInfosByGroupName(String userMobilesStr){
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        ArrayList<ContactsInfo> contacts = queryContacts(userMobilesStr);
        for (ContactsInfo contact : contacts) {
            userInfos.add(toUserInfo(contact));
        }
        return userInfos;
    }

    /**
     * 查询联系人
     */
    public ArrayList<ContactsInfo> queryContacts(String mobiles){
        return contactsDb.getContactsByName(mobiles);
    }

    /**
     * 获取分组
     */
    public ContsGroupInfo getGroup(String mobiles){
        return groupDb.getGroupByName(mobiles);
    }

    /**
     * Reading contacts starts only with READ_CONTACTS. Otherwise a permission dialog is shown, and
     * the scan starts only if it succeeds. Each call starts a new thread.
     */
    public void attachView(BaseContract.BaseDialogView baseView) {
        if (PermissionUtil.hasPermission(Manifest.permission.READ_CONTACTS)) {
            new ContactsInitThread().start();
        } else {
            PermissionUtils.requestPermissionWithDialog(baseView,
                    mContext.getString(R.string.permiss_prompt_title),
                    mContext.getString(R.string.permiss_prompt_contact_content),
                    Manifest.permission.READ_CONTACTS,
                    new ResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                new ContactsInitThread().start();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on ContactsInitThread, where oldContacts maps stored contact ids to versions. A phone
     * contact with an unknown id is new, and one with a different version is changed. Every
     * matched id is removed from the map, so the ids left afterwards are no longer on the phone
     * and get deleted. If anything is new or changed, the whole phone list is sorted and saved.
     * Deletions alone return true without saving again.
     */
    private boolean checkContactsChanged() {
        boolean changed = false;
        boolean needSort = false;

        SparseArray<String> oldContacts = contactsDb.getIdVersionMap();
        ArrayList<ContactsInfo> newContacts = contactsDb.readPhoneContacts();

        for (ContactsInfo contactInfo : newContacts) {
            String newVersion = oldContacts.get(contactInfo.id);
            if (newVersion == null) {
                changed = true;
                needSort = true;
                // dbAction 1 is set only on contacts whose id was not stored before.
                contactInfo.dbAction = 1;
                AppLogger.info(LOG_TAG, "nedd add contacts " + contactInfo);
            } else {
                if (!newVersion.equals(contactInfo.version)) {
                    changed = true;
                    needSort = true;
                    AppLogger.info(LOG_TAG, "nedd update contacts " + contactInfo);
                }
                oldContacts.remove(contactInfo.id);
            }
        }

        if (oldContacts.size() > 0) {
            changed = true;
            contactsDb.deleteContacts(oldContacts);
            AppLogger.info(LOG_TAG, "need delete contacts size: " + oldContacts.size());
        }

        if (needSort) {
            AppLogger.info(LOG_TAG, "need sort contacts");
            ArrayList<ContactsInfo> resultArr = me.yokeyword.indexablerv
                    .PinyinComparator.sort(newContacts, 1);
            contactsDb.saveContacts(resultArr);
        }

        return changed;
    }

    /**
     * Runs the comparison off the main thread. The name index rebuild and the server check also
     * happen on this thread, before listeners are notified through mHandler.
     */
    private class ContactsInitThread extends Thread {
        @Override
        public void run() {
            AppLogger.info(LOG_TAG, "ContactsInitThread start...");
            final boolean changed = checkContactsChanged();
            if (changed) {
                AppLogger.info(LOG_TAG, "ContactsInitThread checkContactsData changed.");
                loadContactNames();
                // Saving resets the registered marks, so the new rows are checked with the server
                // here (a sync started at the same time may have read the table before them).
                uploadContacts();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyContactsChanged();
                    }
                });
            } else {
                AppLogger.info(LOG_TAG, "ContactsInitThread checkContactsData not change.");
            }
        }
    }

    /**
     * Each call starts a separate thread that only runs uploadContacts.
     */
    public void syncContacts() {
        new ContactsSyncThread().start();
    }

    private class ContactsSyncThread extends Thread {
        @Override
        public void run() {
            AppLogger.info(LOG_TAG, "ContactsSyncThread start...");
            uploadContacts();
        }
    }

    /**
     * Makes a blocking network call, and it is called only from the two worker threads. Success
     * needs an HTTP success, a body and code 200. Auto trust is then enabled, and the mobiles the
     * server returns are marked registered. Any exception is printed and swallowed, and the table
     * is left unchanged.
     */
    private boolean uploadContacts() {
        try {
            ArrayList<String> mobiles = contactsDb.getMobiles();
            Response<Result<ArrayList<String>>> response = ServiceFactory.create(UserApi.class)
                    .checkContacts(mobiles).execute();
            if (response.isSuccessful() && response.body() != null && response.body().code == 200) {
                UserPreferenceManager.getInstance().setAutoTrustEnabled(true);
                ArrayList<String> mobileList = response.body().data;
                contactsDb.markRegistered(mobileList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fills the index lazily. With no instance, getInstance builds one, and its constructor loads
     * the names. With an instance but no index, the index is reloaded. A static lookup can
     * therefore cause a blocking database read on the calling thread.
     */
    private static LongSparseArray<String> getContactNames() {
        if (contactNames == null && sInstance == null) {
            getInstance();
        } else if (contactNames == null) {
            sInstance.loadContactNames();
        }
        return contactNames;
    }

    public interface ContactsChangeListener {
        void onContactsChanged();
    }

    /**
     * Created by the first addChangeListener call and null until then, which the remove and notify
     * methods check for.
     */
    private ArrayList<ContactsChangeListener> changeListeners;

    public void addChangeListener(ContactsChangeListener listener) {
        AppLogger.info(LOG_TAG, "addOnContactsChangeListener listener: " + listener);
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(listener);
    }

    public void removeChangeListener(ContactsChangeListener listener) {
        AppLogger.info(LOG_TAG, "removeOnContactsChangeListener listener: " + listener);
        if (!ValidateUtil.isEmpty(changeListeners)) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Runs on the main thread through mHandler, and calls listeners in the order they were added.
     */
    private void notifyContactsChanged() {
        AppLogger.info(LOG_TAG, "notifyContactsChange");
        if (!ValidateUtil.isEmpty(changeListeners)) {
            for (ContactsChangeListener listener : changeListeners) {
                listener.onContactsChanged();
            }
        }
    }

}
