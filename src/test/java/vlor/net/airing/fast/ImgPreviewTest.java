/*
 * Runs one scenario from the home timeline to the image viewer. First it uploads two solid-colour
 * PNGs and creates a message referencing both through MessageApi. It then opens home, taps the
 * message's picture row and builds ImgPreviewActivity from the intent that tap started. In the
 * viewer it checks the "1/2" counter, waits for the red first image to load, and long-presses to
 * reach a sheet whose "保存图片" entry must write exactly one file to AppPaths.IMAGE_SAVE_DIR. Finally
 * it pages to "2/2" and closes the viewer with its back button. The message is created before
 * FastHome.open so the timeline already holds it when home loads.
 */
package vlor.net.airing.fast;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import vlor.net.airing.AppPaths;
import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.ImgPreviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A timeline message with two pictures; tapping it opens the image viewer (pager, counter, zoomable image, save on long press). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImgPreviewTest {
    @Test
    public void timelinePictureOpensViewerAndSaves() throws Exception {
        // The login comes first because upload and createMessage below go through ServiceFactory
        // without any token being passed here.
        TestLogin.login("13800000071");
        MessageInfo msg = new MessageInfo();
        msg.text = "看看照片";
        msg.images = new ArrayList<>();
        // Red first and blue second, so the pixel check on the viewer's first page can tell that
        // page 0 shows the first uploaded picture.
        msg.images.add(new ImageInfo(upload(Color.RED)));
        msg.images.add(new ImageInfo(upload(Color.BLUE)));
        msg.image = msg.images.get(0);
        ServiceFactory.create(MessageApi.class).createMessage(msg).execute();
        // Storage permissions are granted before the viewer opens, so the later save from the
        // long-press sheet is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        HomeActivity home = FastHome.open();
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        View picture = FastHome.find(list, R.id.drawee_emoticon);
        assertNotNull("picture row shown", picture);
        FastHome.tap(picture);
        // Under Robolectric the tap only records the intent; the viewer is built from that same
        // intent, so it gets exactly the extras the timeline sent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), intent.getComponent().getClassName());

        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        TextView counter = viewer.findViewById(R.id.tv_preview);
        // The counter is the 1-based page over the total: the first of two images reads "1/2".
        assertEquals("1/2", counter.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.preview_pager);
        ImageView image = (ImageView) FastHome.find(pager, R.id.iv_preview_jgp);
        // Polls for up to 5000 ms until the image holds a BitmapDrawable whose pixel (1,1) is red;
        // a placeholder drawable or any other colour keeps it waiting.
        TestServer.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED, 5000);

        // long press (the zoom view's gesture detector) offers saving
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the press stays held; advancing the main
        // looper by one second lets the long-press timeout fire.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        View save = findText(sheet.getWindow().getDecorView(), "保存图片");
        FastHome.tap(save);
        // The toast confirms the save; the directory must then hold exactly one file, so any file
        // already there would break the count.
        TestServer.waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
        File[] saved = new File(AppPaths.IMAGE_SAVE_DIR).listFiles();
        assertTrue(saved != null && saved.length == 1);

        pager.setCurrentItem(1);
        // Checked right after setCurrentItem with no wait, so the counter must update as the page
        // changes.
        assertEquals("2/2", counter.getText().toString());
        FastHome.tap(viewer.findViewById(R.id.left_image));
        assertTrue("back closes the viewer", viewer.isFinishing());
    }

    /**
     * Makes a 40x40 bitmap filled with one colour, writes it as a PNG to a temp file, uploads it
     * with the literal "md5" argument, and returns the response's data, which the caller wraps in
     * an ImageInfo.
     */
    static String upload(int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File f = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ServiceFactory.create(FileApi.class).uploadImageFile("md5", f).execute().body().data;
    }

    /**
     * Depth-first search that checks each view before its children and visits children in index
     * order, returning the first TextView whose whole text equals the argument.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        // Null when nothing matches, in which case the caller's tap receives null.
        return null;
    }
}
