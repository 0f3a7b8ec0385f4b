/*
 * Turns a message passed in the intent into an arrangement draft for editing, then creates it on
 * the server and hands the saved copy to the local arrangement manager. handleIntent must run
 * before the other methods, because it creates the audio manager, both API services and the
 * arrangement manager they use. Voice recordings and picked images are uploaded on their own, and
 * each result goes back to the view through a callback. Voice playback goes through the single
 * audio manager, which release frees.
 */
package vlor.net.airing.view.plan.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.yongchun.library.model.LocalMedia;

import java.io.File;
import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.http.ApiCall;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ImageUploader;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.contract.ArrAddContract;

public class ArrangeEditPresenter extends PagedPresenterBase<ArrAddContract.ArrAddView> implements ArrAddContract.ArrAddPresenter {

    /**
     * Service used only to upload voice recordings.
     */
    private FileApi memoApi;
    private ArrangeApi arrangeApi;
    private AudioManager2 mediaManager;
    private ArrangeManager alarmManager;

    @Override
    public void handleIntent(Intent intent) {
        mediaManager = AudioManager2.create(mContext);

        memoApi = ServiceFactory.create(FileApi.class);
        arrangeApi = ServiceFactory.create(ArrangeApi.class);
        alarmManager = ArrangeManager.getInstance();

        // With a null intent nothing is shown; with an intent that lacks the message extra, the
        // screen closes as cancelled.
        if (intent != null) {
            MessageInfo message = (MessageInfo) intent.getSerializableExtra("EXTRA_MESSAGE");
            if (message == null) {
                getView().finishWithResultCode(Activity.RESULT_CANCELED);
                return;
            }

            // Start of today in milliseconds, divided by 1000 so that it is in seconds like the
            // arrangement's reminded_at.
            long todayTs = DateUtils.getTodayStartMillis() / 1000;
            getView().showArrange(toArrangeInfo(message), todayTs);
        }
    }

    /**
     * Copies the content fields, then lets reminded_at decide the kind: a message with a reminder
     * time becomes an ARRANGE at that time, and one without becomes a MEMO stamped with the
     * current time in seconds. Every draft starts as non-recurring, with RING reminders and source
     * NEW.
     */
    private ArrangeInfo toArrangeInfo(MessageInfo msg) {
        ArrangeInfo arr = new ArrangeInfo();
        arr.text = msg.text;
        arr.voice = msg.voice;
        arr.emoticon = msg.emoticon;
        // A lone image is wrapped in a one-element list only when the images list is empty;
        // otherwise the images list is used as it stands, even if it is null.
        if (ValidateUtil.isEmpty(msg.images) && msg.image != null) {
            arr.images = new ArrayList<>();
            arr.images.add(msg.image);
        } else {
            arr.images = msg.images;
        }
        arr.location = msg.location;
        arr.recurrence_mode = "NO";
        if (msg.reminded_at != null) {
            arr.reminded_at = msg.reminded_at;
            arr.type_mode = "ARRANGE";
        } else {
            arr.reminded_at = System.currentTimeMillis() / 1000;
            arr.type_mode = "MEMO";
        }

        arr.reminded_mode = "RING";
        arr.source = "NEW";
        return arr;
    }

    /**
     * The server returns the created arrangement. alarm_time is set on that returned copy, 1 when
     * alarm is true and -1 otherwise, before it goes to the arrangement manager and the screen
     * finishes.
     */
    public void saveArrange(ArrangeInfo arr, final boolean alarm) {
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.createArrangement(arr);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>() {
            @Override
            public void onData(ArrangeInfo data) {
                data.alarm_time = alarm ? 1L : -1L;
                alarmManager.saveArrange(mContext, data, true, true);
                getView().finishWithSuccess();

            }
        });
    }

    /**
     * A missing file stops the upload and shows a toast asking the user to edit the recording
     * again. Otherwise the file is sent with its MD5 digest, and the string the server returns
     * goes to the view.
     */
    public void uploadVoice(String path) {
        File file = new File(path);
        if (!file.exists()) {
            getView().showToast("录音文件损坏，请重新编辑！");
            return;
        }

        ApiCall<Result<String>> call = memoApi.uploadVoiceFile(Md5Util.fileMd5(file), file);
        getView().attachView(call);
        call.enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String data) {
                getView().onVoiceUploaded(data);
            }
        });
    }

    /**
     * The uploader drives the loading state: start shows the spinner, and both onFailure and
     * onComplete hide it. The "image not exists" toast appears only when the reported failure
     * count is 0. On success the message and the uploaded image list go to the view.
     */
    public void processImages(ArrayList<LocalMedia> images) {
        new ImageUploader(mContext, images, new ImageUploader.UploadCallback() {
            @Override
            public void onFailure(int failed) {
                getView().hideLoading();
                if (failed == 0) {
                    getView().showToastRes(R.string.toast_image_not_exists);
                }
            }

            @Override
            public void start() {
                getView().showLoading();
            }

            @Override
            public void onComplete(String message, ArrayList<ImageInfo> images) {
                getView().hideLoading();
                getView().onEmoticonAndImagesChanged(message, images);
            }
        });
    }

    public void playVoice(final ArrangeInfo arrange, String path) {
        // Playback needs an arrangement and either a stored voice or a non-blank local path.
        if (arrange != null && (arrange.voice != null || !FormatUtils.isBlank(path))) {
            // fall back to the uploaded voice when the local file is unusable
            if (!FormatUtils.isNotBlank(path) || !new File(path).exists()) {
                if (arrange.voice != null && !TextUtils.isEmpty(arrange.voice.voice_id)) {
                    path = ContactUtils.getFileUrl(arrange.voice.voice_id);
                } else {
                    path = null;
                }
            }
            // If neither a local file nor a voice_id is available, nothing plays and the voice
            // animation is left as is.
            if (!TextUtils.isEmpty(path)) {
                getView().startVoicePlayAnim();
                mediaManager.play(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger2.info("onCompletion: " + this + ", arr: " + arrange);
                        // Finishing playback stops the voice animation.
                        getView().stopVoicePlayAnim();
                    }
                });
            }
        }
    }

    /**
     * Stops playback only; stopVoicePlayAnim is not called here.
     */
    public void stopVoice() {
        mediaManager.abandonPlayback();
    }

    @Override
    public void release() {
        mediaManager.release();
    }

    /**
     * Cancelling the dialog does nothing. Confirming closes the screen with RESULT_CANCELED, but
     * only if the view is still attached.
     */
    public void confirmQuit() {
        getView().showAlertWithCancel(ResourceUtil.getString(R.string.text_alert_title),
            ResourceUtil.getString(R.string.alert_msg_edit_quit), ResourceUtil.getString(R.string.alert_btn_cancle), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            }, ResourceUtil.getString(R.string.alert_btn_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getView() != null) {
                        getView().finishWithResultCode(Activity.RESULT_CANCELED);
                    }
                }
            });
    }
}
