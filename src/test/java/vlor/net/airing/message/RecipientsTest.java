/*
 * Exercises the recipient picker opened from compose, along with its groups manager and group
 * editor. setUp logs in and builds compose, then loads three phone contacts through PhoneContacts
 * and deletes every stored group, so each test starts with no groups. Screens are chained with
 * Ui.open, which checks the started class and request code, and Ui.back, which delivers a
 * RESULT_OK result to the starter. The IntentForResult arrays keep each request for that later
 * back. Assertions read the confirm label, which shows the chosen count, along with toasts,
 * visible rows and the groups stored in ContactsManager.
 */
package vlor.net.airing.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import me.yokeyword.indexablerv.IndexableLayout;
import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.account.activity.TrustUsersActivity;
import vlor.net.airing.view.account.contract.TrustUsersContract;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.message.activity.ContactsActivity;
import vlor.net.airing.view.message.activity.ContsGroupActivity;
import vlor.net.airing.view.message.activity.ContsGroupEditActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vlor.net.airing.message.Ui.*;

/** Recipients for a message, the group manager and the group editor, reached from compose. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecipientsTest {
    private MsgEditActivity compose;

    @Before
    public void setUp() {
        TestLogin.login("13800000001");
        // Compose is built before the contacts load, because load attaches it to ContactsManager
        // as the view.
        compose = Robolectric.buildActivity(MsgEditActivity.class,
                MsgEditIntents.buildNewMessageIntent(RuntimeEnvironment.getApplication())).setup().get();
        PhoneContacts.load(compose, "张三", "13800000002", "李四", "13800000003", "王五", "13800000004");
        // Groups left from earlier tests are removed through ContactsManager so that every test
        // starts from an empty group section.
        for (ContsGroupInfo g : ContactsManager.getInstance().getAllGroups()) ContactsManager.getInstance().deleteGroup(g);
    }

    private static RecyclerView list(ContactsActivity c) {
        return ((IndexableLayout) c.findViewById(R.id.index_layout)).getRecyclerView();
    }

    /**
     * The tap goes to the row's group_contact container, which toggles the contact.
     */
    private static void pick(ContactsActivity c, String name) {
        tap(row(list(c), R.id.text_name, name).findViewById(R.id.group_contact));
    }

    @Test
    public void pickUsersAndSearchForCompose() {
        tap(compose.findViewById(R.id.text_contact_select));
        IntentForResult[] started = new IntentForResult[1];
        // The picker is opened from compose with request code 203.
        ContactsActivity c = open(compose, ContactsActivity.class, 203, started);
        assertNotNull(row(list(c), R.id.text_name, "张三"));

        pick(c, "张三");
        assertEquals("确定（1）", appbar(c).getRightTextView().getText().toString());
        ((EditText) c.findViewById(R.id.edit_key)).setText("李");
        // Typing a key filters the list, so a name that doesn't match is no longer shown.
        assertNull(row(list(c), R.id.text_name, "张三"));
        pick(c, "李四");
        // Picking a contact from a filtered list clears the key.
        assertEquals("", ((EditText) c.findViewById(R.id.edit_key)).getText().toString());
        RecyclerView strip = c.findViewById(R.id.recycler_view);
        // Chosen names show in a strip, each followed by "、".
        assertNotNull(row(strip, R.id.text_content, "张三、"));
        tap(row(strip, R.id.text_content, "张三、"));          // a tap on a chosen name drops it
        // The count stays at 1 because 张三 was dropped and 李四 added.
        assertEquals("确定（1）", appbar(c).getRightTextView().getText().toString());

        confirm(c);
        Intent result = back(compose, started[0], c);
        ArrayList<UserInfo> users = (ArrayList<UserInfo>) result.getSerializableExtra("EXTRA_SELECTED_USERS");
        assertEquals(1, users.size());
        // Only 李四 remains, identified by his mobile.
        assertEquals("13800000003", users.get(0).mobile);
        assertTrue(((TextView) compose.findViewById(R.id.edit_msg_text)).getText().toString().contains("李四"));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Saves the group through ContactsManager and returns the value that saveGroup returns.
     */
    private static ContsGroupInfo group(String name, UserInfo... users) {
        ContsGroupInfo g = new ContsGroupInfo();
        g.name = name;
        g.userInfos = new ArrayList<>(java.util.Arrays.asList(users));
        return ContactsManager.getInstance().saveGroup(g);
    }

    private static ArrayList<String> storedGroups() {
        ArrayList<String> names = new ArrayList<>();
        for (ContsGroupInfo g : ContactsManager.getInstance().getAllGroups()) names.add(g.name);
        return names;
    }

    @Test
    public void createGroupFromTheGroupManager() {
        tap(compose.findViewById(R.id.text_contact_select));
        IntentForResult[] s1 = new IntentForResult[1], s2 = new IntentForResult[1], s3 = new IntentForResult[1];
        ContactsActivity c = open(compose, ContactsActivity.class, 203, s1);
        // With no groups, the placeholder row is what opens the manager, with request code 101.
        tap(row(list(c), R.id.text_none, "暂无群发组").findViewById(R.id.group_contact));
        ContsGroupActivity manager = open(c, ContsGroupActivity.class, 101, s2);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.abnormal_view).getVisibility());

        tap(manager.findViewById(R.id.group_create));
        // Creating a group opens the editor with request code 102; editing an existing group uses
        // 101.
        ContsGroupEditActivity edit = open(manager, ContsGroupEditActivity.class, 102, s3);
        EditText name = edit.findViewById(R.id.edit_group_name);
        // The name field is empty and offers the default name as its hint.
        assertEquals("群发组1", name.getHint().toString());
        confirm(edit);
        assertEquals("群组成员不能少于2个人", toast());
        // Each pass opens a fresh picker from the editor with request code 101, picks one contact,
        // confirms and returns. After the first pass the group has one member.
        for (String who : new String[]{"张三", "李四"}) {
            IntentForResult[] s4 = new IntentForResult[1];
            tap(edit.findViewById(R.id.group_add_user));
            ContactsActivity members = open(edit, ContactsActivity.class, 101, s4);
            assertNull(row(list(members), R.id.text_title, "群组"));   // no group section when picking members
            pick(members, who);
            confirm(members);
            back(edit, s4[0], members);
            if (who.equals("张三")) {
                assertNotNull(row(edit.findViewById(R.id.recycler_view), R.id.text_name, "张三"));
                confirm(edit);
                assertEquals("群组成员不能少于2个人", toast());   // a one-member group is refused
            }
        }
        confirm(edit);
        assertEquals("新建群发组成功", toast());
        // The stored name is the hint's default, since the name field was never typed into.
        assertEquals(java.util.Collections.singletonList("群发组1"), storedGroups());
        back(manager, s3[0], edit);
        RecyclerView groups = manager.findViewById(R.id.recycler_view);
        assertNotNull(row(groups, R.id.text_name, "群发组1"));
        tap(row(groups, R.id.text_name, "群发组1").findViewById(R.id.btn_delete));   // the new group can be deleted at once
        assertTrue(storedGroups().isEmpty());

        confirm(manager);
        back(c, s2[0], manager);
        // Once the only group is deleted and the manager is confirmed, the picker's group section
        // falls back to the placeholder.
        assertNotNull(row(list(c), R.id.text_none, "暂无群发组"));
    }

    @Test
    public void manageGroupsDeleteEditAndChoose() {
        UserInfo zhang = new UserInfo("张三", "13800000002"), li = new UserInfo("李四", "13800000003"),
                wang = new UserInfo("王五", "13800000004");
        // Two groups that share 李四, one of which is deleted below.
        group("家人", zhang, li);
        group("同事", li, wang);
        tap(compose.findViewById(R.id.text_contact_select));
        IntentForResult[] s1 = new IntentForResult[1], s2 = new IntentForResult[1], s3 = new IntentForResult[1];
        ContactsActivity c = open(compose, ContactsActivity.class, 203, s1);
        // Tapping the section title also opens the manager.
        tap(row(list(c), R.id.text_title, "群组"));
        ContsGroupActivity manager = open(c, ContsGroupActivity.class, 101, s2);
        RecyclerView groups = manager.findViewById(R.id.recycler_view);

        tap(row(groups, R.id.text_name, "同事").findViewById(R.id.btn_delete));
        assertNull(row(groups, R.id.text_name, "同事"));
        assertEquals(java.util.Collections.singletonList("家人"), storedGroups());
        // img_tag marks 家人 as chosen in the manager.
        tap(row(groups, R.id.text_name, "家人").findViewById(R.id.img_tag));

        tap(row(groups, R.id.text_name, "家人").findViewById(R.id.group_contact));
        ContsGroupEditActivity edit = open(manager, ContsGroupEditActivity.class, 101, s3);
        EditText name = edit.findViewById(R.id.edit_group_name);
        assertEquals("家人", name.getText().toString());
        // Clearing the name and confirming is refused with a toast, and the editor stays open for
        // the rename.
        name.setText("");
        confirm(edit);
        assertEquals("群组名称不能为空", toast());        // an empty group name is refused
        name.setText("亲人");
        confirm(edit);
        back(manager, s3[0], edit);
        assertNotNull(row(groups, R.id.text_name, "亲人"));
        assertEquals(java.util.Collections.singletonList("亲人"), storedGroups());

        confirm(manager);
        back(c, s2[0], manager);
        assertNotNull(row(list(c), R.id.text_name, "亲人"));
        // The chosen group's two members are counted once the manager is confirmed.
        assertEquals("确定（2）", appbar(c).getRightTextView().getText().toString());
        confirm(c);
        Intent result = back(compose, s1[0], c);
        assertEquals(1, ((ArrayList<?>) result.getSerializableExtra("EXTRA_SELECTED_GROUPS")).size());
        // One group and its two members come back as separate extras.
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("EXTRA_SELECTED_USERS")).size());
    }

    @Test
    public void aChosenGroupDeletedInTheManagerIsUnchosenOnBack() {
        group("家人", new UserInfo("张三", "13800000002"), new UserInfo("李四", "13800000003"));
        tap(compose.findViewById(R.id.text_contact_select));
        IntentForResult[] s1 = new IntentForResult[1], s2 = new IntentForResult[1];
        ContactsActivity c = open(compose, ContactsActivity.class, 203, s1);
        // Choosing the two-member group alone raises the count to 2.
        tap(row(list(c), R.id.text_name, "家人").findViewById(R.id.img_tag));
        assertEquals("确定（2）", appbar(c).getRightTextView().getText().toString());
        tap(row(list(c), R.id.text_title, "群组"));
        ContsGroupActivity manager = open(c, ContsGroupActivity.class, 101, s2);
        tap(row(manager.findViewById(R.id.recycler_view), R.id.text_name, "家人").findViewById(R.id.btn_delete));
        manager.onBackPressed();                                      // leaves without confirming
        // No result intent is passed, because the manager was left without confirming.
        shadowOf(c).receiveResult(s2[0].intent, shadowOf(manager).getResultCode(), null);
        // The deleted group no longer counts, so the label drops back to plain confirm.
        assertEquals("确定", appbar(c).getRightTextView().getText().toString());
        assertNotNull(row(list(c), R.id.text_none, "暂无群发组"));
    }

    @Test
    public void aChosenGroupDeletedInThePickerLeavesComposeWithoutIt() {
        group("家人", new UserInfo("张三", "13800000002"), new UserInfo("李四", "13800000003"));
        tap(compose.findViewById(R.id.text_contact_select));
        IntentForResult[] s1 = new IntentForResult[1];
        ContactsActivity c = open(compose, ContactsActivity.class, 203, s1);
        pick(c, "王五");
        // Here the group is chosen and then deleted from the picker itself, without going to the
        // manager.
        tap(row(list(c), R.id.text_name, "家人").findViewById(R.id.img_tag));
        tap(row(list(c), R.id.text_name, "家人").findViewById(R.id.btn_delete));
        assertNotNull(row(list(c), R.id.text_none, "暂无群发组"));    // the group section stays, with its way to the manager
        confirm(c);
        // The contact picked before stays, but the deleted group is not in the groups returned.
        assertTrue(((ArrayList<?>) back(compose, s1[0], c).getSerializableExtra("EXTRA_SELECTED_GROUPS")).isEmpty());
    }

    @Test
    public void inviteModeLeavesRegisteredContactsOut() {
        TestLogin.login("13800000003");                               // 李四 uses the app
        TestLogin.login("13800000001");
        // A sync is run after the logins, and the wait lasts until at least one stored contact is
        // marked registered.
        ContactsManager.getInstance().syncContacts();
        TestServer.waitFor(() -> {
            for (UserInfo u : ContactsManager.getInstance().getAllUserInfos()) if (u._is_register) return true;
            return false;
        }, 5000);
        Activity trust = Robolectric.buildActivity(TrustUsersActivity.class,
                TrustUsersContract.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Invite opens a popup, and its SMS choice starts the picker in invite mode with request
        // code 121.
        tap(trust.findViewById(R.id.group_invite));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_share_sms));
        IntentForResult[] s = new IntentForResult[1];
        ContactsActivity c = open(trust, ContactsActivity.class, 121, s);
        // The invite title is read from the appbar's third child.
        assertEquals("邀请好友", ((TextView) ((ViewGroup) appbar(c)).getChildAt(2)).getText().toString());
        assertNull(row(list(c), R.id.text_name, "我自己"));
        View li = row(list(c), R.id.text_name, "李四");
        // A registered contact's tag is invisible, and tapping the row leaves the count unchanged.
        assertEquals(View.INVISIBLE, li.findViewById(R.id.img_tag).getVisibility());
        tap(li.findViewById(R.id.group_contact));                     // a registered contact can't be picked
        assertEquals("确定", appbar(c).getRightTextView().getText().toString());
        pick(c, "张三");
        confirm(c);
        back(trust, s[0], c);
        // Confirming sends an SMSTO intent addressed to the one picked mobile.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getData().toString());
    }
}
