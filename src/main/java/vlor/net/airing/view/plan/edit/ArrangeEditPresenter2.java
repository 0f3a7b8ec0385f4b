/*
 * Drives the screen that revises an existing arrangement, received as a serialized ArrangeInfo
 * plus a date. Plain edits update the record on the server and pass the returned copy to
 * ArrangeManager.finishArrange. stopRecurrence and stopRecurrenceWithAlarm first shorten or delete
 * the old series lastArr; only after that call succeeds is arrange created as a new record and
 * saved with its alarm flag. Voice upload, image upload, playback and the quit alert follow the
 * same steps as the create screen. handleIntent must run before any other method, since it builds
 * the audio manager, the API services and the ArrangeManager reference.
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

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ImageUploader;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.activity.ReviseActivity;
import vlor.net.airing.view.plan.contract.ReviseContract;

public class ArrangeEditPresenter2 extends PagedPresenterBase<ReviseContract.ReviseView> implements ReviseContract.RevisePresenter{

    private AudioManager2 mediaManager;
    private ArrangeApi arrangeApi;
    private FileApi voiceApi;
    private ArrangeManager reminderManager;

    @Override
    public void handleIntent(Intent intent){
        mediaManager = AudioManager2.create(mContext);
        voiceApi = ServiceFactory.create(FileApi.class);
        arrangeApi = ServiceFactory.create(ArrangeApi.class);

        reminderManager = ArrangeManager.getInstance();

        // init view
        if(intent != null){
            // getSerializableExtra yields null when EXTRA_ARRANGE is absent, and EXTRA_DATE
            // defaults to 0; both go to showArrange unchecked.
            ArrangeInfo arr = (ArrangeInfo) intent.getSerializableExtra("EXTRA_ARRANGE");
            long date = intent.getLongExtra("EXTRA_DATE", 0L);
            getView().showArrange(arr, date);
        }
    }

    public void setAlarm(ArrangeInfo arrange, final boolean isOpen){
        // Unlike the create screen, this updates the existing record and then calls finishArrange
        // rather than saveArrange on the returned copy.
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                // 1 marks the alarm as on and -1 as off; the flag is set on the server's copy
                // before it is stored.
                arr.alarm_time = isOpen ? 1 : -1;
                reminderManager.finishArrange(mContext, arr);
                // Day start in seconds: reminded_at is scaled to milliseconds for DateUtils and
                // then divided back.
                getView().finishWithResult(DateUtils.getDayStartMillis(arr.reminded_at * 1000) / 1000);
            }
        });
    }

    /**
     * Same as setAlarm, but alarm_time is left as the server returned it.
     */
    public void updateReminder(ArrangeInfo arrange){
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                reminderManager.finishArrange(mContext, arr);
                getView().finishWithResult(DateUtils.getDayStartMillis(arr.reminded_at * 1000) / 1000);
            }
        });
    }

    public void stopRecurrence(final ArrangeInfo arrange, final ArrangeInfo lastArr){
        // An end_at of 0 never deletes, so a series without an end always takes the update branch.
        // Otherwise, a start on or after the end leaves no occurrence, and lastArr is deleted both
        // on the server and in ArrangeManager. For example, start_at 700 with end_at 700 deletes,
        // and start_at 700 with end_at 900 updates.
        if(lastArr.recurrence.end_at != 0 && lastArr.recurrence.start_at >= lastArr.recurrence.end_at) {
            ApiCall<Result<Object>> call = arrangeApi.deleteArrangement(lastArr._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>(){
                @Override
                public void onData(Object resp) {
                    reminderManager.deleteArrange(mContext, lastArr);
                    // The new arrangement is created only after the old one is gone, and always
                    // with the alarm on.
                    saveWithAlarm(arrange, true);
                }
            });
        }else{
            ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(lastArr);
            getView().attachView(call);
            call.enqueue(new ResultCallback<ArrangeInfo>(){
                @Override
                public void onData(ArrangeInfo arr){
                    onArrangeResult(arr);
                }

                public void onArrangeResult(ArrangeInfo arr){
                    reminderManager.finishArrange(mContext, arr);
                    saveWithAlarm(arrange, true);
                }
            });
        }
    }

    /**
     * Same flow as stopRecurrence, but it passes the caller's isOpen to saveWithAlarm instead of
     * true.
     */
    public void stopRecurrenceWithAlarm(final ArrangeInfo arrange, final ArrangeInfo lastArr, final boolean isOpen){
        if(lastArr.recurrence.end_at != 0 && lastArr.recurrence.start_at >= lastArr.recurrence.end_at) {
            ApiCall<Result<Object>> call = arrangeApi.deleteArrangement(lastArr._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>(){
                @Override
                public void onData(Object resp) {
                    reminderManager.deleteArrange(mContext, lastArr);
                    saveWithAlarm(arrange, isOpen);
                }
            });
        }else{
            ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(lastArr);
            getView().attachView(call);
            call.enqueue(new ResultCallback<ArrangeInfo>(){
                @Override
                public void onData(ArrangeInfo arr){
                    onArrangeResult(arr);
                }

                public void onArrangeResult(ArrangeInfo arr){
                    reminderManager.finishArrange(mContext, arr);
                    saveWithAlarm(arrange, isOpen);
                }
            });
        }
    }

    private void saveWithAlarm(ArrangeInfo arrange, final boolean isOpen){
        // Always creates a new server record from arrange. The returned copy gets the alarm flag
        // and is saved in ArrangeManager, and the screen then finishes with success.
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.createArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                arr.alarm_time = isOpen ? 1 : -1;
                reminderManager.saveArrange(mContext, arr);
                getView().finishWithSuccess();
            }
        });
    }

    public void uploadVoice(String path) {
        File audioFile = new File(path);
        // A missing file stops here with a toast; otherwise the MD5 of the content is sent along
        // with the file.
        if(!audioFile.exists()) {
            getView().showToast("录音文件损坏，请重新编辑！");
            return;
        }
        String audioMd5 = Md5Util.fileMd5(audioFile);
        ApiCall<Result<String>> call = voiceApi.uploadVoiceFile(audioMd5, audioFile);
        getView().attachView(call);
        call.enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String voice_id) {
                onUploadResult(voice_id);
            }

            public void onUploadResult(String voice_id) {
                // The view receives the id through onVoiceUploaded, the counterpart of the create
                // screen's onVoiceReady.
                getView().onVoiceUploaded(voice_id);
            }
        });
    }

    public void uploadImages(ArrayList<LocalMedia> imageList){
        // start shows loading and both outcomes hide it. Only failure code 0 shows a toast; on
        // success the text and images go to onEmoticonAndImagesChanged.
        new ImageUploader(mContext, imageList, new ImageUploader.UploadCallback() {
            @Override
            public void onFailure(int what) {
                getView().hideLoading();
                if(what == 0){
                    getView().showToastRes(R.string.toast_image_not_exists);
                }
            }

            @Override
            public void start() {
                getView().showLoading();
            }

            @Override
            public void onComplete(String text, ArrayList<ImageInfo> images) {
                getView().hideLoading();
                getView().onEmoticonAndImagesChanged(text, images);
            }
        });
    }

    public void playVoice(final ArrangeInfo arrange, String voicePath){
        if(arrange != null && (arrange.voice != null || !FormatUtils.isBlank(voicePath))) {
            String path = voicePath;

            // The local file is used first if the path is non-blank and exists, then the URL from
            // voice_id; otherwise path is null and nothing plays.
            if(!FormatUtils.isNotBlank(voicePath) || !(new File(voicePath).exists())){
                if (arrange.voice != null && !TextUtils.isEmpty(arrange.voice.voice_id)) {
                    path = ContactUtils.getFileUrl(arrange.voice.voice_id);
                }else{
                    path = null;
                }
            }

            if(!TextUtils.isEmpty(path)){
                getView().startVoicePlayAnim();
                mediaManager.play(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger2.info("onCompletion: " + this + ", arr: " + arrange);
                        getView().stopVoicePlayAnim();
                    }
                });
            }
        }
    }

    public void stopVoice(){
        mediaManager.abandonPlayback();
    }

    /**
     * Only informs the user; confirm closes the alert through the screen's Back handling.
     */
    public void showReviseAlert() {
        // The confirm handler casts the view to ReviseActivity, so this alert needs the view to be
        // that activity; any other view type throws ClassCastException on confirm.
        getView().showAlert(
                ResourceUtil.getString(R.string.alert_revise_title),
                ResourceUtil.getString(R.string.alert_revise_content),
                ResourceUtil.getString(R.string.alert_revise_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ReviseActivity) getView()).onBackPressed();
                    }
                }
        );
    }

    public void showQuitAlert() {
        // Cancel just closes the dialog; confirm finishes with RESULT_CANCELED if a view is still
        // attached.
        getView().showAlertWithCancel(
                ResourceUtil.getString(R.string.text_alert_title),
                ResourceUtil.getString(R.string.alert_msg_edit_quit),
                ResourceUtil.getString(R.string.alert_btn_cancle),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                },
                ResourceUtil.getString(R.string.alert_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getView() != null) {
                            getView().finishWithResultCode(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }

    @Override
    public void release(){
        // Frees the player. Unlike the detail presenter, there is no EventBus registration to
        // undo.
        mediaManager.release();
    }
}
