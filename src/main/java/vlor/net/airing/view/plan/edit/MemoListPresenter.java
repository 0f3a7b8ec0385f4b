/*
 * Shows the arrangements and memos of one day, taken from a local helper; deletes or skips them on
 * the server; plays their voice notes; and tells the calling screen whether anything changed.
 * handleIntent must run first: it creates the helper, the audio manager and the API, normalises
 * the date, and does the first load. arranges holds the latest query result. isDelete is set by
 * every successful server change, and finishWithResult reads it.
 */
package vlor.net.airing.view.plan.edit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.MemoHelper;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.contract.MemoContract;
import net.elvinia.app.library.http.ApiCall;

public class MemoListPresenter extends PagedPresenterBase<MemoContract.MemoView> implements MemoContract.MemoPresenter {

    /**
     * Day shown, in seconds at the start of that day.
     */
    private long date;
    /**
     * Set by each successful delete, skip or end-of-series call; it makes finishWithResult return
     * RESULT_OK.
     */
    private boolean isDelete;
    private MemoHelper memoHelper;
    private ArrangeApi arrangeApi;
    private ArrayList<ArrangeInfo> arranges;
    private AudioManager2 mediaManager;

    @Override
    public void handleIntent(Intent intent) {
        memoHelper = new MemoHelper();
        mediaManager = AudioManager2.create(mContext);
        arrangeApi = ServiceFactory.create(ArrangeApi.class);

        arranges = new ArrayList<>();
        // EXTRA_DATE is in seconds, and 0 means today. A given value is turned into milliseconds,
        // cut to the start of its day, and turned back into seconds.
        date = intent.getLongExtra("EXTRA_DATE", 0);
        if (date != 0) {
            date = DateUtils.getDayStartMillis(date * 1000) / 1000;
        } else {
            date = DateUtils.getTodayStartMillis() / 1000;
        }
        loadMemos();
    }

    /**
     * Resets the helper to the day, then prefers the queryBefore results and falls back to
     * queryAfter. If both are empty, the empty state is shown.
     */
    public void loadMemos() {
        arranges.clear();
        memoHelper.resetAll(date);
        arranges = memoHelper.queryBefore();
        if (ValidateUtil.isEmpty(arranges)) {
            arranges = memoHelper.queryAfter();
        }
        if (ValidateUtil.isEmpty(arranges)) {
            getView().showEmpty();
        } else {
            getView().showArranges(arranges, false);
        }
    }

    /**
     * Unlike loadMemos it does not reset the helper, and when there are no results it calls
     * hideEmpty.
     */
    public void loadArranges() {
        arranges.clear();
        arranges = memoHelper.queryBefore();
        if (!ValidateUtil.isEmpty(arranges)) {
            getView().showArranges(arranges, false);
        } else {
            getView().hideEmpty();
        }
    }

    /**
     * Shows the queryAfter results with the flag set to true. When there are none, the view is
     * asked to refresh its list.
     */
    public void loadMemosOnly() {
        arranges.clear();
        arranges = memoHelper.queryAfter();
        if (!ValidateUtil.isEmpty(arranges)) {
            getView().showArranges(arranges, true);
        } else {
            getView().refreshList();
        }
    }

    /**
     * Uses the same before-then-after fallback without resetting, and passes the result, even if
     * empty, to showDeleted.
     */
    public void refreshList() {
        arranges = memoHelper.queryBefore();
        if (ValidateUtil.isEmpty(arranges)) {
            arranges = memoHelper.queryAfter();
        }
        getView().showDeleted(arranges);
    }

    /**
     * Resets the helper with the position as a filter, then reloads with the same fallback as
     * loadMemos.
     */
    public void removeAt(int position) {
        arranges.clear();
        memoHelper.resetWithFilter(date, position);
        arranges = memoHelper.queryBefore();
        if (ValidateUtil.isEmpty(arranges)) {
            arranges = memoHelper.queryAfter();
        }
        if (ValidateUtil.isEmpty(arranges)) {
            getView().showEmpty();
        } else {
            getView().showRefreshed(arranges);
        }
    }

    /**
     * The server delete runs first. Only when it succeeds is the local copy updated and then
     * deleted, and the view told which position to drop.
     */
    public void removeArrange(final int position, final ArrangeInfo arrange) {
        ApiCall<Result<Object>> call = arrangeApi.deleteArrangement(arrange._id);
        getView().attachView(call);
        call.enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                isDelete = true;
                memoHelper.updateArrange(arrange);
                memoHelper.deleteArrange(arrange);
                getView().onArrangeRemoved(position, arrange);
            }
        });
    }

    public void exceptDate(final int position, final ArrangeInfo arrange) {
        // A null list and an empty one are both replaced with a fresh list.
        if (ValidateUtil.isEmpty(arrange.recurrence.exceptDates)) {
            arrange.recurrence.exceptDates = new ArrayList<>();
        }
        // skip only this day's occurrence of the recurring arrangement
        long reminded_ts = DateUtils.getDayStartMillis(arrange.reminded_at2 * 1000) / 1000;
        if (!arrange.recurrence.exceptDates.contains(reminded_ts)) {
            arrange.recurrence.exceptDates.add(reminded_ts);
        }
        // updated_ts is in milliseconds, unlike the second-based dates. The arrangement is changed
        // in memory before the request, so a failed call leaves those changes in place.
        arrange.updated_ts = System.currentTimeMillis();
        ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(arrange);
        getView().attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>() {
            @Override
            public void onData(ArrangeInfo data) {
                isDelete = true;
                memoHelper.addArrange(data);
                getView().onArrangeRemoved(position, arrange);
            }
        });

    }

    public void endRecurrence(final ArrangeInfo arrange) {
        // Ends the series at the start of the shown occurrence's day.
        long reminded_ts = DateUtils.getDayStartMillis(arrange.reminded_at2 * 1000) / 1000;
        arrange.recurrence.end_at = reminded_ts;
        // When the series starts on or after that day, no occurrence would remain, so the
        // arrangement is deleted rather than updated. The boolean passed to onRecurrenceEnded
        // tells the view which path was taken.
        if (arrange.recurrence.start_at >= reminded_ts) {
            ApiCall<Result<Object>> call = arrangeApi.deleteArrangement(arrange._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>() {
                @Override
                public void onData(Object data) {
                    isDelete = true;
                    memoHelper.updateArrange(arrange);
                    memoHelper.deleteArrange(arrange);
                    getView().onRecurrenceEnded(arrange, false);
                }
            });
        } else {
            arrange.updated_ts = System.currentTimeMillis();
            ApiCall<Result<ArrangeInfo>> call = arrangeApi.updateArrangement(arrange);
            getView().attachView(call);
            call.enqueue(new ResultCallback<ArrangeInfo>() {
                @Override
                public void onData(ArrangeInfo data) {
                    isDelete = true;
                    memoHelper.addArrange(data);
                    getView().onRecurrenceEnded(arrange, true);
                }
            });
        }

    }

    /**
     * Only the server copy is played, through a URL built from voice_id; a voice without an id
     * plays nothing and fires no callbacks.
     */
    public void playVoice(final ArrangeInfo arrange) {
        if (arrange != null && arrange.voice != null) {
            String path = null;
            if (!TextUtils.isEmpty(arrange.voice.voice_id)) {
                path = ContactUtils.getFileUrl(arrange.voice.voice_id);
            }
            if (!TextUtils.isEmpty(path)) {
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

    public void stopVoice() {
        mediaManager.abandonPlayback();
    }

    /**
     * Without any successful change the activity closes without setting a result.
     */
    public void finishWithResult(Activity activity) {
        if (isDelete) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.finish();
        }
    }

    @Override
    public void release() {
        mediaManager.release();
    }
}
