/*
 * Reaches one's own profile by sending a message to a robot user and tapping that message's avatar
 * on Home, then covers renaming and changing the avatar. Renaming ignores a blank name and trims
 * the new one. The name is saved to both the server and the local session, and the returned result
 * updates the profile's name view. The avatar comes either from the camera, whose shot the test
 * writes to the picker's photo path before returning the camera result, or from an album backed by
 * a one-row media store provider. Both routes go through the crop screen and an upload, confirmed
 * by the toast and by the avatar the server returns on a fresh login.
 */
package vlor.net.airing.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.view.account.activity.UserActivity;
import vlor.net.airing.view.account.activity.UserNameActivity;
import vlor.net.airing.view.account.activity.UserPhotoActivity;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.widget.custom.Appbar;

import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One's own profile, name and avatar, opened at one's own message's avatar. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelfTest {

    static UserActivity ownProfile(String mobile) {
        VerifyInfo me = TestLogin.login(mobile);
        UserInfo robot = new UserInfo();
        robot._id = "robot";
        robot.type = "ROBOT";
        People.send(me, robot, "下午三点开会");
        HomeActivity home = People.home();
        AccUi.tap(People.avatarOf(home, "下午三点开会"));
        UserActivity user = AccUi.next(home, UserActivity.class);
        TestServer.settle(500);
        return user;
    }

    @Test
    public void ownProfileAndNameEdit() {
        UserActivity user = ownProfile("13833330001");
        TextView name = user.findViewById(R.id.tv_date_name_own);
        // With no name set, the profile shows 0001, which matches the last four digits of
        // 13833330001.
        assertEquals("0001", name.getText().toString());
        assertNotNull(AccUi.text(user, "138****0001"));

        AccUi.tap(user.findViewById(R.id.rLayout_date_info));
        UserNameActivity edit = AccUi.next(user, UserNameActivity.class);
        EditText et = edit.findViewById(R.id.et_user_name);
        assertEquals("0001", et.getText().toString());
        TextView save = ((Appbar) edit.findViewById(R.id.appbar)).getRightTextView();
        // unchanged or blank: save does nothing
        et.setText("  ");
        AccUi.tap(save);
        assertFalse(edit.isFinishing());
        // The surrounding spaces are trimmed: both the server and the session end up with 小明.
        et.setText(" 小明 ");
        AccUi.tap(save);
        TestServer.waitFor(edit::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // A fresh login reads the name back from the server rather than from local state.
        assertEquals("小明", TestLogin.login("13833330001").user.name);
        assertEquals("小明", UserSession.getUserInfo().name);
        // The profile only updates its name view once the edit screen's result is delivered to it.
        AccUi.result(user, edit);
        assertEquals("小明", name.getText().toString());
    }

    @Test
    public void avatarFromTheCameraThroughCrop() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserActivity user = ownProfile("13833330002");
        AccUi.tap(user.findViewById(R.id.iv_date_user));
        UserPhotoActivity photo = AccUi.next(user, UserPhotoActivity.class);
        // no avatar yet: the change sheet opens at once
        AccUi.dialogButton("拍 照");
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its shot
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(PhotoPicker.getInstance().getPhotoPath()))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // Handling the result posts work to the main looper; idling the looper lets the crop
        // screen start.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ImageCropActivity crop = AccUi.next(photo, ImageCropActivity.class);
        AccUi.tap(AccUi.button(crop.getWindow().getDecorView(), "确定"));
        // The crop result goes back to the photo screen, which uploads the image; the success
        // toast marks the end of the upload.
        AccUi.result(photo, crop);
        TestServer.waitFor(() -> photo.getString(R.string.toast_update_head_photo_ok).equals(ShadowToast.getTextOfLatestToast()), 5000);
        String avatar = TestLogin.login("13833330002").user.avatar;
        assertNotNull(avatar);
        assertEquals(avatar, UserSession.getUserInfo().avatar);

        // Back on the photo screen returns the new avatar URL to the profile under avatarUrl.
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        assertEquals(avatar, shadowOf(photo).getResultIntent().getStringExtra("avatarUrl"));
        AccUi.result(user, photo);
    }

    @Test
    public void avatarFromTheAlbumThroughCrop() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // one picture in the phone's gallery
        File pic = new File(app.getExternalFilesDir(null), "holiday.png");
        Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = pic.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        UserActivity user = ownProfile("13833330004");
        AccUi.tap(user.findViewById(R.id.iv_date_user));
        UserPhotoActivity photo = AccUi.next(user, UserPhotoActivity.class);
        AccUi.dialogButton("从手机相册选择");
        ImageSelectorActivity album = AccUi.next(photo, ImageSelectorActivity.class);
        TestServer.settle(300);
        // The album's grid is found by walking the view tree, and its first cell is clicked with a
        // null view and id 0.
        GridView grid = findGrid(album.getWindow().getDecorView());
        grid.performItemClick(null, 0, 0);
        ImageCropActivity crop = AccUi.next(album, ImageCropActivity.class);
        AccUi.tap(AccUi.button(crop.getWindow().getDecorView(), "确定"));
        // Results are handed back from the innermost screen outwards: crop to album, which then
        // finishes, and album to photo, which uploads.
        AccUi.result(album, crop);
        assertTrue(album.isFinishing());
        AccUi.result(photo, album);
        TestServer.waitFor(() -> photo.getString(R.string.toast_update_head_photo_ok).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotNull(TestLogin.login("13833330004").user.avatar);
    }

    /**
     * Depth-first search that returns the first GridView in child order, or null when the tree has
     * none.
     */
    static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The phone's media store: one picture. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set before the provider is registered, and read on every query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its uri, selection or sort, returns the same single row: the path,
         * and the current time in seconds as DATE_ADDED.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            c.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return c;
        }

        /**
         * The provider is read-only: it reports no type, inserts return null, and deletes and
         * updates change zero rows.
         */
        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
