/*
 * Drives the screen that creates a new arrangement. It uploads the recorded voice and picked
 * images, posts the new arrangement to the server, stores the server's returned copy in
 * ArrangeManager with an alarm flag, and plays voice notes. handleIntent must run first, because
 * it builds the audio manager, both API services and the ArrangeManager reference that the other
 * methods use; calling them earlier hits null fields. Each server call is handed to the view with
 * attachView and then enqueued, and the view is updated only from the callback's onData.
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
import vlor.net.airing.view.plan.contract.PublishContract;

public class ArrangeCreatePresenter extends PagedPresenterBase<PublishContract.PublishView> implements PublishContract.PublishPresenter {

    /**
     * Created in handleIntent and used by playVoice, stopVoice and release.
     */
    private AudioManager2 mediaManager;
    private ArrangeApi arrangeApi;
    private FileApi voiceApi;
    private ArrangeManager reminderManager;

    @Override
    public void handleIntent(Intent intent){
        // init component
        mediaManager = AudioManager2.create(mContext);

        // api
        voiceApi = ServiceFactory.create(FileApi.class);
        arrangeApi = ServiceFactory.create(ArrangeApi.class);

        reminderManager = ArrangeManager.getInstance();

        // init view
        if(intent != null){
            // A missing EXTRA_UNIX extra passes 0 to initView; with a null intent the view is not
            // initialised at all.
            getView().initView(intent.getLongExtra("EXTRA_UNIX", 0L));
        }
    }

    public void showQuitAlert() {
        // Cancelling runs an empty listener, so the dialog just closes; confirming leaves the
        // screen with RESULT_CANCELED.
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
                        // The view may be detached by the time the user taps, hence the null
                        // check.
                        if(getView() != null) {
                            getView().finishWithResultCode(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }

    public void setAlarm(ArrangeInfo arrange, final boolean isOpen){
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.createArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onAlarmResult(arr);
            }

            public void onAlarmResult(ArrangeInfo arr){
                // The flag is written on the server's returned copy, not on the argument, before
                // it is saved locally: 1 when the alarm is on, -1 when off.
                arr.alarm_time = isOpen ? 1 : -1;
                reminderManager.saveArrange(mContext, arr);
                // reminded_at is in seconds. It is scaled to milliseconds for DateUtils, cut back
                // to the start of that day, then divided by 1000 again, so the view receives that
                // day's start in seconds.
                getView().finishWithResult(DateUtils.getDayStartMillis(arr.reminded_at * 1000) / 1000);
            }
        });
    }

    /**
     * path must name an existing file; otherwise a toast is shown and nothing is sent.
     */
    public void uploadVoice(String path) {
        File audioFile = new File(path);
        if(!audioFile.exists()) {
            getView().showToast("录音文件损坏，请重新编辑！");
            return;
        }
        // The MD5 of the file content travels with the file in the same upload request.
        String audioMd5 = Md5Util.fileMd5(audioFile);
        ApiCall<Result<String>> call = voiceApi.uploadVoiceFile(audioMd5, audioFile);
        getView().attachView(call);
        call.enqueue(new ResultCallback<String>(){
            @Override
            public void onData(String voiceId){
                onUploadResult(voiceId);
            }

            public void onUploadResult(String voiceId){
                getView().onVoiceReady(voiceId);
            }
        });
    }

    public void uploadImages(ArrayList<LocalMedia> imageList){
        // Progress comes back through three callbacks: start shows the loading indicator, and both
        // onFailure and onComplete hide it.
        new ImageUploader(mContext, imageList, new ImageUploader.UploadCallback() {
            @Override
            public void onFailure(int what) {
                getView().hideLoading();
                // Only failure code 0 gets a toast; other codes just hide the loading indicator.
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
                getView().submitContent(text, images);
            }
        });
    }

    public void playVoice(final ArrangeInfo arrange, String voicePath){
        // Nothing happens unless arrange exists and there is either a server voice or a non-blank
        // local path.
        if(arrange != null && (arrange.voice != null || !FormatUtils.isBlank(voicePath))) {
            String path = voicePath;

            // A local recording wins when the path is non-blank and the file exists. Otherwise the
            // URL built from voice_id is used, and without a voice_id path becomes null and
            // nothing plays. For example, an empty voicePath with a voice_id present gives the
            // remote URL.
            if(!FormatUtils.isNotBlank(voicePath) || !(new File(voicePath).exists())){
                if (arrange.voice != null && !TextUtils.isEmpty(arrange.voice.voice_id)) {
                    path = ContactUtils.getFileUrl(arrange.voice.voice_id);
                }else{
                    path = null;
                }
            }

            if(!TextUtils.isEmpty(path)){
                // The animation starts just before playback and is stopped only in the completion
                // callback.
                getView().playVoiceAnimation();
                mediaManager.play(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger2.info("onCompletion: " + this + ", arr: " + arrange);
                        getView().stopVoiceAnimation();
                    }
                });
            }
        }
    }

    public void stopVoice(){
        mediaManager.abandonPlayback();
    }

    @Override
    public void release(){
        mediaManager.release();
    }
}
