/*
 * Lets a user compose a message from text, @-mentions of contacts, a voice clip, selected images,
 * a reminder time and a location. Each user action goes to a MsgEditPresenter, and the presenter
 * calls back through the MsgEditView methods to show or remove the matching views. Attachment
 * views are inflated once, inserted into mGroupMessage by addMessageView and detached by
 * removeMessageView. After each change updateSendButton enables the appbar's send text only when
 * there is text or an attached view. Mentions typed after '@' are tracked by AtInputFilter, which
 * feeds the keyword to the contact suggestion strip; drawAtSpans redraws every selected contact's
 * mention as an image span with a click span. Voice commands arrive through AsrManager, which is
 * registered in onResume and unregistered in onPause.
 */
package vlor.net.airing.view.main.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.ShareManager;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.AnalyticsEvents;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.ContactsSearcher;
import vlor.net.airing.utils.TextBitmapUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.adapter.MsgEditPopWindows;
import vlor.net.airing.view.main.compose.ComposePresenter;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.main.navigation.MsgEditIntents.MsgEditPresenter;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.custom.LinkMovementMethodOverride;
import vlor.net.airing.widget.custom.NineGridView;
import vlor.net.airing.widget.keyboard.EmoticonPanelService;
import vlor.net.airing.widget.keyboard.MsgEditKeyBoard;

/**
 * Besides the view callbacks, receives keyboard events (toolbar clicks, finished recordings, clock
 * changes), image button and image clicks from the emoticon service, and changes to the selected
 * image set.
 */
public class MsgEditActivity extends BaseActivity
        implements MsgEditIntents.MsgEditView,
        EmoticonPanelService.OnEmoticonChangedLisenter2,
        EmoticonPanelService.OnEmoticonClickLisenter, MsgEditKeyBoard.OnKeyboardEventListener {
    private LayoutInflater mInflater;
    /**
     * Inflated lazily on first use and then reused. A view counts as shown while its parent is
     * non-null, and updateSendButton and addMessageView rely on that test.
     */
    private ViewGroup voiceView, voiceDetailView, locationView, remindAtView, emoticonView;
    private TextView voiceText, remindAtText, locationText;
    private ImageView mImgVoice, locationImage;
    /**
     * Created by showUserFilter; while it is showing, onBackPressed returns without doing
     * anything.
     */
    private PopupWindow shareTipPopup;
    private NineGridView emoticonGrid;
    @BindView(R.id.edit_msg_text)
    EditText mEditMsgText;
    @BindView(R.id.group_msg_edit)
    ViewGroup mGroupMessage;
    @BindView(R.id.scroll_layout)
    ScrollView mScrollView;
    @BindView(R.id.msg_edit_keyboard)
    MsgEditKeyBoard mKeyBoard;
    @BindView(R.id.img_arrange_switch)
    ImageView mImgArrangeSwitch;
    @BindView(R.id.text_contact_associate)
    TextView mTextContactAssociate;
    @BindView(R.id.group_contact_associate)
    View mGroupContactAssociate;
    @BindView(R.id.text_contact_select)
    TextView mTextContactSelect;
    /**
     * Supplies recent users when only '@' has been typed, and search results once a keyword
     * follows it.
     */
    private ContactsSearcher contactSearcher = new ContactsSearcher(this);

    private int atStartPosition;
    /**
     * Set while the activity edits the text itself. AtInputFilter then lets every change through
     * and clears the lookup flags, so inserted mentions are not read as typing.
     */
    private boolean suppressAtFilter;
    /**
     * atActive is true while the suggestion strip follows the typing after '@'.
     */
    private boolean atActive;
    /**
     * atPending is set together with atActive when '@' is typed, but it survives when
     * showContactAssociate clears atActive for an empty result. A later deletion past the '@' can
     * then turn the lookup back on.
     */
    private boolean atPending;
    /**
     * Keyword last shown in the strip, without the '@'. showSelectedUsers uses its length plus one
     * as the span to delete.
     */
    private String key;
    /**
     * Selected recipients. drawAtSpans draws only these contacts' mentions, and pruneContacts
     * drops any contact whose mention text is gone.
     */
    private ArrayList<UserInfo> contacts = new ArrayList<>();
    // text offset (start or end of a mention) -> contact drawn there
    private SparseArray<UserInfo> contactSpanMap = new SparseArray<>();

    @Override
    protected Contract.Presenter createPresenter() {
        // Delegates to newPresenter, which is protected and so can be overridden to supply another
        // MsgEditPresenter. Every presenter cast below depends on that type.
        return newPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopAsrListener in onPause, so voice commands reach attachView only while
        // the activity is resumed.
        AsrManager.getInstance().startAsrListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a recording still in progress before the activity leaves the foreground and the
        // speech listener is stopped.
        if (mKeyBoard.isRecording()) {
            mKeyBoard.cancelVoiceRecording();
        }
        AsrManager.getInstance().stopAsrListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_edit;
    }

    protected MsgEditIntents.MsgEditPresenter newPresenter() {
        // Both voice and text input for this screen are handled by ComposePresenter.
        return new ComposePresenter();
    }

    @Override
    protected void init() {
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens. ALWAYS_HIDDEN keeps the
        // keyboard closed on entry, so toggleKeyboardOnLoad decides when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInflater = LayoutInflater.from(app);
        mKeyBoard.initEmoticon(this);
        // The keyboard widget watches this field and reports toolbar, recording and clock events
        // back to the activity through the listener set on the next line.
        mKeyBoard.setWatchEditText(mEditMsgText);
        mKeyBoard.setOnKeyboardEventListener(this);
        mKeyBoard.getEmoticonService().setOnEmoticonClickLisenter(this);
        mKeyBoard.getEmoticonService().setOnEmoticonChangedLisenter(this);
        // Replaces the field's filter array, so AtInputFilter sees every edit before it is applied
        // and can reject typing inside a mention by returning "".
        mEditMsgText.setFilters(new InputFilter[]{new AtInputFilter()});
        // LinkMovementMethod lets the ClickableSpan that drawAtSpans puts on each mention receive
        // taps.
        mEditMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        mEditMsgText.setOnTouchListener(new LinkMovementMethodOverride());
        mEditMsgText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event pauses the current speech listener. Returning false leaves the key
                // to be handled by the edit text as usual.
                AsrManager.getInstance().pauseCurrAsrListener(true);
                return false;
            }
        });
    }

    @Override
    public void showMessage(MessageInfo msg, ArrayList<LocalMedia> medias, final boolean openKB) {
        // Fills the editor from a saved message. Images, reminder and voice are restored first;
        // the text is set before drawAtSpans, which replaces it with a spanned copy. A reminded_at
        // of 0 is treated like null, and no reminder view is shown.
        if (!ValidateUtil.isEmpty(medias)) {
            mKeyBoard.getEmoticonService().initSelectdEmoticons(medias);
        }
        if (msg.reminded_at != null && msg.reminded_at != 0) {
            mKeyBoard.setSelectedTime(msg.reminded_at);
            showTimestamp(msg.reminded_at);
        }
        if (msg.voice != null) onRecordingFinished(msg.voice);
        if (!ValidateUtil.isBlank(msg.text)) {
            mEditMsgText.setText(msg.text);
            mEditMsgText.setSelection(msg.text.length());
        } else {
            mEditMsgText.setText("");
            mEditMsgText.setSelection(0);
        }
        if (!ValidateUtil.isEmpty(msg.to_users)) {
            // Uses the message's list object directly as the contacts list, so later adds and
            // prunes change that list.
            contacts = msg.to_users;
            drawAtSpans(msg.text);
        }
        if (msg.location != null) showLocation(msg.location);

        setArrangeSwitch(msg.allow_arrange);

        updateSendButton();
        // Posting defers opening the keyboard until the keyboard view has been laid out.
        mKeyBoard.post(new Runnable() {
            @Override
            public void run() {
                toggleKeyboardOnLoad(openKB);
            }
        });
    }

    private void toggleKeyboardOnLoad(boolean openKB) {
        // With openKB the keyboard opens at once. Otherwise the new-tool permission check runs
        // first, and the keyboard and tool guide follow its result whether it succeeded or not.
        if (openKB) {
            mKeyBoard.toggleSoftKeyboardDelay();
        } else {
            GuideManager.checkNewToolPermission(this, mKeyBoard, new ResultListener() {
                @Override
                public void onResult(boolean success) {
                    mKeyBoard.toggleSoftKeyboardDelay();
                    showToolbarDelayed();
                }
            });
        }
    }

    private void showToolbarDelayed() {
        // The guide on the keyboard toolbar appears 1000 ms after this is posted;
        // onRecordingFinished also calls this method.
        mKeyBoard.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideManager.showNewToolsGuide(mKeyBoard, mKeyBoard.getToolbar());
            }
        }, 1000);
    }

    @OnClick({R.id.img_arrange_switch, R.id.text_contact_select,
            R.id.text_cancle, R.id.group_share_sms, R.id.group_share_wechat, R.id.delete_remind_at})
    public void onClick(View view) {
        // Any of these clicks first closes the mention lookup. Only the arrange switch and the
        // contact select text have actions here; the other ids fall through to default.
        resetAtState();
        switch (view.getId()) {
            case R.id.img_arrange_switch:
                ((MsgEditPresenter) presenter).toggleArrange();
                break;
            case R.id.text_contact_select:
                // Saves the keyboard state before leaving for the recipient picker, so
                // revertKeyboardState can restore it afterwards.
                mKeyBoard.saveState();
                ((MsgEditPresenter) presenter).pickRecipients(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAppbarClick(View view, int type) {
        // The left image acts as back. The right text is the send action: it closes the panel and
        // hands the current text and selected images to the presenter.
        if (type == Appbar.LEFT_IMAGE) {
            onBackPressed();
        } else if (type == Appbar.RIGHT_TEXT) {
            mKeyBoard.closePanel();
            ((MsgEditPresenter) presenter)
                    .addMediaWithText(mEditMsgText.getText().toString(),
                            mKeyBoard.getEmoticonService().getSelectedMedias());
        }
    }

    @Override
    public boolean onToolbarClick(int view) {
        // Toolbar index 0 returns the presenter's isVoiceEnabled answer to the keyboard. Indices 4
        // and 5 open the location and recipient pickers after saving the keyboard state. Every
        // other index returns false.
        resetAtState();
        switch (view) {
            case 0:
                return ((MsgEditPresenter) presenter).isVoiceEnabled();
            case 4:
                mKeyBoard.saveState();
                ((MsgEditPresenter) presenter).pickLocation();
                mKeyBoard.closeOnlyShowSoftKeyboard();
                break;
            case 5:
                mKeyBoard.saveState();
                ((MsgEditPresenter) presenter).pickRecipients(false);
                mKeyBoard.closeOnlyShowSoftKeyboard();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRecordingFinished(VoiceInfo voice) {
        // Also called from showMessage to restore a saved voice clip. The voice view is inflated
        // once with delete and play handlers; each call resizes the bubble to the clip's duration.
        // For example, a duration of 12 is shown as 12".
        showToolbarDelayed();
        ((MsgEditPresenter) presenter).attachVoice(voice);

        if (voiceView == null) {
            voiceView = (ViewGroup) mInflater.inflate(R.layout.item_msg_edit_voice, null);
            voiceDetailView = (ViewGroup) voiceView.findViewById(R.id.group_voice_detail);
            voiceText = (TextView) voiceView.findViewById(R.id.text_voice);
            mImgVoice = (ImageView) voiceView.findViewById(R.id.img_voice);

            voiceView.findViewById(R.id.delete_voice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MsgEditPresenter) presenter).removeVoice();
                }
            });
            voiceDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MsgEditPresenter) presenter).playVoice();
                }
            });
        }
        voiceDetailView.getLayoutParams().width = ContactUtils.computeItemWidth(voice.duration);
        voiceText.setText(voice.duration + "\"");
        // The view is added only when detached, so a second recording updates the same view in
        // place.
        if (voiceView.getParent() == null) addMessageView(voiceView);
        updateSendButton();
    }

    @Override
    public void onClockTimeChanged(Date selectedDate, boolean cleared) {
        // A cleared clock removes the reminder; otherwise the selected date becomes the schedule
        // time.
        if (cleared) {
            ((MsgEditPresenter) presenter).clearReminderTime();
        } else {
            ((MsgEditPresenter) presenter).setScheduleTime(selectedDate);
        }
    }

    @Override
    public void startVoiceRecording() {
        mKeyBoard.startVoiceRecording();
    }

    @Override
    public void removeVoiceView() {
        // The view is only detached and kept for reuse; updateSendButton then sees its null parent
        // as no voice attached.
        mGroupMessage.removeView(voiceView);
        updateSendButton();
    }

    @Override
    public void showVoicePlaying(MessageInfo unsavedMessage) {
        // Pauses speech listening during playback. The cast on the next line requires
        // R.drawable.anim_voice_edit_playing to be an AnimationDrawable.
        AsrManager.getInstance().pauseCurrAsrListener(false);
        mImgVoice.setImageResource(R.drawable.anim_voice_edit_playing);
        ((AnimationDrawable) mImgVoice.getDrawable()).start();
    }

    @Override
    public void showVoiceStopped(MessageInfo voice) {
        // Replacing the animation with a static icon ends the playing look, and resuming the
        // listener pairs with the pause in showVoicePlaying.
        mImgVoice.setImageResource(R.drawable.icon_voice_play_gray3);
        AsrManager.getInstance().resumeCurrAsrListener();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a recording or while the share popup is showing.
        if (mKeyBoard.isRecording() ||
                (shareTipPopup != null && shareTipPopup.isShowing())) return;

        // A clickable send text means there is unsent content, so a quit confirmation is shown.
        // Cancelling it reverts to the keyboard state saved just before; confirming finishes the
        // activity.
        if (getAppbar().getRightTextView().isClickable()) {
            mKeyBoard.saveState();
            mKeyBoard.closePanel();
            showAlertWithCancel(
                    ResourceUtil.getString(R.string.text_alert_title),
                    ResourceUtil.getString(R.string.alert_msg_edit_quit),
                    ResourceUtil.getString(R.string.alert_btn_cancle),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mKeyBoard.revertState();
                        }
                    },
                    ResourceUtil.getString(R.string.alert_btn_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
        } else {
            if (mKeyBoard.isShow()) mKeyBoard.closePanel();
            finish();
        }
    }

    @Override
    public void setArrangeSwitch(boolean open) {
        mImgArrangeSwitch.setImageResource(open ? R.drawable.icon_arrange_open :
                R.drawable.icon_arrange_close);
    }

    @Override
    public void showUsers(ArrayList<UserInfo> users) {
        // Diffs the old and new recipient lists. For example, contacts [A, B] and users [B, C]
        // give deleteUsers [A] and addUsers [C]. "@C" with its spacing is inserted at the cursor,
        // A's mention is removed from the string, contacts becomes [B, C], and the text is
        // redrawn. The i-- after each remove keeps the loop on the element that shifted into slot
        // i.
        int index = 0;
        ArrayList<UserInfo> deleteUsers = new ArrayList<>();
        if (!ValidateUtil.isEmpty(contacts)) {
            deleteUsers.addAll(contacts);
            if (!ValidateUtil.isEmpty(users)) {
                for (int i = 0; i < deleteUsers.size(); i++) {
                    UserInfo info = deleteUsers.get(i);
                    if (users.contains(info)) {
                        deleteUsers.remove(i);
                        i--;
                    }
                }
            }
        }
        ArrayList<UserInfo> addUsers = new ArrayList<>();
        if (!ValidateUtil.isEmpty(users)) {
            addUsers.addAll(users);
            if (!ValidateUtil.isEmpty(contacts)) {
                for (int i = 0; i < addUsers.size(); i++) {
                    UserInfo info = addUsers.get(i);
                    if (contacts.contains(info)) {
                        addUsers.remove(i);
                        i--;
                    }
                }
            }
        }

        String mentionStr = "";
        for (UserInfo user : addUsers) {
            mentionStr += ContactUtils.mentionWithSpace(user.name);
        }
        if (!TextUtils.isEmpty(mentionStr)) {
            int cursor = mEditMsgText.getSelectionStart();
            // getSelectionStart returns -1 when there is no selection, and the insertion then
            // falls back to offset 0.
            if (cursor != -1) index = cursor;
            mEditMsgText.getText().insert(index, mentionStr);
            try {
                mEditMsgText.setSelection(index + mentionStr.length());
            } catch (Exception e) {
            }
        }

        String msg = mEditMsgText.getEditableText().toString();
        // Uncertain contacts are matched by their mentionDouble form and others by
        // mentionWithSpace, the same forms drawAtSpans draws.
        for (UserInfo delUser : deleteUsers) {
            if (!delUser._is_uncertain) {
                msg = msg.replace(ContactUtils.mentionWithSpace(delUser.name), "");
            } else {
                msg = msg.replace(ContactUtils.mentionDouble(delUser.name), "");
            }
        }
        // Adopts the caller's list as contacts before telling the presenter about it.
        this.contacts = users;
        ((MsgEditPresenter) presenter).onUsersSelected(this.contacts);

        // msg holds the edited string with removed mentions; drawAtSpans sets it as the field's
        // text, so the removals take effect only here.
        drawAtSpans(msg);

        try {
            if (!TextUtils.isEmpty(mentionStr)) {
                // After the redraw, the cursor goes to the end of the first occurrence of the
                // inserted mention text. That may be an earlier identical run rather than the new
                // insertion.
                int setSelectionIndex = mEditMsgText.getText().toString().indexOf(mentionStr);
                if (setSelectionIndex != -1) {
                    mEditMsgText.setSelection(setSelectionIndex + mentionStr.length());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showSelectedUsers(ArrayList<UserInfo> selectedUsers) {
        // With the filter suppressed, deletes the "@keyword" just typed. For example, '@' at 5,
        // key "li" and cursor 8 give lengthToDelete 3; since 8 - 3 == 5, offsets 5 to 8 are
        // removed. With an empty key only the '@' goes.
        suppressAtFilter = true;
        int cursorPos = mEditMsgText.getSelectionStart();
        int lengthToDelete = TextUtils.isEmpty(key) ? 1 : key.length() + 1;
        if (cursorPos >= lengthToDelete && cursorPos - lengthToDelete == atStartPosition)
            mEditMsgText.getText().replace(cursorPos - lengthToDelete, cursorPos, "");
        showUsers(selectedUsers);
        suppressAtFilter = false;
    }

    @Override
    public void revertKeyboardState() {
        mKeyBoard.revertState();
    }

    @Override
    public void removeReminderView() {
        removeMessageView(remindAtView);
        updateSendButton();
    }

    @Override
    public void showUserFilter(ArrayList<UserInfo> users, final String msg) {
        // Joins the names with "、" and then drops the trailing separator. The method expects at
        // least one user, since an empty list leaves substring(0, -1).
        String usersName = "";
        for (UserInfo userInfo : users) {
            usersName += userInfo.name + "、";
        }
        usersName = usersName.substring(0, usersName.length() - 1);
        View popupwindow = LayoutInflater.from(app).inflate(R.layout.pop_msg_edit_tip, null);
        TextView textContent = (TextView) popupwindow.findViewById(R.id.text_content);
        textContent.setText(usersName + "共" + users.size() + ResourceUtil.getString(R.string.msg_edit_actice));
        // A full-screen popup dims everything behind it. It is created focusable and then set
        // non-focusable, and outside touches do not dismiss it.
        shareTipPopup = new PopupWindow(popupwindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        shareTipPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        shareTipPopup.setFocusable(false);
        shareTipPopup.setOutsideTouchable(false);
        shareTipPopup.setBackgroundDrawable(new ColorDrawable(0x60000000));
        shareTipPopup.showAtLocation(getAppbar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupwindow.findViewById(R.id.text_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three buttons finishes the activity with RESULT_OK and dismisses the
                // popup.
                finishWithResultCode(RESULT_OK);
                shareTipPopup.dismiss();
            }
        });
        popupwindow.findViewById(R.id.group_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat share is posted, so it runs after this click handler returns. The
                // message is wrapped in fixed lead-in and trailing text.
                mEditMsgText.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.shareTextToWeixin(app, "（" +
                                "我用“智聆”给你发了一条消息：）" +
                                msg + "（下载“智聆”应用，智慧聆听，言出必行。）");
                    }
                });
                finishWithResultCode(RESULT_OK);
                shareTipPopup.dismiss();
            }
        });
        popupwindow.findViewById(R.id.group_share_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResultCode(RESULT_OK);
                shareTipPopup.dismiss();
                // Sends an SMS to the same users with the same wrapped message text.
                ShareManager.sendSmsToUsers(app, users, "（" +
                        "我用“智聆”给你发了一条消息：）" +
                        msg + "（下载“智聆”应用，智慧聆听，言出必行。）");
            }
        });
    }

    @Override
    public void showReminderChoices(HashMap<String, Long> recipients, final List<String> selectedLabels) {
        // A confirmed choice passes data as the Long time; a cancel passes null. selectedLabels is
        // passed in both cases.
        MsgEditPopWindows.showSelectReminedTime(this, mKeyBoard, recipients, new ChangeListener() {
            @Override
            public void onChanged(boolean isComfirmed, Object data) {
                if (isComfirmed)
                    ((MsgEditPresenter) presenter).applyTimeAndPlaces((Long) data, selectedLabels);
                else
                    ((MsgEditPresenter) presenter).applyTimeAndPlaces(null, selectedLabels);
            }
        });
    }

    @Override
    public void showLocationChoices(List<String> selectedLabels) {
        // A confirmed choice attaches the picked LocationInfo; a cancel attaches null.
        MsgEditPopWindows.showSelectLocation(this, mKeyBoard, selectedLabels, new ChangeListener() {
            @Override
            public void onChanged(boolean isComfirmed, Object data) {
                if (isComfirmed)
                    ((MsgEditPresenter) presenter).attachLocation((LocationInfo) data);
                else
                    ((MsgEditPresenter) presenter).attachLocation(null);
            }
        });
    }

    // true if dstart lies inside a mention of an already selected contact
    private boolean isAtMention(String msg, int dstart) {
        int startIndex, endIndex;
        // Scans backward from dstart - 1 for '@'. On a hit, startIndex moves to the character
        // after it; without one the loop ends at -1.
        for (startIndex = dstart - 1; startIndex >= 0 && startIndex < msg.length(); startIndex--) {
            if ('@' != msg.charAt(startIndex)) {
                continue;
            } else {
                startIndex++;
                break;
            }
        }
        // No '@' before dstart, or the '@' is the last character, means dstart is not inside a
        // mention.
        if (startIndex == -1 || startIndex >= msg.length()) return false;
        // The scan starts at dstart and runs to the end of msg. When no separator is found,
        // endIndex becomes -1 and the answer is false.
        for (endIndex = dstart; endIndex < msg.length(); endIndex++) {
            if (AppConstants.MENTION_SEPARATOR.equals(String.valueOf(msg.charAt(endIndex)))) {
                break;
            } else {
                continue;
            }
        }
        if (endIndex >= msg.length()) endIndex = -1;
        if (endIndex == -1 || endIndex > msg.length()) return false;
        // The text between '@' and the separator is the candidate name. For example, with '@' at 3
        // and the separator at 6, offsets 4 and 5 are compared with the selected contacts' names.
        String user = msg.substring(startIndex, endIndex);
        if (TextUtils.isEmpty(user) || ValidateUtil.isEmpty(contacts))
            return false;
        // Only exact name matches among the selected contacts count; a name that was typed but not
        // selected does not block input.
        for (UserInfo userInfo : contacts) {
            if (user.equals(userInfo.name)) return true;
        }
        return false;
    }

    private void showContactAssociate(final String keyword) {
        // Stores keyword for showSelectedUsers and shows the strip: recent users for an empty
        // keyword, search results otherwise.
        key = keyword;
        mGroupContactAssociate.setVisibility(View.VISIBLE);
        Logger2.info("key: " + keyword);
        ArrayList<UserInfo> users;
        if (TextUtils.isEmpty(keyword)) {
            users = contactSearcher.getRecentUsers();
        } else {
            users = contactSearcher.searchUsers(keyword);
        }
        if (ValidateUtil.isEmpty(users)) {
            // An empty result clears atActive but leaves atPending, and shows the select button
            // with the "no one" text.
            atActive = false;
            mTextContactSelect.setVisibility(View.VISIBLE);
            mTextContactAssociate.setText(R.string.main_contacts_no_one);
        } else {
            mTextContactAssociate.setText(
                    ContactUtils.buildContactSpans(users, contacts, new ContactUtils.ContactClickListener() {
                        @Override
                        public void onContactClick(UserInfo info) {
                            // Suppresses the filter while the activity edits the text. A contact
                            // that is already selected only refreshes the strip.
                            suppressAtFilter = true;
                            if (!ValidateUtil.isEmpty(contacts) && contacts.contains(info)) {
                                suppressAtFilter = false;
                                showContactAssociate(keyword);
                                return;
                            }
                            int cursorPos = mEditMsgText.getSelectionStart();
                            int lengthToDelete = TextUtils.isEmpty(keyword) ? 1 : keyword.length() + 1;
                            // Deletes the typed "@keyword" only when the cursor sits exactly after
                            // it, using the same arithmetic as showSelectedUsers.
                            if (cursorPos >= lengthToDelete && cursorPos - lengthToDelete == atStartPosition)
                                mEditMsgText.getText().replace(cursorPos - lengthToDelete, cursorPos, "");
                            contacts.add(info);
                            String mention = ContactUtils.mentionWithSpace(info.name);
                            int index = mEditMsgText.getSelectionStart();
                            mEditMsgText.getText().insert(index, mention);
                            // Inserts the mention at the cursor, redraws all spans, and reports
                            // the grown list. The strip is then refreshed with the same keyword,
                            // so the new contact shows as selected.
                            drawAtSpans(mEditMsgText.getText().toString());
                            ((MsgEditPresenter) presenter).onUsersSelected(contacts);
                            suppressAtFilter = false;
                            showContactAssociate(keyword);
                        }
                    }));
            // Makes the contact spans in the strip tappable; the transparent highlight hides the
            // tap highlight.
            mTextContactAssociate.setMovementMethod(LinkMovementMethod.getInstance());
            mTextContactAssociate.setOnTouchListener(new LinkMovementMethodOverride());
            mTextContactAssociate.setHighlightColor(Color.TRANSPARENT);
            mTextContactSelect.setVisibility(View.GONE);
        }
    }

    private void drawAtSpans(String message) {
        Logger2.i("MsgEditActivity", "drawAtImageSpan");
        // Drops a trailing ASCII or full-width '@', so a half-typed lookup does not stay in the
        // redrawn text.
        if (message.endsWith("@") || message.endsWith("＠"))
            message = message.substring(0, message.length() - 1);
        // Without contacts the plain text is set and no spans are drawn.
        if (ValidateUtil.isEmpty(contacts)) {
            mEditMsgText.setText(message);
            return;
        }
        for (UserInfo info : contacts) {
            // Clears the neighbour links and the offset map, because every link is rebuilt below
            // from the mention positions in this message.
            info._previous = null;
            info._next = null;
        }
        contactSpanMap.clear();

        final SpannableString textSpanStr = new SpannableString(message);
        for (final UserInfo contact : contacts) {
            String mentionStr;
            final int icon;
            if (!contact._is_uncertain) {
                mentionStr = ContactUtils.mentionWithSpace(contact.name);
                icon = -1;
            } else {
                mentionStr = ContactUtils.mentionDouble(contact.name);
                icon = R.drawable.icon_unkonw_contacts;
            }
            int index = 0;
            // Finds every occurrence of the contact's mention form. Each one gets an image span
            // and a click span over the same range, and index then jumps past it to continue the
            // search.
            while (index >= 0) {
                index = message.indexOf(mentionStr, index);
                if (index < 0) break;
                final int start = index;
                final String label = mentionStr;
                index += label.length();
                textSpanStr.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {
                    @Override
                    public Drawable getDrawable() {
                        // Labels longer than 10 characters are drawn as their first 8 characters
                        // plus "...". For example, a 12-character label becomes 11 drawn
                        // characters. Uncertain contacts get an extra icon, while -1 is passed for
                        // certain contacts.
                        Bitmap bitmap = TextBitmapUtils.createTextBitmap(
                                label.length() > 10 ?
                                        label.substring(0, 8) + "..." : label, mEditMsgText.getTextSize(),
                                getResources().getColor(R.color.colorPrimaryPurple), icon);
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        return drawable;
                    }
                }, start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textSpanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a mention moves the cursor after the first occurrence of its
                        // label and asks the presenter to remove that contact.
                        if (!TextUtils.isEmpty(label)) {
                            int index = mEditMsgText.getText().toString().indexOf(label);
                            if (index != -1) {
                                mEditMsgText.setSelection(index + label.length());
                            }
                        }
                        ((MsgEditPresenter) presenter).removeUser(contact);
                    }
                }, start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // link adjacent mentions of different contacts to each other
                UserInfo current = contactSpanMap.get(start);
                // contactSpanMap keys are mention start and end offsets. For example, take
                // mentions A at 0..3 and B at 3..6. Processing A stores 0 and 3 as A. For B,
                // offset 3 holds A, so A._next is B and B._previous is A, and 3 and 6 then map to
                // B.
                UserInfo upperNext = contactSpanMap.get(index);
                // When the same contact holds both ends, this range is already recorded and is
                // skipped.
                if (current != null && upperNext != null && current.equals(upperNext)) continue;
                if (current != null && !current.equals(contact)) {
                    current._next = contact;
                    contact._previous = current;
                }
                contactSpanMap.put(start, contact);
                // When another contact's mention starts at this end offset, the two are linked;
                // otherwise the end offset is recorded for this contact.
                if (upperNext != null && !upperNext.equals(contact)) {
                    upperNext._previous = contact;
                    contact._next = upperNext;
                } else {
                    contactSpanMap.put(index, contact);
                }
            }
        }
        // setTextKeepState keeps the current selection when the spanned text replaces the old
        // text.
        mEditMsgText.setTextKeepState(textSpanStr);
    }

    private void pruneContacts(String message) {
        // Empty text clears all recipients. Otherwise each contact whose mentionWithSpace text no
        // longer appears is removed, and the i-- keeps the index on the element that shifted down.
        // The presenter always receives the result.
        if (TextUtils.isEmpty(message)) {
            contacts.clear();
            ((MsgEditPresenter) presenter).onUsersSelected(contacts);
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            UserInfo contact = contacts.get(i);
            String mentionStr = ContactUtils.mentionWithSpace(contact.name);
            if (!message.contains(mentionStr)) {
                contacts.remove(i);
                i--;
            }
        }
        ((MsgEditPresenter) presenter).onUsersSelected(contacts);
    }

    private class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, final int dstart, final int dend) {
            Logger2.i("MsgEditActivity", "AtInputFilter filter");
            // Posted so the send button reflects the text after this edit is applied.
            mEditMsgText.post(new Runnable() {
                @Override
                public void run() {
                    updateSendButton();
                }
            });

            // no typing inside an existing mention
            if (dstart == dend && isAtMention(dest.toString(), dstart)) return "";

            // Edits made by the activity itself clear both lookup flags and pass through
            // unchanged.
            if (suppressAtFilter) {
                atActive = false;
                atPending = false;
                return source;
            }

            // Typing an ASCII or full-width '@' starts a lookup at its insert offset.
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                atActive = true;
                atStartPosition = dstart;
                atPending = true;
            }

            if (atActive) {
                // An edit before the '@', or a replacement that starts on the '@', ends the
                // lookup.
                if (dstart < atStartPosition || (atStartPosition == dstart && atStartPosition != dend)) {
                    atActive = false;
                    atPending = false;
                    mGroupContactAssociate.setVisibility(View.GONE);
                } else {
                    // The keyword is the text from '@' to dstart plus the inserted source, with
                    // the '@' dropped. For example, typing "i" at 5 after "@l" at 3 gives "li". A
                    // backspace at 4..5 gives "", which shows recent users.
                    String update = mEditMsgText.getEditableText().toString().substring(atStartPosition, dstart) + source;
                    showContactAssociate(update.substring(1));
                }
            } else if (atPending) {
                // While only pending, a plain insertion or any edit at or before the '@' ends the
                // lookup. A deletion or replacement after it turns the lookup back on with the
                // shortened keyword.
                if (dstart == dend || dstart <= atStartPosition) {
                    atPending = false;
                    mGroupContactAssociate.setVisibility(View.GONE);
                } else {
                    atActive = true;
                    String update = mEditMsgText.getEditableText().toString().substring(atStartPosition, dstart) + source;
                    showContactAssociate(update.substring(1));
                }
            } else {
                mGroupContactAssociate.setVisibility(View.GONE);
            }

            // Deletions and replacements can remove mention text, so contacts are pruned after the
            // edit lands.
            if (dstart != dend) {
                mEditMsgText.post(new Runnable() {
                    @Override
                    public void run() {
                        pruneContacts(mEditMsgText.getText().toString());
                    }
                });
            }
            return source;
        }
    }

    private void resetAtState() {
        // Clears both lookup flags and hides the strip; clicks and toolbar actions call this
        // first.
        atActive = false;
        atPending = false;
        mGroupContactAssociate.setVisibility(View.GONE);
    }

    @Override
    public void showMedia(ArrayList<LocalMedia> result) {
        // Passes the picked images to the emoticon service.
        mKeyBoard.getEmoticonService().setSelectdEmoticons(result);
    }

    @Override
    public boolean onClickBtn(int btn) {
        // Button 1 takes a photo and button 0 picks images, each given the current selection. Any
        // other button returns false.
        if (btn == 1) {
            ((MsgEditPresenter) presenter)
                    .takePhoto(this, mKeyBoard.getEmoticonService().getSelectedMedias());
        } else if (btn == 0) {
            ((MsgEditPresenter) presenter)
                    .pickNineImages(this, mKeyBoard.getEmoticonService().getSelectedMedias());
        } else return false;

        return true;
    }

    @Override
    public boolean onClickEmoticon(int position, LocalMedia media) {
        ((MsgEditPresenter) presenter).previewSelected(
                mKeyBoard.getEmoticonService().getAllMedias(),
                mKeyBoard.getEmoticonService().getSelectedMedias(), position);
        return true;
    }

    @Override
    public void onEmoticonSetChanged(ArrayList<LocalMedia> medias) {
        // A non-empty set inflates the grid once, refreshes it and attaches it; addMessageView
        // ignores a view that is already attached. An empty set detaches the grid.
        if (!ValidateUtil.isEmpty(medias)) {
            if (emoticonView == null) {
                emoticonView = (ViewGroup) mInflater
                        .inflate(R.layout.item_msg_edit_emoticon, null);
                emoticonGrid = (NineGridView) emoticonView
                        .findViewById(R.id.nine_grid_view);
                emoticonGrid.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    // The tapped index, named url here, goes to previewForDelete with the current
                    // selection.
                    @Override
                    public void onImageClick(int position, int url, LocalMedia media) {
                        ((MsgEditPresenter) presenter).previewForDelete(
                                mKeyBoard.getEmoticonService().getSelectedMedias(), url);
                    }
                });
            }
            emoticonGrid.set(medias);
            addMessageView(emoticonView);
        } else {
            removeMessageView(emoticonView);
        }

        updateSendButton();
    }

    @Override
    public void showLocation(LocationInfo location) {
        // The view is inflated once with delete and re-pick handlers; later calls only refresh the
        // icon and text.
        if (locationView == null) {
            locationView = (ViewGroup) mInflater.inflate(R.layout.item_msg_edit_location, null);
            locationImage = (ImageView) locationView.findViewById(R.id.img_location);
            locationText = (TextView) locationView.findViewById(R.id.text_location);

            locationView.findViewById(R.id.delete_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MsgEditPresenter) presenter).clearLocation();
                }
            });
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MsgEditPresenter) presenter).pickLocation();
                }
            });
        }
        String info = location.custom_label;
        if (!TextUtils.isEmpty(location.label)) {
            // custom_label comes first, followed by label in full-width parentheses. For example,
            // "Home" and "North St" become "Home（North St）". Without a custom label only label is
            // shown. Without label the custom text stays and the grey icon is used.
            info = TextUtils.isEmpty(info) ? location.label : info + "（" + location.label + "）";
            locationImage.setImageResource(R.drawable.icon_local_green);
        } else {
            locationImage.setImageResource(R.drawable.icon_location_none);
        }
        locationText.setText(info);
        addMessageView(locationView);
        updateSendButton();
    }

    @Override
    public void removeLocationView() {
        removeMessageView(locationView);
        updateSendButton();
    }

    @Override
    public void showTimestamp(Long timestamp) {
        // Deleting the reminder clears it in the presenter and reverts the keyboard clock; tapping
        // the view reopens the clock picker.
        if (remindAtView == null) {
            remindAtView = (ViewGroup) mInflater.inflate(R.layout.item_msg_edit_remind_at, null);
            remindAtText = (TextView) remindAtView.findViewById(R.id.text_remind_at);

            remindAtView.findViewById(R.id.delete_remind_at).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MsgEditPresenter) presenter).clearReminderTime();
                    mKeyBoard.revertSelectClock();
                }
            });
            remindAtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyBoard.startSelectClock();
                }
            });
        }
        // The timestamp is formatted with a year-month-day pattern followed by hours and minutes.
        remindAtText.setText(DateUtils.formatSeconds(timestamp, "yyyy年MM月dd日  HH:mm"));

        if (remindAtView.getParent() == null) addMessageView(remindAtView);
        // Toggles the soft keyboard on each call, including the call from showMessage at load.
        mKeyBoard.toggleSoftKeyboard();
        updateSendButton();
    }

    private void addMessageView(View view) {
        // Views that are already attached are ignored. While the text is blank, the new view goes
        // before a trailing text group. For example, children [voice, text group] with blank text
        // give index 1; with text present the view is appended after.
        if (view != null && view.getParent() == null) {
            int count = mGroupMessage.getChildCount();
            // with no text yet, insert before the trailing text group
            boolean textEmpty = count >= 1 &&
                    TextUtils.isEmpty(mEditMsgText.getText().toString().trim());
            if (textEmpty &&
                    mGroupMessage.getChildAt(count - 1).getId() ==
                            R.id.group_msg_text)
                count--;

            final View finalView = view;
            // Scrolls once to the new view after its first layout, when getTop is known, then
            // removes the listener.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    finalView.removeOnLayoutChangeListener(this);
                    mScrollView.scrollTo(0, finalView.getTop());
                }
            });
            mGroupMessage.addView(view, count);
        }
    }

    private void removeMessageView(View view) {
        // Only detaches a view whose parent is mGroupMessage; null or detached views are ignored.
        if (view != null && view.getParent() == mGroupMessage)
            mGroupMessage.removeView(view);
    }

    private void updateSendButton() {
        String length = mEditMsgText.getText().toString().trim();
        // The send text is disabled only when the trimmed text is empty and no voice, image,
        // reminder or location view is attached. onBackPressed and attachView read its
        // clickability as "has content".
        if (TextUtils.isEmpty(length) &&
                (voiceView == null || voiceView.getParent() == null) &&
                (emoticonView == null || emoticonView.getParent() == null) &&
                (remindAtView == null || remindAtView.getParent() == null) &&
                (locationView == null || locationView.getParent() == null)) {
            getAppbar().setRightTextClickable(false);
            getAppbar().getRightTextView().getPaint().setShader(null);
            getAppbar().getRightTextView().setTextColor(getResources().getColor(R.color.black_24));
        } else {
            getAppbar().setRightTextClickable(true);
            // The enabled state paints the text with a vertical gradient from purple to green,
            // spanning the pixel height of the text_size_px_34 dimension.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0,
                    getResources().getDimensionPixelOffset(R.dimen.text_size_px_34),
                    getResources().getColor(R.color.colorPrimaryPurple),
                    getResources().getColor(R.color.colorPrimaryGreen),
                    Shader.TileMode.CLAMP);
            getAppbar().getRightTextView().getPaint().setShader(linearGradient);
            getAppbar().getRightTextView().setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void attachView(AsrManager.MatchResult matchResult) {
        // Maps a recognized voice command. With an alert showing, back or cancel dismisses it and
        // clicks item -1, while send or confirm clicks item 1. Otherwise back runs onBackPressed,
        // and send runs only when there is content. eventId stays -1 when no case acts, and is
        // still tracked for page 11.
        int eventId = -1;
        switch (matchResult.matchIndex) {
            case 20001:
                // back / cancel command
                if (alertView != null && alertView.isShowing()) {
                    alertView.dismiss();
                    alertView.performItemClick(-1);
                    eventId = 100004;
                    break;
                }
                onBackPressed();
                eventId = 100005;
                break;
            case 20002:
                // send / confirm command
                if (alertView != null && alertView.isShowing()) {
                    alertView.dismiss();
                    alertView.performItemClick(1);
                    eventId = 100002;
                    break;
                }
                // Sends only when the send text view is clickable (see updateSendButton).
                if (getAppbar().getRightTextView().isClickable()) {
                    mKeyBoard.closePanel();
                    ((MsgEditPresenter) presenter)
                            .addMediaWithText(mEditMsgText.getText().toString(),
                                    mKeyBoard.getEmoticonService().getSelectedMedias());
                    eventId = 100003;
                }
                break;
            case 100005:
                // recipient command
                ((MsgEditPresenter) presenter).pickRecipients(false);
                eventId = 100001;
                break;
            default:
                break;
        }
        AnalyticsEvents.trackPageEvent(11, eventId);
    }

    @Override
    protected List<AsrManager.SpeechItem> createMenuItems() {
        // Several phrases share each of the three ids that attachView handles, and each phrase is
        // created as either a final or a partial item.
        List<AsrManager.SpeechItem> items = new ArrayList<>();

        items.add(AsrManager.createFinalLoginItem(20002, "发送"));
        items.add(AsrManager.createPartialLoginItem(20002, "发了"));
        items.add(AsrManager.createFinalLoginItem(20001, "返回"));
        items.add(AsrManager.createFinalLoginItem(20001, "取消"));
        items.add(AsrManager.createFinalLoginItem(20002, "确定"));
        items.add(AsrManager.createPartialLoginItem(20002, "确认"));

        items.add(AsrManager.createFinalLoginItem(100005, "@"));
        items.add(AsrManager.createFinalLoginItem(100005, "接收人"));
        items.add(AsrManager.createPartialLoginItem(100005, "艾他"));
        items.add(AsrManager.createPartialLoginItem(100005, "谁"));
        items.add(AsrManager.createPartialLoginItem(100005, "接收者"));
        return items;
    }
}
