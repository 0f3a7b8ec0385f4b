/*
 * Exercises the app's local SQLite stores under Robolectric: message paging, search, alarms and
 * per-user scoping; contact registration and usage ranking; groups and preferences; synced
 * festivals, placeholders and day tags; and the opening of databases left by older schema
 * versions. Each test starts logged in as ME through ArrangeDaoTest.login, and every DAO is built
 * on the test Application. Calling login again mid-test changes which rows the same DAO object
 * returns. The upgrade tests write an old-version file named "airing" before any DAO opens it, so
 * the DAO's first open has to deal with that schema.
 */
package vlor.net.airing.data;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.dao.ArrangeDao;
import vlor.net.airing.data.dao.ArrangeTagDao;
import vlor.net.airing.data.dao.ContactGroupDao;
import vlor.net.airing.data.dao.ContactsDao;
import vlor.net.airing.data.dao.FestivalDao;
import vlor.net.airing.data.dao.MessageDao;
import vlor.net.airing.data.dao.PlaceHolderDao;
import vlor.net.airing.data.dao.UserPreferencesDao;
import vlor.net.airing.utils.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vlor.net.airing.data.ArrangeDaoTest.MON;
import static vlor.net.airing.data.ArrangeDaoTest.arrange;
import static vlor.net.airing.data.ArrangeDaoTest.login;

/** The other local stores (messages, contacts, groups, preferences, festivals, placeholders, day tags), and DatabaseHelper's upgrade. */
@RunWith(AppTestRunner.class)
public class LocalStoresTest {
    /**
     * Three distinct mobile numbers used as user identities; ME is the logged-in user unless a
     * test calls login with another.
     */
    static final String ME = "13800000001", FRIEND = "13900000002", THIRD = "13700000003";
    /**
     * Base time in milliseconds: message times are small offsets from it, and day = T0 / 1000
     * turns it into the seconds the festival and tag stores use.
     */
    static final long T0 = 1709481600000L;
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh Application, and the DAOs below are built on it.
        app = RuntimeEnvironment.getApplication();
        // Logging in before every test makes the stores scope the rows they write to ME by
        // default.
        login(ME);
    }

    /**
     * Builds a message whose text equals its id and whose created and updated times are equal;
     * remindedAt is a boxed Long so that null means no alarm is set.
     */
    static MessageInfo message(String id, String from, long created, String type, String subtype, Long remindedAt) {
        MessageInfo m = new MessageInfo();
        m._id = id;
        m.from_user = new UserInfo();
        m.from_user.mobile = from;
        m.text = id;
        m.created_ts = m.updated_ts = created;
        m.type = type;
        m.subtype = subtype;
        m.reminded_at = remindedAt;
        return m;
    }

    /**
     * Projects messages to their ids so results and their order compare as plain lists.
     */
    private static List<String> ids(List<MessageInfo> list) {
        List<String> ids = new ArrayList<>();
        for (MessageInfo m : list) ids.add(m._id);
        return ids;
    }

    @Test
    public void messagesPageSearchDeleteAndAlarmPerUser() {
        MessageDao dao = new MessageDao(app);
        // m1 comes from FRIEND, m2 is from ME but mentions FRIEND in its text, and m3 comes from
        // THIRD; the search below finds both m1 and m2, so it matches the mention as well as the
        // sender.
        dao.insertMessage(message("m1", FRIEND, T0 + 1000, "MESSAGE", null, null));
        MessageInfo mine = message("m2", ME, T0 + 2000, "MESSAGE", null, null);
        mine.text = "@" + FRIEND + " hello";
        dao.insertMessage(mine);
        dao.insertMessage(message("m3", THIRD, T0 + 3000, "MESSAGE", null, null));
        // The upsert adds two LOCAL alarm messages and sends m3 again; m3 is not duplicated, since
        // the list after the delete holds it once.
        dao.upsertMessages(Arrays.asList(message("m4", ME, T0 + 4000, "LOCAL", "CLOCK", T0 + 60000),
                message("m5", ME, T0 + 5000, "LOCAL", "TIMER", T0 + 90000), message("m3", THIRD, T0 + 3000, "MESSAGE", null, null)));

        // A bound of -1 means no upper limit: the two newest rows by created time, newest first.
        assertEquals(Arrays.asList("m5", "m4"), ids(dao.getMessagesBefore(-1, 2)));
        // With m3's own created time as the bound, m3 is left out, so the bound is exclusive.
        assertEquals("the next page starts below the oldest shown", Arrays.asList("m2", "m1"), ids(dao.getMessagesBefore(T0 + 3000, 20)));
        assertEquals(T0 + 1000, dao.getEarliestCreatedTs());
        assertEquals("history with the friend", Arrays.asList("m2", "m1"), ids(dao.searchMessages(FRIEND, -1, 20)));

        // At T0+30000 both m4 (alarm at T0+60000) and m5 (alarm at T0+90000) are pending, and the
        // earliest one, m4, is returned.
        assertEquals("m4", dao.getNextAlarmMessage(T0 + 30000)._id);
        // Clearing m4's alarm time takes it out of alarm selection, which leaves m5 as the next
        // alarm.
        dao.clearAlarmTime("m4");
        assertEquals("m5", dao.getNextAlarmMessage(T0 + 30000)._id);
        // T0+90001 is past m5's alarm, so nothing is pending and the result is null.
        assertNull(dao.getNextAlarmMessage(T0 + 90001));

        // Deletes the conversation with FRIEND up to T0+2000. m1 goes, and m2 goes too: it
        // mentions FRIEND and was sent at exactly T0+2000. m3 from THIRD and the LOCAL m4 and m5
        // stay.
        dao.deleteMessages(FRIEND, T0 + 2000);
        assertEquals(Arrays.asList("m5", "m4", "m3"), ids(dao.getMessagesBefore(-1, 20)));

        // Rows belong to the user who was logged in when they were written, so FRIEND sees none of
        // ME's messages, not even by id.
        login(FRIEND);
        assertTrue(dao.getMessagesBefore(-1, 20).isEmpty());
        assertNull(dao.getMessageById("m5"));
    }

    @Test
    public void messagesStoredSignedOutAreClaimedAtLoginWithoutTheLoginPrompt() {
        // While signed out, the messages written below are stored with no owning user.
        login(null);
        MessageDao dao = new MessageDao(app);
        dao.insertMessage(message("local", ME, T0 + 1000, "LOCAL", "MSG", null));
        // A LOGIN-typed message is what hasLoginMessage reports as the sign-in prompt.
        dao.insertMessage(message("prompt", ME, T0 + 2000, "LOGIN", null, null));
        assertTrue(dao.hasLoginMessage());
        login(ME);
        // After claiming, ME sees the signed-out LOCAL message but not the LOGIN prompt, and
        // hasLoginMessage turns false.
        dao.claimLocalMessages();
        assertEquals(Arrays.asList("local"), ids(dao.getMessagesBefore(-1, 20)));
        assertFalse(dao.hasLoginMessage());
    }

    /**
     * Builds a contact whose dbAction tells saveContacts what to do with the row; here it is
     * either DB_ACTION_ADD or 0.
     */
    private static ContactsInfo contact(int id, String name, String mobile, int action) {
        ContactsInfo c = new ContactsInfo(name, mobile);
        c.id = id;
        c.dbAction = action;
        return c;
    }

    /**
     * Three contacts with ids 1 to 3; the third carries ME's own number.
     */
    private static ArrayList<ContactsInfo> contacts(int action) {
        return new ArrayList<>(Arrays.asList(contact(1, "张三", "13800000011", action),
                contact(2, "李四", "13800000012", action), contact(3, "我", ME, action)));
    }

    private static List<String> names(Iterable<ContactsInfo> list) {
        List<String> names = new ArrayList<>();
        for (ContactsInfo c : list) names.add(c.name);
        return names;
    }

    @Test
    public void contactsRegisteredRankedAndDeleted() {
        ContactsDao dao = new ContactsDao(app);
        dao.saveContacts(contacts(ContactsInfo.DB_ACTION_ADD));
        // Both numbers are marked registered, but the contact holding ME's number is left out of
        // getRegisteredContacts.
        dao.markRegistered(new ArrayList<>(Arrays.asList("13800000012", ME)));
        assertEquals("my own number is left out", Arrays.asList("李四"), names(dao.getRegisteredContacts()));
        // Saving the same ids again with action 0 clears the registered mark, so none is
        // registered until markRegistered runs again.
        dao.saveContacts(contacts(0));
        assertTrue("an edited contact is checked again", dao.getRegisteredContacts().isEmpty());

        // Only the ids count here. Id 2 is counted twice and id 1 once, so 李四 ranks above 张三, and
        // 我, with no uses, is left out of the top list.
        dao.increaseUseCount(new ArrayList<>(Arrays.asList(contact(2, "", "", 0), contact(2, "", "", 0), contact(1, "", "", 0))));
        assertEquals(Arrays.asList("李四", "张三"), names(dao.getTopUsedContacts(10)));
        // The keys are the contact ids to delete; a null value still removes contact 1.
        SparseArray<ContactsInfo> gone = new SparseArray<>();
        gone.put(1, null);
        dao.deleteContacts(gone);
        assertEquals(Arrays.asList("李四", "我"), names(dao.getAllContacts()));
    }

    @Test
    public void groupsAndPreferencesBelongToTheirUser() {
        ContactGroupDao groups = new ContactGroupDao(app);
        ContsGroupInfo family = new ContsGroupInfo("家人", "张三");
        // times is the group's use count; with a limit of 1, the group used 5 times comes before
        // the one used once.
        family.times = 1;
        groups.addGroup(family);
        ContsGroupInfo work = new ContsGroupInfo("同事", "王五");
        work.times = 5;
        groups.addGroup(work);
        assertEquals("the most used first", "同事", groups.getGroupsByLimit(1).get(0).name);
        UserPreferencesDao prefs = new UserPreferencesDao(app);
        // Putting the same key twice keeps the last value, "b".
        prefs.putPreference("latest_id", "a");
        prefs.putPreference("latest_id", "b");
        // Long values have their own put and get pair, separate from the string one.
        prefs.putPreferenceValue("latest_ts", 42L);
        assertEquals("b", prefs.getPreference("latest_id", null));
        assertEquals(42L, prefs.getPreferenceLong("latest_ts", 0L));

        // The id is read while ME still owns the group.
        String familyId = groups.getGroupByName("家人")._id;
        login(FRIEND);
        // FRIEND deleting ME's group by id has no effect: back as ME, both groups are still there.
        groups.deleteGroup(familyId);
        assertTrue(groups.getAllGroups().isEmpty());
        // Preferences are per user as well, so FRIEND gets the default for a key ME set.
        assertEquals("none", prefs.getPreference("latest_id", "none"));
        login(ME);
        assertEquals(2, groups.getAllGroups().size());
    }

    /**
     * Builds a festival whose status is always ENABLE; date and updated_at are taken as given.
     */
    private static FestivalInfo festival(String id, long date, long updated, String text) {
        FestivalInfo f = new FestivalInfo();
        f._id = id;
        f.date = date;
        f.updated_at = updated;
        f.text = text;
        f.status = "ENABLE";
        return f;
    }

    /**
     * Builds a placeholder; the image id may be empty and the status may be any string.
     */
    private static PlaceHolderInfo placeholder(String id, String imageId, String status) {
        PlaceHolderInfo p = new PlaceHolderInfo();
        p._id = id;
        p.status = status;
        p.image = new ImageInfo();
        p.image.image_id = imageId;
        return p;
    }

    @Test
    public void syncedFestivalsPlaceholdersAndDayTagsReplaceByKey() {
        // Seconds since the epoch; festival dates and arrange times in this test are in seconds.
        long day = T0 / 1000;
        FestivalDao festivals = new FestivalDao(app);
        // f1 falls an hour after day; f2 falls a full day (86400 s) later.
        festivals.saveFestivals(Arrays.asList(festival("f1", day + 3600, 10, "元宵"), festival("f2", day + 86400, 20, "x")));
        // Saving f1 again with a newer updated_at replaces the row by _id: only one festival comes
        // back for day, and it carries the new text.
        festivals.saveFestivals(Arrays.asList(festival("f1", day + 3600, 30, "元宵节")));
        List<FestivalInfo> onDay = festivals.getFestivalsByDate(day);
        assertEquals(1, onDay.size());
        assertEquals("元宵节", onDay.get(0).text);
        // The highest stored updated_at, 30, which comes from the resave.
        assertEquals(30, festivals.getLastUpdatedAt());

        PlaceHolderDao placeholders = new PlaceHolderDao(app);
        // p2 has an empty image id and p3 is DISABLE; only p1 is shown afterwards, so both are
        // filtered out.
        placeholders.savePlaceHolders(Arrays.asList(placeholder("p1", "img1", "ENABLE"),
                placeholder("p2", "", "ENABLE"), placeholder("p3", "img3", "DISABLE")));
        // p1 is replaced by _id, so the shown placeholder carries the new image id img1b.
        placeholders.savePlaceHolders(Arrays.asList(placeholder("p1", "img1b", "ENABLE")));
        List<PlaceHolderInfo> shown = placeholders.getEnabledPlaceHolders();
        assertEquals(1, shown.size());
        assertEquals("img1b", shown.get(0).image.image_id);

        ArrangeTagDao tags = new ArrangeTagDao(app);
        // morning is 9 h after day, b is 23 h into the following day, and c is five days on but
        // marked DELETE.
        ArrangeInfo morning = arrange("a", "ARRANGE", "NO", day + 9 * 3600);
        ArrangeInfo deleted = arrange("c", "ARRANGE", "NO", day + 5 * 86400);
        deleted.status = "DELETE";
        // The deleted arrange sets no tag, so only two days are tagged.
        tags.addArrangeTags(Arrays.asList(morning, arrange("b", "ARRANGE", "NO", day + 86400 + 23 * 3600), deleted));
        // Shifts the seconds back by 16 hours, then integer-divides by 86400. The assertions
        // expect morning to land on key and b on key + 1.
        int key = (int) ((day - 16 * 3600) / 86400);   // the calendar card's key for this day
        SparseArray<Boolean> days = tags.getRemindedDays();
        assertEquals(2, days.size());
        assertTrue(days.get(key) && days.get(key + 1));
        // Removing the tag at day + 20 h clears the same key as morning.
        tags.removeArrangeTag(day + 20 * 3600);
        // The default of false covers a key that is no longer present.
        assertFalse(tags.getRemindedDays().get(key, false));
    }

    /**
     * Opens the database file the app uses directly, before any DAO does; mkdirs is needed because
     * a fresh test app may not have the databases folder yet.
     */
    private SQLiteDatabase oldDatabase() {
        File file = app.getDatabasePath("airing");
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    @Test
    public void version15MessagesGetMillisecondTimesAndSenders() {
        SQLiteDatabase old = oldDatabase();
        // The message table as version 15 defines it: times kept as TEXT seconds and no column for
        // the sender.
        old.execSQL("CREATE TABLE message(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, message_json TEXT, type TEXT, "
                + "subtype TEXT, alarm_time TEXT, created_at TEXT, updated_at TEXT, user_mobile TEXT)");
        old.execSQL("CREATE TABLE arrange(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, arrange_json TEXT)");
        // The sender exists only inside the stored JSON.
        MessageInfo m = message("m1", FRIEND, 0, "MESSAGE", null, null);
        // Created and updated times are written in seconds (1709481601 and 1709481602) for ME.
        old.execSQL("INSERT INTO message(_id, message_json, type, created_at, updated_at, user_mobile) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{"m1", JsonUtils.toJson(m), "MESSAGE", 1709481601L, 1709481602L, ME});
        // Marking the file as version 15 makes the DAO's open upgrade it rather than create it.
        old.setVersion(15);
        old.close();

        MessageDao messages = new MessageDao(app);
        List<MessageInfo> list = messages.getMessagesBefore(-1, 10);
        assertEquals(1, list.size());
        // The upgrade turns seconds into milliseconds: 1709481601 × 1000 = 1709481601000.
        assertEquals(1709481601000L, list.get(0).created_ts);
        assertEquals(1709481602000L, messages.getLatestUpdatedTs());
        // A search by FRIEND can only succeed if the sender was lifted out of message_json into a
        // searchable column.
        assertEquals("the sender is taken from the stored message", 1, messages.searchMessages(FRIEND, -1, 10).size());

        // After the upgrade, preferences (absent from the old file) and the arrange table (present
        // in it) both work.
        UserPreferencesDao prefs = new UserPreferencesDao(app);
        prefs.putPreference("k", "v");
        assertEquals("v", prefs.getPreference("k", null));
        ArrangeDao arranges = new ArrangeDao(app);
        arranges.insertArrange(arrange("a1", "ARRANGE", "NO", MON + 3600));
        assertEquals("a1", arranges.getArrangesOfDay(MON).get(0)._id);
    }

    @Test
    public void anOlderVersionIsRebuiltWithTheCurrentTables() {
        SQLiteDatabase old = oldDatabase();
        // A version 12 contacts table holding one row named 'old'.
        old.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, mobile TEXT)");
        old.execSQL("INSERT INTO contacts(id, name, mobile) VALUES('9', 'old', '13800000019')");
        old.setVersion(12);
        old.close();

        ContactsDao dao = new ContactsDao(app);
        dao.saveContacts(contacts(ContactsInfo.DB_ACTION_ADD));
        dao.markRegistered(new ArrayList<>(Arrays.asList("13800000012")));
        // The old row is gone and only the three contacts saved here remain, so the older file was
        // replaced rather than upgraded.
        assertEquals(Arrays.asList("张三", "李四", "我"), names(dao.getAllContacts()));
        assertEquals(Arrays.asList("李四"), names(dao.getRegisteredContacts()));
    }
}
