/*
 * Singleton helper that starts photo capture, album pickers, cropping and gallery saves, each
 * behind a runtime permission check through Dexter. When access is already granted, the permission
 * helpers call a SuccessListener synchronously; otherwise they run it from Dexter's result. A
 * denial shows a toast, and the listener is not called. The only shared state is photoPath, set
 * when the camera is launched and read later by getPhotoPath and cropImage, so those must follow a
 * camera start on this instance. The camera result comes back to the calling Activity's
 * onActivityResult under ImageSelectorActivity.REQUEST_CAMERA.
 */
package vlor.net.airing.comp.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;
import com.yongchun.library.view.ImageSelectorNineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.FileUriUtil;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.data.listener.SuccessListener;

public class PhotoPicker {

    /**
     * startImageChooser compares its type with these two values; any other value does nothing.
     */
    public static int requestCameraCode = 88;
    public static int requestAlbumCode = 89;
    private static PhotoPicker instance;
    private String photoPath;

    /**
     * Lazily creates the shared instance; the second check inside the lock stops a thread that
     * waited for the lock from creating another one.
     */
    public static PhotoPicker getInstance() {
        if (null == instance) {
            synchronized (PhotoPicker.class) {
                if (null == instance) {
                    instance = new PhotoPicker();
                }
            }
        }
        return instance;
    }

    /**
     * @param type {@link #requestCameraCode}：拍照；{@link #requestAlbumCode}：相册
     */
    public void startImageChooser(final Activity activity, int type) {
        startImageChooser(activity, type, false);
    }

    public void startImageChooser(final Activity activity, int type, boolean isCrop) {
        if (requestCameraCode == type) {
            requestCameraPermission(activity, new SuccessListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture file is created and its path stored before launching, so the
                    // path is known when the camera returns. The file is passed as a content URI,
                    // with read permission granted on the intent.
                    File file = com.yongchun.library.utils.FileUtils.createCameraFile(activity);
                    photoPath = file.getAbsolutePath();
                    FileUriUtil.addReadPermissionFlag(intent);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(activity, file));
                    // The request code is the selector library's REQUEST_CAMERA, not
                    // requestCameraCode, so the result handler must match that constant.
                    activity.startActivityForResult(intent, ImageSelectorActivity.REQUEST_CAMERA);
                }
            });
        } else if (requestAlbumCode == type) {
            // Album selection allows one image in single mode, passes isCrop through, and leaves
            // photoPath unchanged.
            ImageSelectorActivity.start(activity, 1, ImageSelectorActivity.MODE_SINGLE, false, false, isCrop);
        }
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Calls the listener at once when camera and write-storage permissions are already granted.
     * Otherwise it asks through Dexter only when Dexter.isRequestOngoing() is false; when it is
     * true, the listener is never called.
     */
    private void requestCameraPermission(final Activity activity, final SuccessListener listener) {
        if (PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            listener.onSuccess();
        } else if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // Success needs every requested permission granted; any denial shows the
                    // storage toast, even when only the camera was refused.
                    if (ValidateUtil.isEmpty(report.getDeniedPermissionResponses())) {
                        listener.onSuccess();
                    } else {
                        ToastUtil.showToastRes(activity, R.string.permiss_prompt_denied_storage);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request at once without showing a rationale.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Opens the nine-image selector with up to 9 images and the current selection preselected,
     * once read access is granted.
     */
    public void pickNineImages(final Activity activity, final ArrayList<LocalMedia> selected) {
        requestReadStorage(activity, new SuccessListener() {
            @Override
            public void onSuccess() {
                ImageSelectorNineActivity.start(activity, 9, true, selected);
            }
        });
    }

    /**
     * Single read-storage check: if already granted, the listener runs at once; a denial shows a
     * toast; and while a Dexter request is ongoing, nothing happens.
     */
    public void requestReadStorage(final Activity activity, final SuccessListener listener) {
        if (PermissionUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            listener.onSuccess();
        } else if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse permission) {
                    listener.onSuccess();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse permission) {
                    ToastUtil.showToast(activity, "没有获得系统权限，无法正常访问您的照片");
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Depends on photoPath from an earlier camera start; the file is scanned first so the gallery
     * knows it before cropping.
     */
    public void cropImage(Activity activity) {
        FileUriUtil.scanMediaFile(activity, new File(photoPath));
        ImageCropActivity.startCrop(activity, photoPath);
    }

    /**
     * A null bitmap fails before any permission request; saveBitmap returning null means the write
     * failed.
     */
    public void saveBitmap(final Context context, final Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtil.showToast(context, "保存图片失败");
            return;
        }

        requestWriteStorage(context, new SuccessListener() {
            @Override
            public void onSuccess() {
                File file = ImageLoader.saveBitmap(bitmap, new File(AppPaths.IMAGE_SAVE_DIR));
                if (file != null) {
                    ToastUtil.showToast(context, "保存图片成功");
                    scanMediaFile(context, file);
                } else {
                    ToastUtil.showToast(context, "保存图片失败");
                }
            }
        });
    }

    /**
     * An empty URL fails at once. Otherwise the loader copies the image for the URL into the save
     * folder, and a null result is reported as failure.
     */
    public void saveImageUrl(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(context, "保存图片失败");
            return;
        }

        requestWriteStorage(context, new SuccessListener() {
            @Override
            public void onSuccess() {
                File file = ImageLoader.copyCacheFile2(url, new File(AppPaths.IMAGE_SAVE_DIR));
                if (file != null) {
                    ToastUtil.showToast(context, "保存图片成功");
                    scanMediaFile(context, file);
                } else {
                    ToastUtil.showToast(context, "保存图片失败");
                }
            }
        });
    }

    /**
     * Needs both read and write storage permission; the same Dexter.isRequestOngoing() gate as the
     * camera request applies.
     */
    private void requestWriteStorage(final Context context, final SuccessListener listener) {
        if (PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            listener.onSuccess();
        } else if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (ValidateUtil.isEmpty(report.getDeniedPermissionResponses())) {
                        listener.onSuccess();
                    } else {
                        ToastUtil.showToastRes(context, R.string.permiss_prompt_denied_storage);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 相册保存图片后刷新相册，使保存图片在相册中可显示
     */
    private void scanMediaFile(Context context, File file) {
        // Failures here are only printed, so a save that has already toasted success stays
        // reported as success.
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(FileUriUtil.getFileUri(context, file));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
