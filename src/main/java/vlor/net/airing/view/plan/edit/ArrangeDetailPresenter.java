/*
 * Backs the arrangement detail screen. It deletes arrangements, excludes single dates, ends or
 * splits a recurrence, cycles the reminder mode, plays the voice note, offers sharing, and reloads
 * the plan list on sync events from EventBus. handleIntent must run first, since it registers with
 * EventBus and creates the audio manager and ArrangeApi; release undoes the registration and frees
 * the audio. Each update sent with updateArrangement first stamps updated_ts with the current time
 * in milliseconds, and on success the view updates or removes its entry. Splitting a series chains
 * two server calls: the old series is shortened or deleted first, then a copy is created.
 */
package vlor.net.airing.view.plan.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.ArrayList;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ShareManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.account.contract.MobileContract;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.widget.alertview.OnItemClickListener;

public class ArrangeDetailPresenter extends PagedPresenterBase<PlanContract.PlanView> implements PlanContract.PlanPresenter {

    private AudioManager2 mediaManager;
    private ArrangeApi dataApi;

    @Override
    public void handleIntent(Intent intent) {
        // init component
        EventBus.getDefault().register(this);
        mediaManager = AudioManager2.create(mContext);

        // init data api
        dataApi = ServiceFactory.create(ArrangeApi.class);

        // view data handler
        long day = intent.getLongExtra("unix", -1);
        if(day != -1)day = DateUtils.getDayStartMillis(day * 1000) / 1000;
        String plan_id = intent.getStringExtra("_id");
        getView().showPlanForDate(day, plan_id);
    }

    public void deleteArrange(final ArrangeInfo arrange){
        // On success only the view's entry is removed; the second argument is false here, while
        // splitRecurrence passes true.
        ApiCall<Result<Object>> call = dataApi.deleteArrangement(arrange._id);
        getView().attachView(call);
        call.enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object resp) {
                getView().removeArrange(arrange, false);
            }
        });
    }

    public void excludeDate(ArrangeInfo arrange, long date){
        // An empty exceptDates is replaced with a fresh list before adding, so recurrence itself
        // must be non-null.
        if(ValidateUtil.isEmpty(arrange.recurrence.exceptDates)){
            arrange.recurrence.exceptDates = new ArrayList<>();
        }
        // A date that is already excluded is not added again, but the update is still sent.
        if(!arrange.recurrence.exceptDates.contains(date)){
            arrange.recurrence.exceptDates.add(date);
        }

        arrange.updated_ts = System.currentTimeMillis();

        ApiCall<Result<ArrangeInfo>> call = dataApi.updateArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                getView().updateArrange(arr, false);
            }
        });
    }

    public void setEndDate(final ArrangeInfo arrange, long date){
        // end_at is written even when the arrangement ends up deleted. If the series starts on or
        // after the new end date, no occurrence remains, so it is deleted instead. For example,
        // start_at 500 with date 500 deletes, and with date 800 it updates.
        arrange.recurrence.end_at = date;
        if(arrange.recurrence.start_at >= date) {
            ApiCall<Result<Object>> call = dataApi.deleteArrangement(arrange._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>(){
                @Override
                public void onData(Object resp) {
                    getView().removeArrange(arrange, false);
                }
            });

        }else{
            arrange.updated_ts = System.currentTimeMillis();
            ApiCall<Result<ArrangeInfo>> call = dataApi.updateArrangement(arrange);
            getView().attachView(call);
            call.enqueue(new ResultCallback<ArrangeInfo>(){
                @Override
                public void onData(ArrangeInfo arr){
                    onArrangeResult(arr);
                }

                public void onArrangeResult(ArrangeInfo arr){
                    getView().updateArrange(arr, false);
                }
            });
        }
    }

    public void toggleRemindMode(final ArrangeInfo arrange){
        // Cycles SILENT to VIBTATE to RING and back to SILENT. A null or empty mode also becomes
        // SILENT, and any other non-empty value stays unchanged but is still sent.
        if(!"RING".equals(arrange.reminded_mode) && !FormatUtils.isEmpty(arrange.reminded_mode)) {
            if("SILENT".equals(arrange.reminded_mode)){
                arrange.reminded_mode = "VIBTATE";
            }else if("VIBTATE".equals(arrange.reminded_mode)){
                arrange.reminded_mode = "RING";
            }
        }else{
            arrange.reminded_mode = "SILENT";
        }
        arrange.updated_ts = System.currentTimeMillis();

        ApiCall<Result<ArrangeInfo>> call = dataApi.updateArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                // The view gets onAlarmChanged here rather than updateArrange.
                getView().onAlarmChanged(arr);
            }
        });
    }

    public void splitRecurrence(final ArrangeInfo arrange, final long day_at){
        // The original end is captured before the update branch overwrites end_at with day_at, so
        // the new copy still runs to the old end.
        final long recurrence_end_at = arrange.recurrence.end_at;
        // Example: start_at 1000, day_at 5000 and end_at 9000 shorten the old series to 1000..5000
        // and create a copy spanning 5000..9000. With start_at 5000, the old series is deleted and
        // the copy spans 5000..9000.
        if(arrange.recurrence.start_at >= day_at) {
            ApiCall<Result<Object>> call = dataApi.deleteArrangement(arrange._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>(){
                @Override
                public void onData(Object resp) {
                    getView().removeArrange(arrange, true);
                    // The copy is created only after the delete succeeds, from the same object the
                    // view was just given to remove.
                    saveAsNewArrange(arrange, day_at, recurrence_end_at);
                }
            });

        }else {
            arrange.updated_ts = System.currentTimeMillis();
            arrange.recurrence.end_at = day_at;
            ApiCall<Result<ArrangeInfo>> call = dataApi.updateArrangement(arrange);
            getView().attachView(call);
            call.enqueue(new ResultCallback<ArrangeInfo>() {
                @Override
                public void onData(ArrangeInfo arr) {
                    onArrangeResult(arr);
                }

                public void onArrangeResult(ArrangeInfo arr) {
                    getView().updateArrange(arr, true);
                    // The new series is created only after the shortened one has been accepted and
                    // shown.
                    saveAsNewArrange(arrange, day_at, recurrence_end_at);
                }
            });
        }
    }

    /**
     * Reuses and mutates the passed object. It advances the reminder mode by the same cycle as
     * toggleRemindMode, clears message_id and proxy_user, sets the new recurrence range and marks
     * source as NEW, then creates it on the server.
     */
    private void saveAsNewArrange(final ArrangeInfo arrange, long start_at, long end_at){
        if(!"RING".equals(arrange.reminded_mode) && !FormatUtils.isEmpty(arrange.reminded_mode)) {
            if("SILENT".equals(arrange.reminded_mode)){
                arrange.reminded_mode = "VIBTATE";
            }else if("VIBTATE".equals(arrange.reminded_mode)){
                arrange.reminded_mode = "RING";
            }
        }else{
            arrange.reminded_mode = "SILENT";
        }

        arrange.message_id = null;
        arrange.proxy_user = null;
        // In the delete branch of splitRecurrence, updated_ts is not refreshed, so created_ts
        // takes whatever stamp the arrangement already had.
        arrange.created_ts = arrange.updated_ts;

        arrange.recurrence.start_at = start_at;
        arrange.recurrence.end_at = end_at;
        arrange.source = "NEW";

        ApiCall<Result<ArrangeInfo>> call = dataApi.createArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>(){
            @Override
            public void onData(ArrangeInfo arr){
                onArrangeResult(arr);
            }

            public void onArrangeResult(ArrangeInfo arr){
                getView().onArrangeUpdated(arr);
            }
        });
    }

    public void playVoice(final ArrangeInfo arrange){
        // Only the server copy is played: without a voice_id, path stays null and nothing happens.
        if(arrange != null && arrange.voice != null) {
            String path = null;

            if (!TextUtils.isEmpty(arrange.voice.voice_id)) {
                path = ContactUtils.getFileUrl(arrange.voice.voice_id);
            }

            if(!TextUtils.isEmpty(path)){
                getView().onVoicePlayStart(arrange);
                mediaManager.play(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger2.info("onCompletion: " + this + ", arr: " + arrange);
                        getView().onVoicePlayStop(arrange);
                    }
                });
            }
        }
    }

    /**
     * Events 0, 1 and 3 (full and incremental sync) reload the plans; any other value is ignored. The view is checked
     * for null because an event can arrive when no view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArrangeEvent(EventEnum eventType){
        if((eventType.event == EventEnum.EVENT_ARRANGE_SYNC_SUCCESS || eventType.event == EventEnum.EVENT_PROXY_ARRANGE_SYNC_END) && getView() != null){
            getView().showPlans();
        }else if(eventType.event == EventEnum.EVENT_ARRANGE_SYNC_ERROR && getView() != null){
            getView().showPlans();
        }
    }

    public void stopVoice(){
        mediaManager.abandonPlayback();
    }

    public void showLoginAlert(){
        // Confirming opens the screen from MobileContract.createIntent; cancelling only closes the
        // dialog.
        getView().showAlertWithCancel(ResourceUtil.getString(R.string.text_alert_title),
                ResourceUtil.getString(R.string.alert_login),
                ResourceUtil.getString(R.string.alert_btn_cancle),
                new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                },
                ResourceUtil.getString(R.string.alert_login_confirm),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getView() != null){
                            getView().launch(MobileContract.createIntent(mContext));
                        }
                    }
                });
    }

    public void shareArrange(final ArrangeInfo arrange){
        // The share id is requested from the server first; the action sheet appears only once it
        // arrives.
        ApiCall<Result<String>> call = dataApi.shareArrangement(arrange._id);
        getView().attachView(call);
        call.enqueue(new ResultCallback<String>(){
            @Override
            public void onData(String shareId){
                onImageUploaded(shareId);
            }

            public void onImageUploaded(final String shareId){
                final String imageUrl;
                // The single image field wins over the list. With neither, imageUrl stays null and
                // sharing goes ahead without an image URL.
                if(arrange.image != null){
                    imageUrl = ContactUtils.getFileUrl(arrange.image.image_id);
                }else if(arrange.images != null && arrange.images.size() > 0){
                    imageUrl = ContactUtils.getFileUrl(arrange.images.get(0).image_id);
                }else{
                    imageUrl = null;
                }
                getView().showActionSheet("取 消", new String[]{"朋友圈", "微信好友"}, new OnItemClickListener(){
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Any position outside 0 and 1 is ignored.
                        if (position >= 2 || position < 0) {
                            return;
                        }
                        CharSequence arrangeTxt = arrange.text;
                        // Null or whitespace-only text is replaced by the msg_share_content
                        // string.
                        if (arrangeTxt == null || TextUtils.isEmpty(arrangeTxt.toString().trim())) {
                            arrangeTxt = ResourceUtil.getString(R.string.msg_share_content);
                        }
                        // Sheet position 0 is passed to ShareManager as 1, and position 1 as 0.
                        ShareManager.shareWebpageWithImage(mContext, position == 0 ? 1 : 0, ResourceUtil.getString(R.string.app_name), arrangeTxt.toString(), shareId, imageUrl);
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        // Without unregistering, this presenter would keep receiving sync events after its screen
        // is gone.
        EventBus.getDefault().unregister(this);
        mediaManager.release();
    }
}
