/*
 * Calls for the user photo screen. createIntent passes the avatar URL, background image bytes and
 * whether the photo came from the camera under "url", "bg" and "type". The view shows the photo or
 * an error, and the presenter handles loading, saving and picking a new photo.
 */
package vlor.net.airing.view.account.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import vlor.net.airing.view.account.activity.UserPhotoActivity;
import vlor.net.airing.view.base.contract.BaseContract;

/**
 * 用户照片
 */
public class UserPhotoContract {

    public static Intent createIntent(Context context, String avatar, byte[] bytes, boolean fromCamera) {
        return new Intent(context, UserPhotoActivity.class)
                .putExtra("url", avatar)
                .putExtra("bg", bytes)
                .putExtra("type", fromCamera);
    }

    public interface UserPhotoView extends BaseContract.BaseDialogView {

        void showPhotoError(String url);

        void showPhoto(String url, Bitmap bg, boolean fromCamera);

    }

    public interface UserPhotoPresenter extends BaseContract.ActivityView {

        void onPhotoLoaded(Bitmap bg);

        void onSavePhoto();

        void onPickPhoto(Activity activity, int requestCode);
    }
}
