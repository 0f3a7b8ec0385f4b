/*
 * Holds two Robolectric tests of the compose screen's picture previews. They share a setup that
 * puts two pictures in Gallery, logs in, grants camera and storage permissions, opens
 * MsgEditActivity from home's compose bar and opens its picture panel. gridPhotoOpensPreviewDelete
 * takes two photos through takePhoto, then opens the second grid cell in PreviewDeleteActivity and
 * deletes it there. keyboardPictureOpensPreviewSelect selects one picture in the panel's list,
 * then opens the other in PreviewSelectActivity and selects it there. Each preview is built from
 * the intent the editor started, and its result is handed back by hand through receiveResult,
 * since Robolectric does not run that round trip itself.
 */
package vlor.net.airing.fast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yongchun.library.model.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.activity.PreviewDeleteActivity;
import vlor.net.airing.view.main.activity.PreviewSelectActivity;
import vlor.net.airing.widget.keyboard.EmoticonPanelService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two photos taken in the compose screen; the grid opens preview-delete, the keyboard's pictures open preview-select. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PreviewImagesTest {
    private MsgEditActivity edit;
    /**
     * The keyboard's emoticon service, whose getSelectedMedias list is the editor's current
     * picture selection.
     */
    private EmoticonPanelService pictures;
    /**
     * First child of R.id.toobar_view; its last child is used as the camera button and its child 1
     * as the pictures page of the panel.
     */
    private ViewGroup toolbar;

    @Before
    public void composeWithPicturePanel() throws Exception {
        FastHome.deviceStorage();
        Gallery gallery = Gallery.install();
        // Blue and yellow gallery entries, distinct from the red and green photos taken in the
        // grid test.
        gallery.add("g1.jpg", Color.BLUE);
        gallery.add("g2.jpg", Color.YELLOW);
        TestLogin.login("13800000081");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = FastHome.open();
        FastHome.tap(home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView().findViewById(R.id.group_home));
        // The editor is built from the intent home started, so it receives whatever extras the
        // compose bar sets.
        edit = Robolectric.buildActivity(MsgEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The settle pauses give the editor's asynchronous setup time before the picture button is
        // tapped and before the panel's views are looked up.
        TestServer.settle(300);
        FastHome.tap(edit.findViewById(R.id.img_picture));
        TestServer.settle(300);
        toolbar = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.toobar_view)).getChildAt(0);
        pictures = ((vlor.net.airing.widget.keyboard.MsgEditKeyBoard) edit.findViewById(R.id.msg_edit_keyboard)).getEmoticonService();
    }

    /** Plays the camera app: writes the picture where the app asked and returns RESULT_OK. */
    private void takePhoto(View cameraButton, int color) throws Exception {
        FastHome.tap(cameraButton);
        // The camera button must start an activity for result with ACTION_IMAGE_CAPTURE; the
        // assertion fails otherwise.
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        // The picture is written to PhotoPicker's current photo path before the result is
        // delivered, so the file exists when the editor handles RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(PhotoPicker.getInstance().getPhotoPath())) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult finds the request code by matching the intent that was started, so
        // shot.intent itself is passed back; no data intent is sent.
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Runs the main looper for 5 ms so work posted while handling the result completes before
        // the caller inspects the selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    @Test
    public void gridPhotoOpensPreviewDelete() throws Exception {
        View camera = toolbar.getChildAt(toolbar.getChildCount() - 1);
        takePhoto(camera, Color.RED);
        takePhoto(camera, Color.GREEN);
        // Each photo adds one selected media, so two shots leave two entries.
        assertEquals(2, pictures.getSelectedMedias().size());
        ViewGroup grid = edit.findViewById(R.id.nine_grid_view);
        // Entry 0 is the red photo, which should survive; grid child 1 is the green one, which is
        // deleted.
        String kept = pictures.getSelectedMedias().get(0).getPath();
        FastHome.tap(grid.getChildAt(1));
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PreviewDeleteActivity.class.getName(), open.intent.getComponent().getClassName());

        PreviewDeleteActivity preview = Robolectric.buildActivity(PreviewDeleteActivity.class, FastHome.delivered(open.intent)).setup().get();
        TextView counter = preview.findViewById(R.id.tv_preview);
        // The tapped second photo of two opens with the counter at "2/2".
        assertEquals("2/2", counter.getText().toString());
        FastHome.tap(preview.findViewById(R.id.iv_preview_delete));
        TestServer.settle(100);
        // After the delete one photo remains, so both position and total drop: "1/1".
        assertEquals("1/1", counter.getText().toString());
        FastHome.tap(preview.findViewById(R.id.left_image));
        assertTrue(preview.isFinishing());

        // The preview's result code and data are fed back through the original intent so the
        // editor matches them to its request.
        shadowOf(edit).receiveResult(open.intent, shadowOf(preview).getResultCode(), FastHome.delivered(shadowOf(preview).getResultIntent()));
        TestServer.settle(100);
        assertEquals(1, pictures.getSelectedMedias().size());
        assertEquals(kept, pictures.getSelectedMedias().get(0).getPath());
        // countShown is used because the grid may keep hidden cells, so its raw child count would
        // not reflect the remaining photo.
        assertEquals(1, countShown(grid));
    }

    @Test
    public void keyboardPictureOpensPreviewSelect() {
        FastHome.tap(toolbar.getChildAt(1)); // the pictures page of the keyboard panel
        // Runs 100 frames so the panel's picture list is laid out before its children are read.
        FastHome.frames(edit, 100);
        ViewGroup list = (ViewGroup) FastHome.find(edit.findViewById(R.id.msg_edit_keyboard), R.id.recycler_view);
        FastHome.tap(list.getChildAt(0).findViewById(R.id.check)); // select the newest picture
        assertEquals(1, pictures.getSelectedMedias().size());
        FastHome.frames(edit, 100);
        String first = pictures.getSelectedMedias().get(0).getPath();
        // Tapping the picture itself, not its check, opens the preview rather than selecting.
        FastHome.tap(list.getChildAt(1).findViewById(R.id.picture)); // open the other one
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PreviewSelectActivity.class.getName(), open.intent.getComponent().getClassName());

        PreviewSelectActivity preview = Robolectric.buildActivity(PreviewSelectActivity.class, FastHome.delivered(open.intent)).setup().get();
        TextView counter = preview.findViewById(R.id.tv_preview);
        View check = preview.findViewById(R.id.check);
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // The pager opens on index 1, the picture that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // The counter counts selected pictures against a limit of 9, not pages: one selected reads
        // "1/9", and checking the shown picture makes it "2/9".
        assertEquals("1/9", counter.getText().toString());
        assertFalse(check.isSelected());
        FastHome.tap(check); // select the shown picture too
        assertTrue(check.isSelected());
        assertEquals("2/9", counter.getText().toString());
        pager.setCurrentItem(0);
        // Page 0 is the picture selected in the editor, so its check shows as selected too.
        assertTrue(check.isSelected());
        FastHome.tap(preview.findViewById(R.id.left_image));
        assertTrue(preview.isFinishing());

        shadowOf(edit).receiveResult(open.intent, shadowOf(preview).getResultCode(), FastHome.delivered(shadowOf(preview).getResultIntent()));
        TestServer.settle(100);
        ArrayList<LocalMedia> selected = pictures.getSelectedMedias();
        assertEquals(2, selected.size());
        // The editor keeps the earlier selection first and appends the one picked in the preview.
        assertEquals(first, selected.get(0).getPath());
        assertEquals(2, countShown((ViewGroup) edit.findViewById(R.id.nine_grid_view)));
    }

    /**
     * Counts only VISIBLE children, so INVISIBLE and GONE cells are both left out; an empty grid
     * gives 0.
     */
    private static int countShown(ViewGroup grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }
}
