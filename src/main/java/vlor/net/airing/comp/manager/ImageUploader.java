/*
 * Turns a list of picked media into uploaded image records, handling one entry at a time and
 * reporting through UploadCallback. The constructor starts the work at once. processNext walks
 * forward from processedCount, recording remote URIs and the emotion resource name in place, and
 * stops at the first local or camera photo. uploadLocalMedia compresses and uploads that photo;
 * its success path calls onImageUploaded, which counts the entry and resumes processNext, so only
 * one upload is in flight. onComplete fires once every entry is counted, while a failure reports
 * onFailure and stops.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;

import com.yongchun.library.model.LocalMedia;

import java.io.File;
import java.util.ArrayList;

import net.elvinia.app.library.util.BitmapUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AppPaths;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.Md5Util;

public class ImageUploader {
    private Context mContext;
    private ArrayList<LocalMedia> mediaList;
    private UploadCallback callback;
    private ArrayList<ImageInfo> uploadedImages;
    private String emotionUrl;
    /**
     * Number of entries handled so far, which is also the index where processNext resumes.
     */
    private int processedCount;

    public ImageUploader(Context context, ArrayList<LocalMedia> mediaList, UploadCallback callback) {
        this.mContext = context;
        this.mediaList = mediaList;
        this.callback = callback;
        processedCount = 0;
        uploadedImages = new ArrayList<>();
        // Empty input completes at once with null results and no start call.
        if (ValidateUtil.isEmpty(mediaList) || mediaList.size() == 0) {
            if (this.callback != null) {
                this.callback.onComplete(null, null);
            }
            return;
        }
        if (this.callback != null) {
            this.callback.start();
        }
        processNext();
    }

    /**
     * Trace for [URI, EMOTION, LOCAL, URI]: the loop counts two entries, starts the upload and
     * breaks with 2 < 4, so there is no completion yet. The upload success brings the count to 3,
     * and the next pass counts the last URI and completes at 4.
     */
    private void processNext() {
        if (processedCount < mediaList.size()) {
            int index = processedCount;
            for (; index < mediaList.size(); index++) {
                LocalMedia media = mediaList.get(index);
                if (media.type == LocalMedia.ImgType.EMOTION) {
                    // The path holds a resource id as text; only the last emotion entry's name is
                    // kept.
                    emotionUrl = ResourceUtil.getResourceName(mContext, Integer.parseInt(media.path));
                    processedCount++;
                } else if (media.type == LocalMedia.ImgType.URI) {
                    uploadedImages.add(new ImageInfo(media.path));
                    processedCount++;
                } else if (media.type == LocalMedia.ImgType.LOCAL || media.type == LocalMedia.ImgType.CAMERA) {
                    uploadLocalMedia(media);
                    break;
                }
            }
            if (callback != null && processedCount >= mediaList.size()) {
                callback.onComplete(emotionUrl, uploadedImages);
            }
        } else {
            if (callback != null) {
                callback.onComplete(emotionUrl, uploadedImages);
            }
        }
    }

    public void onImageUploaded(ImageInfo info) {
        uploadedImages.add(info);
        processedCount++;
        processNext();
    }

    /**
     * A missing source file reports type 0 and a server error reports type 2; in both cases
     * processNext is not resumed.
     */
    public void uploadLocalMedia(LocalMedia media) {
        final String mediaPath = media.getPath();
        File src = new File(mediaPath);
        if (!src.exists()) {
            if (callback != null) {
                callback.onFailure(0);
            }
            return;
        }
        File tmpDir = new File(AppPaths.IMAGE_TEMP_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        final ImageInfo imageInfo = new ImageInfo(mediaPath);
        // The compressed copy keeps the source file name in the temp folder, and its MD5 is sent
        // with the upload; the returned data becomes image_id.
        File compressedFile = new File(tmpDir, src.getName());
        int[] size = BitmapUtils.compressImageFile(src.getAbsolutePath(), compressedFile);
        imageInfo.width = size[0];
        imageInfo.high = size[1];
        FileApi fileApi = ServiceFactory.create(FileApi.class);
        String md5 = Md5Util.fileMd5(compressedFile);
        fileApi.uploadImageFile(md5, compressedFile).enqueue(new ResultCallback<String>() {
            @Override
            public void showMessage(int code, String response, String message) {
                super.showMessage(code, response, message);
                if (ImageUploader.this.callback != null) {
                    ImageUploader.this.callback.onFailure(2);
                }
            }

            @Override
            public void onData(String data) {
                imageInfo.image_id = data;
                ImageUploader.this.onImageUploaded(imageInfo);
            }
        });
    }

    public interface UploadCallback {
        void start();

        void onFailure(int type);

        void onComplete(String emotionUrl, ArrayList<ImageInfo> images);
    }
}
