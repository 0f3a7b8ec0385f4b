/*
 * Drives the screen for creating an alarm or timer by voice. User taps and voice commands are
 * forwarded to a VoiceRecordPresenter, and the VoiceRecordView methods implemented here
 * (showRecording, onVolumeChanged, showLabel, showRecordResult, showTimePicker, showPickedTime,
 * showIdle) switch which views are visible. Times pass between view and presenter in seconds: for
 * type 101 they are absolute epoch seconds, otherwise a duration, and the picker helpers convert
 * them to and from milliseconds. The event text lives only in mEditEvent and is read when saving.
 * Cancelling from the appbar, from a voice command or through the view contract ends in showIdle,
 * which only notifies the CancelListener set through setListener.
 */
package vlor.net.airing.view.main.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.utils.AnalyticsEvents;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.base.fragment.BaseFragment;
import vlor.net.airing.view.main.compose.SpeechPresenter;
import vlor.net.airing.view.main.navigation.VoiceRecordContract;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.pickerview.TimePickerView;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class MsgFastFragment extends BaseFragment implements VoiceRecordContract.VoiceRecordView, Appbar.OnAppbarClickListener {

	@BindView(R.id.appbar)
	Appbar mAppbar;

	@BindView(R.id.text_type)
	TextView mTextType;

	@BindView(R.id.text_title)
	TextView mTextTitle;

	@BindView(R.id.text_subtitle)
	TextView mTextSubtitle;

	@BindView(R.id.text_tip1)
	TextView mTextTip1;

	@BindView(R.id.text_tip2)
	TextView mTextTip2;

	@BindView(R.id.voice_view)
	VoiceLineView mVoiceView;

	@BindView(R.id.line_dashed)
	View mLineDashed;

	@BindView(R.id.img_voice)
	ImageView mImgVoice;

	@BindView(R.id.img_submit)
	ImageView mImgSubmit;

	@BindView(R.id.view_event_bg)
	View mViewEventBg;

	@BindView(R.id.edit_event)
	EditText mEditEvent;

	@BindView(R.id.text_event)
	TextView mTextEvent;

	/**
	 * Single receiver of cancel notifications; it stays null until setListener is called, and
	 * while it is null showIdle does nothing.
	 */
	private CancelListener listener;

	@Override
	protected Contract.Presenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_msg_fast;
	}

	@Override
	protected void initView() {
		mAppbar.setOnAppbarClickListener(this, true);
	}

	/**
	 * Subclasses may override this to supply another presenter; createPresenter returns its
	 * result, and every cast of presenter in this class assumes that object.
	 */
	protected VoiceRecordContract.VoiceRecordPresenter newPresenter() {
		return new SpeechPresenter();
	}

	/**
	 * Asks the presenter to begin recognition; reached from the voice image click and from voice
	 * command index 20000.
	 */
	public void startVoiceInput() {
		((VoiceRecordContract.VoiceRecordPresenter) presenter).requestRecognition();
	}

	public void stopVoiceInput() {
		((VoiceRecordContract.VoiceRecordPresenter) presenter).cancelRecognition();
	}

	@Override
	public void showRecording() {
		// Recording layout: the help texts and the volume line are shown, while the result views,
		// the edit field and both action images are hidden.
		mAppbar.setTitleTextVisibility(View.VISIBLE);
		mTextType.setVisibility(View.INVISIBLE);
		mTextTitle.setClickable(false);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(R.string.msg_fast_help);
		mTextSubtitle.setVisibility(View.GONE);
		mTextTip1.setVisibility(View.VISIBLE);
		mTextTip1.setText(R.string.msg_fast_help1);
		mTextTip2.setVisibility(View.VISIBLE);
		mTextTip2.setText(R.string.msg_fast_help2);
		mVoiceView.setVisibility(View.VISIBLE);
		mLineDashed.setVisibility(View.GONE);
		mImgVoice.setVisibility(View.GONE);
		mImgSubmit.setVisibility(View.GONE);
		mViewEventBg.setVisibility(View.GONE);
		mEditEvent.setVisibility(View.GONE);
		mTextEvent.setVisibility(View.GONE);

		// The focus listener is set again on each call, replacing the earlier one. Gaining focus
		// shows the event background, hides the appbar back image and fades the label out, and
		// losing focus reverses all three.
		mEditEvent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mViewEventBg.setVisibility(View.VISIBLE);
					mAppbar.setLeftImageVisible(View.GONE);
					AnimationHelper.fadeOut(mTextEvent);
				} else {
					mViewEventBg.setVisibility(View.GONE);
					mAppbar.setLeftImageVisible(View.VISIBLE);
					AnimationHelper.fadeIn(mTextEvent);
				}
			}
		});
	}

	@Override
	public void onVolumeChanged(int volume) {
		// Maps raw volume onto a log scale: 10 gives 25, 100 gives 50 and 1000 gives 75. Values of
		// 1 or less stay 0, which also keeps log10 away from zero and negatives, where it would
		// give negative infinity or NaN.
		double ratio = 0;
		if (volume > 1) {
			ratio = 25 * Math.log10(volume);
		}
		mVoiceView.setVolume((int) ratio);
	}

	@Override
	public void showLabel(String label, int type) {
		// Type 0 shows the label as the title with the second pair of tips, type 1 shows it as the
		// subtitle with no tips, and any other type shows it as the title with no tips. All three
		// then hide the volume line and show the voice image.
		if (type == 0) {
			mTextTitle.setText(label);
			mTextTitle.setClickable(false);
			mTextTitle.setVisibility(View.VISIBLE);
			mTextSubtitle.setVisibility(View.GONE);
			mTextTip1.setVisibility(View.VISIBLE);
			mTextTip2.setVisibility(View.VISIBLE);
			mTextTip1.setText(R.string.msg_fast_help3);
			mTextTip2.setText(R.string.msg_fast_help4);
		} else if (type == 1) {
			mTextSubtitle.setText(label);
			mTextTitle.setVisibility(View.GONE);
			mTextTip1.setVisibility(View.GONE);
			mTextTip2.setVisibility(View.GONE);
			mTextSubtitle.setVisibility(View.VISIBLE);
		} else {
			mTextTitle.setText(label);
			mTextTitle.setClickable(false);
			mTextTitle.setVisibility(View.VISIBLE);
			mTextSubtitle.setVisibility(View.GONE);
			mTextTip1.setVisibility(View.GONE);
			mTextTip2.setVisibility(View.GONE);
		}
		mAppbar.setTitleTextVisibility(View.GONE);
		mTextType.setVisibility(View.INVISIBLE);
		mVoiceView.setVisibility(View.GONE);
		mLineDashed.setVisibility(View.GONE);
		mImgVoice.setVisibility(View.VISIBLE);
		mImgSubmit.setVisibility(View.GONE);
	}

	@Override
	public void showRecordResult(int type, long seconds, String event) {
		mAppbar.setTitleTextVisibility(View.GONE);
		mImgSubmit.setVisibility(View.VISIBLE);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextSubtitle.setVisibility(View.GONE);
		mTextTip1.setVisibility(View.GONE);
		mTextTip2.setVisibility(View.GONE);
		mVoiceView.setVisibility(View.GONE);
		mImgVoice.setVisibility(View.VISIBLE);
		mLineDashed.setVisibility(View.VISIBLE);
		mTextType.setVisibility(View.VISIBLE);

		// 101 为闹钟，其余为计时器
		if (type == 101) {
			// todaySec is the start of today in epoch seconds. With seconds = todaySec + 28800 the
			// difference is below 86400, so the today label is used; with todaySec + 90000 the
			// tomorrow label is used.
			long todaySec = DateUtils.getTodayStartMillis() / 1000;
			if (seconds - todaySec < 86400L) {
				mTextType.setText(R.string.msg_fast_type_clock_today);
			} else {
				mTextType.setText(R.string.msg_fast_type_clock_tomorrow);
			}
			mTextTitle.setText(DateUtils.formatSeconds(seconds, "HH:mm"));
		} else {
			mTextType.setText(R.string.msg_fast_type_timer);
			mTextTitle.setText(DateUtils.formatDuration(seconds, ":"));
		}
		// The title becomes clickable only in the result state, so a tap on it reaches editTime
		// through onClick.
		mTextTitle.setClickable(true);
		mEditEvent.setText(event);

		// The cursor goes to the end of the text but no further than 10 characters: a 15-character
		// event puts it at 10, a 4-character one at 4. Null or empty text skips the selection.
		if (!TextUtils.isEmpty(event)) {
			String subEvent = event;
			if (event.length() > 10) {
				subEvent = event.substring(0, 10);
			}
			mEditEvent.setSelection(subEvent.length());
		}

		mEditEvent.setVisibility(View.VISIBLE);
		mTextEvent.setVisibility(View.VISIBLE);
	}

	@Override
	public void showTimePicker(int type, long seconds) {
		// Type 101 gets the clock picker and every other type gets the duration picker, the same
		// split used in showRecordResult.
		if (type == 101) {
			showClockPicker(seconds);
		} else {
			showTimerPicker(seconds);
		}
	}

	@Override
	public void showPickedTime(int type, long seconds) {
		if (type == 101) {
			// Same today/tomorrow rule as showRecordResult; the timer branch leaves mTextType
			// unchanged.
			long todaySec = DateUtils.getTodayStartMillis() / 1000;
			if (seconds - todaySec < 86400L) {
				mTextType.setText(R.string.msg_fast_type_clock_today);
			} else {
				mTextType.setText(R.string.msg_fast_type_clock_tomorrow);
			}
			mTextTitle.setText(DateUtils.formatSeconds(seconds, "HH:mm"));
		} else {
			mTextTitle.setText(DateUtils.formatDuration(seconds, ":"));
		}
	}

	@Override
	public void showIdle() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	private void showClockPicker(long curSeconds) {
		// The picker range spans 86400000 ms, one day, starting from the time DateUtils.getDate
		// gives. curSeconds is scaled to milliseconds for display, and the picked date is divided
		// back into epoch seconds.
		TimePickerView pvTime = new TimePickerView(getActivity(), TimePickerView.Type.DAY_HOUR_MIN, R.layout.item_msg_fast_pickerview);
		long todayMillis = DateUtils.getDate().getTime();
		pvTime.setRangeTime(todayMillis, todayMillis + 86400000L);
		pvTime.setTime(new Date(curSeconds * 1000));
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				((VoiceRecordContract.VoiceRecordPresenter) presenter).onTimePicked(date.getTime() / 1000);
			}
		});
		pvTime.show();
	}

	private void showTimerPicker(long curSeconds) {
		TimePickerView pvTime = new TimePickerView(getActivity(), TimePickerView.Type.HOUR_MIN_SEC, R.layout.item_msg_fast_pickerview);
		// A duration is shown as a time of day counted from today's start: 90 seconds becomes
		// todayMillis + 90000, and subtracting todayMillis on pick gives 90 back. todayMillis is
		// final so the listener can read it.
		final long todayMillis = DateUtils.getTodayStartMillis();
		pvTime.setRangeTime(todayMillis, todayMillis + 86400000L);
		pvTime.setTime(new Date(curSeconds * 1000 + todayMillis));
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				((VoiceRecordContract.VoiceRecordPresenter) presenter).onTimePicked((date.getTime() - todayMillis) / 1000);
			}
		});
		pvTime.show();
	}

	@OnClick({
			2131755269,
			2131755366,
			2131755371,
			2131755277,
			2131755374,
			2131755373
	})
	public void onClick(View v) {
		// The keyboard is hidden after every click except on the event field or its label, which
		// open it instead; an id that matches no case only hides it.
		boolean hideSoftInput = true;
		switch (v.getId()) {
			case R.id.edit_event:
			case R.id.text_event: {
				hideSoftInput = false;
				ViewUtils.showSoftInput2(mEditEvent);
			}
			break;
			case R.id.text_title: {
				((VoiceRecordContract.VoiceRecordPresenter) presenter).editTime();
			}
			break;
			case R.id.img_voice: {
				startVoiceInput();
			}
			break;
			case R.id.img_submit: {
				((VoiceRecordContract.VoiceRecordPresenter) presenter).saveAlarm(mEditEvent.getText().toString());
			}
			break;
		}
		if (hideSoftInput) {
			ViewUtils.hideSoftInput(getActivity());
		}
	}

	@Override
	public void onAppbarClick(View view, int id) {
		// Every appbar click is treated as cancel, whatever the id.
		showIdle();
	}

	/**
	 * Replaces any earlier listener; passing null turns cancel notifications off.
	 */
	public void setListener(CancelListener listener) {
		this.listener = listener;
	}

	public interface CancelListener {
		void onCancel();
	}

	// 解析指令
	@Override
	public void attachView(AsrManager.MatchResult result) {
		// Index 20000 restarts voice input, 20001 cancels through showIdle, and 20002 saves with
		// the current event text. Any other index triggers nothing here but is still tracked.
		switch (result.matchIndex) {
			case 20000:
				startVoiceInput();
				break;
			case 20001:
				showIdle();
				break;
			case 20002:
				((VoiceRecordContract.VoiceRecordPresenter) presenter).saveAlarm(mEditEvent.getText().toString());
				break;
		}
		AnalyticsEvents.trackPageEvent(12, result.matchIndex);
	}

	// 指令列表
	@Override
	protected List<AsrManager.SpeechItem> createPopupItems() {
		// Each match index gets one final phrase and one or two partial phrases. A phrase only
		// triggers an action if its index matches a case in attachView.
		ArrayList<AsrManager.SpeechItem> items = new ArrayList<>();
		items.add(AsrManager.createFinalItem(20002, "确定"));
		items.add(AsrManager.createPartialItem(20002, "对了"));
		items.add(AsrManager.createFinalItem(20001, "取消"));
		items.add(AsrManager.createPartialItem(20001, "返回"));
		items.add(AsrManager.createFinalItem(20000, "重说"));
		items.add(AsrManager.createPartialItem(20000, "再来"));
		items.add(AsrManager.createPartialItem(20000, "重录"));
		return items;
	}
}
