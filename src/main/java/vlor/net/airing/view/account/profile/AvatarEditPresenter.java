/*
 * Lets the user replace their avatar and returns the new avatar URL to the screen that opened this
 * one. onPickPhoto opens the album or camera and keeps the activity. onActivityResult sends a
 * camera shot to cropping, then passes the cropped file or the first album pick to
 * uploadAvatarFile. That method compresses the file into the image cache and uploads it, then
 * updateAvatar writes the returned address to the user's profile. The returned user refreshes the
 * session and sets avatarUrl, which onSavePhoto hands back in the result intent.
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.BitmapUtils;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.comp.manager.RobotIdGenerator;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.view.account.contract.UserPhotoContract;
import vlor.net.airing.view.base.paged.PagedPresenterBase;

/**
 * 编辑用户头像
 */
public class AvatarEditPresenter extends PagedPresenterBase<UserPhotoContract.UserPhotoView>
        implements UserPhotoContract.UserPhotoPresenter {
    // 头像URL
    private String avatarUrl;

    /**
     * Set in onPickPhoto and used in onActivityResult to start cropping, so a camera result needs
     * onPickPhoto to have run first on this presenter.
     */
    private Activity activity;

    /**
     * Reads the avatar URL from "url", an optional preview image stored as bytes in "bg", and the
     * "type" flag that marks the viewer's own avatar. A null intent shows nothing.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String avatar = intent.getStringExtra("url");
            Bitmap bitmap = null;
            // If "bg" is missing or decoding throws, the bitmap stays null and the photo is still
            // shown from the URL alone.
            try {
                byte[] bg = intent.getByteArrayExtra("bg");
                if (bg != null) {
                    bitmap = BitmapFactory.decodeByteArray(bg, 0, bg.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean mine = intent.getBooleanExtra("type", false);

            getView().showPhoto(avatar, bitmap, mine);
        }
    }

    /**
     * Item id 11 opens the album chooser and 10 opens the camera; any other id does nothing.
     */
    @Override
    public void onPickPhoto(Activity activity, int itemId) {
        this.activity = activity;
        PhotoPicker manager = PhotoPicker.getInstance();
        if (itemId == 11) { // 从相册
            manager.startImageChooser(activity, PhotoPicker.requestAlbumCode, true);
        } else if (itemId == 10) {
            manager.startImageChooser(activity, PhotoPicker.requestCameraCode);
        }
    }

    /**
     * The extra "avatarUrl" holds the last address saved by updateAvatar, or null if no upload has
     * finished on this presenter.
     */
    @Override
    public void onSavePhoto() {
        getView().finishWithResultData(Activity.RESULT_OK, buildResultIntent());
    }

    @Override
    public void onPhotoLoaded(Bitmap photo) {
        PhotoPicker.getInstance().saveBitmap(mContext, photo);
    }

    /**
     * Only RESULT_OK results go on. A camera shot is cropped first and comes back as REQUEST_CROP
     * with the cropped file in "outputPath". An album pick returns "outputList": its first path is
     * uploaded, and a missing or empty list is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageSelectorActivity.REQUEST_CAMERA) {
                // 裁剪图片
                PhotoPicker.getInstance().cropImage(activity);
            } else if (requestCode == ImageCropActivity.REQUEST_CROP) {
                String result = data.getStringExtra("outputPath");
                uploadAvatarFile(result);
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                ArrayList<String> urlPaths = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (urlPaths != null && urlPaths.size() > 0) {
                    uploadAvatarFile(urlPaths.get(0));
                }
            }
        }
    }

    /**
     * Compresses the chosen file into the image cache directory under the same name, so a source
     * photo.jpg becomes photo.jpg in that directory. It then uploads the compressed copy together
     * with its MD5. A path that does not exist is skipped without any message.
     */
    private void uploadAvatarFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            File cacheDir = new File(AppPaths.IMAGE_CACHE_DIR);
            // The cache directory is created when needed so the compressed copy has somewhere to
            // be written.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File cacheFile = new File(cacheDir, file.getName());
            BitmapUtils.compressImageFile(file.getAbsolutePath(), cacheFile);

            ApiCall<Result<String>> apiCall =
                    ServiceFactory.create(FileApi.class).uploadImageFile(Md5Util.fileMd5(cacheFile), cacheFile);
            getView().attachView(apiCall);
            apiCall.enqueue(new ResultCallback<String>() {
                @Override
                public void onData(String avatar) {
                    // The upload returns the stored image address, which is then written to the
                    // user's profile.
                    onAvatarUploaded(avatar);
                }

                public void onAvatarUploaded(String avatar) {
                    updateAvatar(avatar);
                }
            });
        }
    }

    /**
     * Sends a user object that holds only the current session user's id and the new avatar, so the
     * session must already hold a user.
     */
    private void updateAvatar(String headImg) {
        UserInfo user = new UserInfo();
        user.avatar = headImg;
        user._id = UserSession.getUserInfo()._id;

        ApiCall<Result<UserInfo>> apiCall = ServiceFactory.create(UserApi.class).updateUser(user);
        getView().attachView(apiCall);
        apiCall.enqueue(new ResultCallback<UserInfo>() {
            @Override
            public void onData(UserInfo userInfo) {
                handleUpdatedUser(userInfo);
            }

            public void handleUpdatedUser(UserInfo userInfo) {
                UserSession.saveUser(userInfo);
                // avatarUrl changes only after the profile update succeeds, and onSavePhoto
                // reports this value.
                avatarUrl = userInfo.avatar;
                // The displayed image comes from the returned user through RobotIdGenerator, not
                // from the raw upload result.
                getView().showPhotoError(RobotIdGenerator.getAvatarUrl(userInfo));

                // 缓存UserInfo对象
                UserSession.saveUser(userInfo);

                getView().showToastRes(R.string.toast_update_head_photo_ok);

                // 发送更新用户信息广播
                EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_MSG_USER_INFO_CHANGED));
            }
        });
    }

    private Intent buildResultIntent() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("avatarUrl", avatarUrl);
        return resultIntent;
    }
}
