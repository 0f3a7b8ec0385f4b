/*
 * Robolectric tests of composing a message from home against the server, each logging in with its
 * own number after Ui.newProcess. Most tests reach MsgEditActivity through composeFromHome, which
 * opens home, taps its compose bar and builds the editor from the started intent. They then type
 * text, add a mention, place, picture, time or voice recording, and tap the appbar's right-hand
 * text to send. Afterwards they read the result back from the server with Ui.call on
 * "o/v2/messages", taking the last entry as the one just sent. popupView reaches the reminder-time
 * popup through the window manager's attached views, and record drives the keyboard recorder by
 * writing its output file itself.
 */
package vlor.net.airing.home;

import vlor.net.airing.PhoneContactsProvider;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.view.ImageSelectorNineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.widget.custom.Appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write a message from Home: an empty one can't be sent; "@" offers the contacts; send reaches the friend; pictures, times, arrange. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ComposeTest {
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    @Test
    public void mentionAContactAndSend() {
        // The friend logs in first only to get a token for reading later; the second login makes
        // 13800000070 the account the app sends from.
        String friend = TestLogin.login("13800000071").access_token;
        TestLogin.login("13800000070");
        // One phone-book contact, "李四", at the friend's number; the wait below lasts until
        // ContactsManager has loaded at least one contact.
        PhoneContactsProvider.phoneContacts(new String[]{"李四", "13800000071"});
        HomeActivity home = Ui.home();
        TestServer.waitFor(() -> !ContactsManager.getInstance().getAllContacts().isEmpty(), 5000);
        home.findViewById(R.id.group_home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, intent).setup().get();
        TestServer.settle(300);
        TextView send = ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView();
        // With no text yet, the send text is not clickable.
        assertFalse(send.isClickable());

        EditText edit = compose.findViewById(R.id.edit_msg_text);
        // "@李" lists 李四 from the phone book; a tap on the name mentions him
        edit.getText().append("@");
        edit.getText().append("李");
        TestServer.settle(100);
        TextView found = compose.findViewById(R.id.text_contact_associate);
        assertEquals("李四", found.getText().toString());
        ((android.text.Spanned) found.getText()).getSpans(0, 2, android.text.style.ClickableSpan.class)[0].onClick(found);
        TestServer.settle(100);
        edit.getText().append("一起吃饭吧");
        TestServer.settle(100);
        assertTrue(edit.getText().toString().contains("李四"));
        assertTrue(send.isClickable());
        send.performClick();
        TestServer.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(compose.isFinishing());

        // Reads the friend's own list with the friend's token, so the message must have been
        // delivered to that account.
        JsonNode got = Ui.call(friend, "o/v2/messages?size=20", null);
        JsonNode last = got.get(got.size() - 1);
        assertTrue(last.get("text").asText().contains("一起吃饭吧"));
        // The mentioned contact became the recipient, so to_users[0].mobile is the friend's
        // number.
        assertEquals("13800000071", last.get("to_users").get(0).get("mobile").asText());
    }

    @Test
    public void aPlacePickedOnTheMapGoesWithTheMessage() {
        String me = TestLogin.login("13800000072").access_token;
        MsgEditActivity compose = composeFromHome();
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("看看这里");

        compose.findViewById(R.id.img_location).performClick();
        LocationInfo place = new LocationInfo();
        place.label = "西湖";
        place.latitude = 30.25;
        place.longitude = 120.14;
        // getNextStartedActivity takes the picker intent the location button started, and the same
        // intent is used to match the request; the place travels under "EXTRA_LOCATION_INFO".
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_LOCATION_INFO", place));
        TestServer.settle(100);

        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        // Sending finishes the editor, so finishing within 8000 ms marks the send as done.
        TestServer.waitFor(() -> compose.isFinishing(), 8000);
        JsonNode mine = Ui.call(me, "o/v2/messages?size=20", null);
        JsonNode last = mine.get(mine.size() - 1);
        assertEquals("看看这里", last.get("text").asText());
        assertEquals("西湖", last.get("location").get("label").asText());
    }

    @Test
    public void aRecipientWithoutTheAppIsOfferedAnInvite() {
        TestLogin.login("13800000073");
        Ui.home();
        // Addresses a user by a number that no test here logs in with, so the server has no
        // account for it.
        Intent toUser = MsgEditIntents.buildToUserIntent(RuntimeEnvironment.getApplication(), new UserInfo("王五", "13800000079"));
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, toUser).setup().get();
        TestServer.settle(300);
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("周末见");
        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        TestServer.waitFor(() -> Ui.anywhere(compose, "还没有安装小艾") != null, 5000);
        // The prompt starts with the number and a count of one, and the editor stays open rather
        // than sending.
        assertTrue(Ui.anywhere(compose, "还没有安装小艾").getText().toString().startsWith("13800000079共1人"));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void arrangeOnAndATimeFromThePopupMakesAnArrangement() {
        String me = TestLogin.login("13800000074").access_token;
        MsgEditActivity compose = composeFromHome();
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("明天下午3点开会");
        compose.findViewById(R.id.img_arrange_switch).performClick(); // arrange starts off on Home's compose
        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        // the server finds "明天下午3点" in the text and the time popup offers it
        TestServer.waitFor(() -> popupView(compose, R.id.btn_confirm) != null, 5000);
        // The popup's text_name shows the time phrase taken from the message text.
        assertEquals("明天下午3点", ((TextView) popupView(compose, R.id.text_name)).getText().toString());
        View confirm = popupView(compose, R.id.btn_confirm);
        confirm.performClick();
        TestServer.waitFor(() -> compose.isFinishing(), 8000);
        JsonNode mine = Ui.call(me, "o/v2/messages?size=20", null);
        JsonNode sent = mine.get(mine.size() - 1);
        assertEquals("明天下午3点开会", sent.get("text").asText());
        // reminded_at is in seconds, so it is multiplied by 1000 before being compared with the
        // current millis; it must lie in the future.
        assertTrue(sent.get("reminded_at").asLong() * 1000 > System.currentTimeMillis());
        JsonNode arranged = Ui.call(me, "o/v2/arrangements?latest_updated_ts=0&size=50", null);
        // The last arrangement points at the sent message's _id and carries the same reminder
        // time.
        assertEquals(sent.get("_id").asText(), arranged.get(arranged.size() - 1).get("message_id").asText());
        assertEquals(sent.get("reminded_at").asLong(), arranged.get(arranged.size() - 1).get("reminded_at").asLong());
    }

    @Test
    public void anAlbumPictureAndAKeyboardClockTimeGoWithTheMessage() throws Exception {
        String me = TestLogin.login("13800000075").access_token;
        HomeActivity home = Ui.home();
        // Read permission is granted before the editor opens, so the album picker can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestServer.settle(300);
        home.findViewById(R.id.group_home).performClick();
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.settle(300);
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("带上这张图");

        // the keyboard's pictures page, its album button; the album picker (a stand-in) returns one picture
        compose.findViewById(R.id.img_picture).performClick();
        ((ViewGroup) ((ViewGroup) compose.findViewById(R.id.toobar_view)).getChildAt(0)).getChildAt(1).performClick();
        Ui.frames(compose, 100);
        // text_picture starts the album picker, asserted below to be ImageSelectorNineActivity.
        compose.findViewById(R.id.text_picture).performClick();
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // The returned list holds one LOCAL media at the written file's path, sent back under the
        // "outputList" key.
        picked.add(new LocalMedia(LocalMedia.ImgType.LOCAL, pic.getPath()));
        Intent album = shadowOf(compose).getNextStartedActivity();
        assertEquals(ImageSelectorNineActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(compose).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        TestServer.settle(100);

        // the keyboard clock starts at now: confirming a time already past asks first
        compose.findViewById(R.id.img_clock).performClick();
        Ui.frames(compose, 100);
        // The clock starts at the current time, so by the time "确定" is tapped that time has passed
        // and a confirmation dialog appears.
        Ui.tap(Ui.text(compose.findViewById(R.id.msg_edit_keyboard), "确定"));
        TextView ask = Ui.anywhere(compose, "所选时间已经过了当前时间");
        // Climbs from the dialog's message through its parents until one also contains "取消", which
        // is the box that holds both buttons.
        View box = (View) ask.getParent();
        while (Ui.text(box, "取消") == null) box = (View) box.getParent();
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the query, ignoring case, so
        // the loop below taps only exact "确定" matches.
        box.findViewsWithText(buttons, "确定", View.FIND_VIEWS_WITH_TEXT);
        for (View b : buttons) if ("确定".equals(((TextView) b).getText().toString())) Ui.tap(b);
        TestServer.settle(100);

        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        TestServer.waitFor(() -> compose.isFinishing(), 8000);
        JsonNode mine = Ui.call(me, "o/v2/messages?size=20", null);
        JsonNode sent = mine.get(mine.size() - 1);
        assertEquals("带上这张图", sent.get("text").asText());
        assertFalse(sent.get("images").get(0).get("image_id").asText().isEmpty());
        // The reminder is the confirmed "now", so in seconds it lies within 120 of the current
        // time.
        assertTrue(Math.abs(sent.get("reminded_at").asLong() - System.currentTimeMillis() / 1000) < 120);
    }

    @Test
    public void aKeyboardRecordingUnderASecondIsDroppedALongerOneIsSent() throws Exception {
        String me = TestLogin.login("13800000076").access_token;
        MsgEditActivity compose = composeFromHome();
        // A 300 ms recording is rejected with the too-short toast; the 1100 ms one below is kept
        // and sent.
        record(compose, 300);
        assertEquals(compose.getString(R.string.toast_message_recording_less), ShadowToast.getTextOfLatestToast());
        record(compose, 1100);
        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        TestServer.waitFor(() -> compose.isFinishing(), 8000);
        JsonNode mine = Ui.call(me, "o/v2/messages?size=20", null);
        JsonNode sent = mine.get(mine.size() - 1);
        assertFalse(sent.get("voice").get("voice_id").asText().isEmpty());
        // The longer recording reaches the server with a voice_id and a duration of at least one.
        assertTrue(sent.get("voice").get("duration").asInt() >= 1);
    }

    @Test
    public void deletingAnAtThatMatchedNoOneKeepsTheScreenAndTheText() {
        TestLogin.login("13800000078");
        MsgEditActivity compose = composeFromHome();
        EditText edit = compose.findViewById(R.id.edit_msg_text);
        edit.getText().append("明天");
        edit.getText().append("@");
        // "z" matches no contact, so the suggestion line shows main_contacts_no_one.
        edit.getText().append("z");
        TestServer.settle(100);
        assertEquals(compose.getString(R.string.main_contacts_no_one),
                ((TextView) compose.findViewById(R.id.text_contact_associate)).getText().toString());

        // Removes the "@" at index 2 of "明天@z" ("明" is 0, "天" is 1), leaving "明天z".
        edit.getText().delete(2, 3);
        TestServer.settle(100);
        assertEquals("明天z", edit.getText().toString());
        assertFalse(compose.isFinishing());
        // The remaining text is not empty, so sending stays available.
        assertTrue(((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().isClickable());
    }

    @Test
    public void aTimeTappedInThePopupIsTheOneHighlighted() {
        TestLogin.login("13800000069");
        MsgEditActivity compose = composeFromHome();
        LinkedHashMap<String, Long> times = new LinkedHashMap<>();
        // Times are in seconds, one and two days ahead; LinkedHashMap keeps insertion order, so
        // position 0 is "明天下午3点" and position 1 is "后天上午9点".
        times.put("明天下午3点", System.currentTimeMillis() / 1000 + 86400);
        times.put("后天上午9点", System.currentTimeMillis() / 1000 + 2 * 86400);
        // Calls showReminderChoices directly with an empty second list, so the popup appears
        // without a send.
        compose.showReminderChoices(times, new ArrayList<String>());
        TestServer.waitFor(() -> popupView(compose, R.id.recycler_view) != null, 5000);
        RecyclerView list = (RecyclerView) popupView(compose, R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.settle(100);
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_name).isSelected());
        // Only the tapped row's text is selected; the first row loses or never gets the highlight.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_name).isSelected());
    }

    /** The keyboard's voice button, then the microphone writes the recorder's file for ms, then "finish". */
    private static void record(MsgEditActivity compose, long ms) throws Exception {
        ((View) compose.findViewById(R.id.img_clock).getParent()).findViewById(R.id.img_voice).performClick();
        // Idles 600 ms after the voice button so the recorder is set up before its output path is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        File out = new File(shadowOf(vlor.net.airing.comp.manager.AudioManager2.create(RuntimeEnvironment.getApplication())
                .getRecorder()).getOutputPath());
        // The parent directory is created, since the recorder's path may point into a folder that
        // does not exist yet.
        out.getParentFile().mkdirs();
        // Writes a small file starting with the AMR header where the recorder would, so the app
        // has a file to send.
        java.nio.file.Files.write(out.toPath(), "#!AMR\n0123456789".getBytes("ISO-8859-1"));
        // The settle time stands for how long the recording lasts before "finish" is tapped.
        TestServer.settle(ms);
        compose.findViewById(R.id.msg_edit_keyboard).findViewById(R.id.text_finish).performClick();
        TestServer.settle(100);
    }

    /** Home opened, then its compose bar tapped: the compose screen that it starts. */
    private static MsgEditActivity composeFromHome() {
        HomeActivity home = Ui.home();
        // The settle pauses let home and then the editor finish their asynchronous loading before
        // the compose bar is tapped and the editor returned.
        TestServer.settle(300);
        home.findViewById(R.id.group_home).performClick();
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.settle(300);
        return compose;
    }

    /** The view with id in the reminder-time popup, or null while it isn't shown. */
    private static View popupView(Activity a, int id) {
        // The popup is its own window, so it is searched among every root view the window manager
        // holds rather than through the activity.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        for (View root : wm.getViews()) {
            // The first root containing group_remind_time is the popup; the requested id may still
            // be null within it.
            if (root.findViewById(R.id.group_remind_time) != null) return root.findViewById(id);
        }
        return null;
    }

}
