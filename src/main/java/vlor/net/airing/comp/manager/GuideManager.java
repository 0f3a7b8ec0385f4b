/*
 * Runs a one-time chain of popup hints over the host screen and records which hints were shown as
 * bit flags in preferences. initGuides creates the single instance only while guides are enabled
 * and some flag in guideOrder is still unset. scheduleGuide then posts guideRunnable after 5 s;
 * the runnable picks the next unset flag, asks the GuideCallback for views and shows a popup. Each
 * chained popup marks its flag as soon as it appears, and its dismiss listener schedules the next
 * check, so hints appear one per cycle until nextGuideFlag returns -1 and release stops the loop.
 * Separate static checks use the self_first and guide_feedback masks to show first-use
 * confirmation popups.
 */
package vlor.net.airing.comp.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.view.account.contract.TrustUsersContract;

/**
 * new guide tips
 */
public class GuideManager {
    private static final String LOG_TAG = GuideManager.class.getSimpleName();
    // "guide_over" flags shown one after another: 4 add arrange, 64 new msg
    private static final int[] guideOrder = new int[]{4, 64};
    /**
     * Set only by initGuides and cleared by release; the chained hints' dismiss listeners check
     * it, so once released no popup schedules another check.
     */
    private static GuideManager instance;
    private Context mContext;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that calls
     * initGuides; that thread must have one, and all guide checks then run on it.
     */
    private Handler handler;
    private GuideCallback callback;

    private GuideManager(Context context, GuideCallback guideCallback) {
        mContext = context;
        handler = new Handler();
        this.callback = guideCallback;
    }

    /**
     * Resets guide state at login time. Logged in: the three masks are removed, so getInt falls
     * back to 0 and every guide is pending again, starting with 4. Logged out: flags 4, 2 and 16
     * are ORed in, so a mask of 0 becomes 22, nextGuideFlag skips 4, and only 64 can still be
     * chosen. Both branches enable guides.
     */
    public static void init() {
        if (isLoggedIn()) {
            PrefsUtil.remove("self_first");
            PrefsUtil.remove("guide_over");
            PrefsUtil.remove("guide_feedback");

            PrefsUtil.putBoolean("guide_enable", true);
        } else {
            PrefsUtil.putBoolean("guide_enable", true);
            // 4: add arrange, 2: fast msg, 16: long click
            markGuideOver(4);
            markGuideOver(2);
            markGuideOver(16);
        }
    }

    /**
     * Call on each entry to the host screen. Only the first call that finds pending guides creates
     * an instance; later calls while it lives keep the first context and callback.
     */
    public static void initGuides(Context context, GuideCallback guideCallback) {
        AppLogger.info(LOG_TAG, "init...");
        AppLogger.info(LOG_TAG, "isEnable: " + isGuideEnabled() + ", nextGuide: " + nextGuideFlag());
        // Flag 64 is cleared again unless feedback flags 128 and 256 are both set, so the 64 hint
        // stays pending until both have been recorded through markFeedbackGuide.
        if (!isFeedbackGuideDone(128) ||
                !isFeedbackGuideDone(256)) {
            AppLogger.info(LOG_TAG, "没有完成新建指引");
            setGuideOver(64, false);
        }

        // With guides disabled or nothing pending, an existing instance is stopped; otherwise an
        // instance is created only if none exists.
        if (!isGuideEnabled() || nextGuideFlag() <= 0) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        } else if (instance == null) {
            instance = new GuideManager(context, guideCallback);
            instance.scheduleGuide();
        }
    }

    private static boolean isGuideEnabled() {
        return PrefsUtil.getBoolean("guide_enable");
    }

    /**
     * The dismiss listeners of the four chained hints call this, which is how the chain moves on
     * to the next flag.
     */
    private void scheduleGuide() {
        AppLogger.info(LOG_TAG, "initGuide...");
        handler.postDelayed(guideRunnable, 5000);
    }

    /**
     * Removing the callbacks drops any pending check; nulling instance is what stops dismiss
     * listeners from rescheduling.
     */
    private void release() {
        AppLogger.info(LOG_TAG, "release...");
        handler.removeCallbacks(guideRunnable);
        handler = null;
        instance = null;
    }

    /**
     * Flow per run: compute the next unset flag; if there is none, release. If showGuide returns
     * false, poll again in 2 s; when it returns true, nothing is posted here and the next run
     * comes from the popup's dismiss listener.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.info(LOG_TAG, "guideRunnable run...");
            int nextGuide = nextGuideFlag();
            if (nextGuide > 0) {
                AppLogger.info(LOG_TAG, "guideRunnable nextGuide: " + nextGuide);
                if (!showGuide(nextGuide)) {
                    AppLogger.info(LOG_TAG, "guideRunnable showGuide false.");
                    handler.postDelayed(guideRunnable, 2000);
                }
            } else {
                AppLogger.info(LOG_TAG, "guideRunnable nextGuide <= 0.");
                release();
            }
        }
    };

    /**
     * Returns false only when the callback is missing or cannot give locations yet; that makes the
     * runnable retry. Any other outcome, including an unknown type or an exception from a show
     * method, returns true, and the runnable posts no retry itself.
     */
    public boolean showGuide(int guideType) {
        try {
            if (callback == null) {
                AppLogger.info(LOG_TAG, "showGuide firstGuideCallback is null.");
                return false;
            }
            // Filled by the callback but only logged; each show method computes its own position
            // from the target view.
            int[] locations = new int[2];
            if (!callback.getGuideLocations(guideType, locations)) {
                AppLogger.info(LOG_TAG, "showGuide getGuideLocations is false.");
                return false;
            }
            AppLogger.info(LOG_TAG, "showGuide getGuideLocations: " + locations[0] + ", " + locations[1]);
            // guideOrder holds only 4 and 64, so the runnable passes only those two; 2 and 16 are
            // shown only when showGuide is called directly.
            switch (guideType) {
                case 4:
                    showAddArrangeGuide();
                    break;
                case 64:
                    showNewMsgGuide();
                    break;
                case 2:
                    showFastMsgGuide();
                    break;
                case 16:
                    showLongClickGuide();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Positions img_guide inside a full-screen popup. It takes the target's window position,
     * shifts it left by space_px_200 and down by space_px_50, and uses the result as the image's
     * left and top margins. For a target at (900, 120) with offsets resolving to 200 and 50 px,
     * the margins become (700, 170). A null target leaves the base at (0, 0) and disables touch
     * forwarding in createGuidePopup.
     */
    public void showAddArrangeGuide() {
        AppLogger.info(LOG_TAG, "showAddArrangeGuide");
        final int[] location = new int[2];
        final View parent = callback.getAnchorView();
        View guideTarget = callback.getGuideTarget(4);
        if (guideTarget != null) {
            guideTarget.getLocationInWindow(location);
        }
        location[0] -= ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_200);
        location[1] += ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_50);
        View content = LayoutInflater.from(mContext).inflate(R.layout.pop_guide_add_arrange, null);
        View imageView = content.findViewById(R.id.img_guide);
        // The cast requires img_guide's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        // Touching inside the real target forwards a type 4 click to the callback and closes the
        // popup; tapping the image only closes it. Either way the dismiss listener schedules the
        // next check.
        final PopupWindow popup = createGuidePopup(parent, guideTarget, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onGuideTargetClick(4);
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (instance != null) {
                    instance.scheduleGuide();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        AnimationHelper.pulseScale(imageView);
        // The flag is set when the popup appears, not when it closes, so a hint shown once is not
        // shown again even if it is never dismissed.
        markGuideOver(4);
    }

    private void showNewMsgGuide() {
        AppLogger.info(LOG_TAG, "showNewMsgGuide");
        View rightButton = callback.getGuideTarget(64);
        // When the button is missing or hidden, nothing is shown and 64 stays unmarked, and the
        // check is retried after 2 s.
        if (rightButton != null && rightButton.getVisibility() == View.VISIBLE) {

            // This popup is neither focusable nor touchable, so touches pass through to the screen
            // below and the hint does not block the button it points at.
            View content = LayoutInflater.from(mContext).inflate(R.layout.pop_guide_new_msg2, null);
            final PopupWindow popup = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            popup.setTouchable(false);
            // An x offset of -getLeft moves the popup's left edge back to the left edge of the
            // button's parent. A y offset of minus the button height minus space_px_88 lifts it
            // from below the button to above it.
            popup.showAsDropDown(rightButton, -rightButton.getLeft(), -rightButton.getHeight() - ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_88));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (instance != null) {
                        instance.scheduleGuide();
                    }
                }
            });
            // Closes itself after 4 s if still showing, which triggers the dismiss listener and
            // the next check.
            rightButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, 4000);

            markGuideOver(64);
        } else {
            handler.postDelayed(guideRunnable, 2000);
        }
    }

    /**
     * Uses the same layout scheme as the add-arrange hint, but the image is lifted by space_px_220
     * and the touch area is the view_touch view inside the popup rather than the target. While it
     * shows, the callback gets space_px_150 of padding, which is reset to 0 on dismiss.
     */
    private void showFastMsgGuide() {
        AppLogger.info(LOG_TAG, "showFastMsgGuide");
        final int[] location = new int[2];
        View parent = callback.getAnchorView();
        View guideTarget = callback.getGuideTarget(2);
        if (guideTarget != null) {
            guideTarget.getLocationInWindow(location);
        }
        location[1] -= ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_220);
        View content = LayoutInflater.from(mContext).inflate(R.layout.pop_guide_fast_msg, null);
        View masker = content.findViewById(R.id.view_touch);
        View imageView = content.findViewById(R.id.img_guide);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        final PopupWindow popup = createGuidePopup(parent, masker, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onGuideTargetClick(2);
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.setGuidePadding(0);
                if (instance != null) {
                    instance.scheduleGuide();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        callback.setGuidePadding(ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_150));
        AnimationHelper.pulseScale(imageView);
        markGuideOver(2);
    }

    /**
     * Places the image space_px_40 below the target and forwards touches inside the target as a
     * type 16 click. It applies the same space_px_150 padding, which the dismiss listener resets
     * to 0.
     */
    public void showLongClickGuide() {
        AppLogger.info(LOG_TAG, "showFastMsgGuide");
        final int[] location = new int[2];
        View parent = callback.getAnchorView();
        View guideTarget = callback.getGuideTarget(16);
        if (guideTarget != null) {
            guideTarget.getLocationInWindow(location);
        }
        location[1] += ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_40);
        View content = LayoutInflater.from(mContext).inflate(R.layout.pop_guide_long_click, null);
        View imageView = content.findViewById(R.id.img_guide);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        final PopupWindow popup = createGuidePopup(parent, guideTarget, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onGuideTargetClick(16);
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.setGuidePadding(0);
                if (instance != null) {
                    instance.scheduleGuide();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        callback.setGuidePadding(ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_150));
        AnimationHelper.pulseScale(imageView);
        markGuideOver(16);
    }

    /**
     * Stands apart from the scheduled chain: flag 8 is not in guideOrder, and no dismiss listener
     * is passed, so closing it schedules nothing. It shows only for a logged-in user whose flag 8
     * is unset, and sets that flag at once. No click listener is passed, so a touch inside the
     * target only closes the popup.
     */
    public static void showNewToolsGuide(View parent, View guideTarget) {
        if (!isLoggedIn() || isGuideOver(8)) {
            return;
        }

        final int[] location = new int[2];
        if (guideTarget != null) {
            guideTarget.getLocationInWindow(location);
        }
        location[1] -= ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_160);
        // Uses the parent's context because this static method has no instance context.
        View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_guide_new_tools, null);
        View imageView = content.findViewById(R.id.img_guide);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        final PopupWindow popup = createGuidePopup(parent, guideTarget, content, null, null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        AnimationHelper.pulseScale(imageView);

        markGuideOver(8);
    }

    /**
     * When getGuideLocations returns false, showGuide returns false and the runnable retries in 2
     * s. setGuidePadding receives space_px_150 while the fast-message or long-click hint shows,
     * and 0 after.
     */
    public interface GuideCallback extends GuideViewProvider {

        View getAnchorView();

        boolean getGuideLocations(int type, int[] locations);

        void setGuidePadding(int padding);
    }

    /**
     * Builds a full-screen focusable popup shown at (0, 0) of the anchor's window. A non-null
     * touchView is hit-tested in screen coordinates, so it may sit inside the popup (view_touch)
     * or in the window below (the real target).
     */
    private static PopupWindow createGuidePopup(final View anchor, final View touchView, View content, final
    View.OnClickListener onClickListener, final PopupWindow.OnDismissListener onDismissListener) {
        final PopupWindow popup = new PopupWindow(content,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setFocusable(true);
        if (touchView != null) {
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch event inside the area, including the first down event, runs the
                    // click and dismisses the popup; returning false leaves the event unconsumed.
                    if (isTouchInside(touchView, motionEvent)) {
                        if (onClickListener != null) {
                            onClickListener.onClick(touchView);
                        }
                        popup.dismiss();
                    }
                    return false;
                }
            });
        }
        if (onDismissListener != null) {
            popup.setOnDismissListener(onDismissListener);
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        return popup;
    }

    /**
     * Uses self_first bits 4 and 32. A logged-out user with both bits set gets false and a toast.
     * With bit 4 set and 32 unset, the white-list popup shows and its confirm opens the
     * trust-users screen; 32 is marked on show, and the listener is not called. Every other case
     * shows the add-arrange popup, where only confirm reports true. For example, a logged-in user
     * with mask 36 reaches the add-arrange popup again.
     */
    public static void checkArrangePermission(final Activity activity, View anchor, final boolean feedback, final ResultListener listener) {
        if (!UserSession.isLoggedIn() && isSelfFirstDone(4) && isSelfFirstDone(32)) {
            listener.onResult(false);
            ToastUtil.showToastRes(activity, R.string.toast_arrange_add_ok);
        } else if (isSelfFirstDone(4) && !isSelfFirstDone(32)) {
            PopupManager.showAddWhiteListPopup(activity, anchor, activity, new PopupManager.ConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.startActivity(TrustUsersContract.createIntent(activity));
                }
            });
            markSelfFirst(32);
        } else {
            PopupManager.showAddArrangePopup(activity, anchor, activity, new PopupManager.ConfirmListener() {
                @Override
                public void onConfirm() {
                    listener.onResult(true);
                    if (isLoggedIn() && !isSelfFirstDone(4) &&
                            !isFeedbackGuideDone(4)) {
                    }
                    // A feedback confirm records guide_feedback bit 4 instead of self_first bit 4.
                    // self_first bit 4 therefore stays unset, and the next call shows the
                    // add-arrange popup again.
                    if (feedback) {
                        markFeedbackGuide(4);
                    } else {
                        markSelfFirst(4);
                    }
                }
            });
        }
    }

    /**
     * When logged out, or after the first confirmation, this reports false at once. Otherwise the
     * add-message popup shows, and the listener runs only on confirm.
     */
    public static void checkNewToolPermission(Activity activity, View anchor, final ResultListener listener) {
        if (!isLoggedIn() || isSelfFirstDone(1)) {
            listener.onResult(false);
        } else {
            PopupManager.showAddMsgPopup(activity, anchor, activity, new PopupManager.ConfirmListener() {
                @Override
                public void onConfirm() {
                    listener.onResult(true);
                    markSelfFirst(1);
                }
            });
        }
    }

    public static boolean isLoggedIn() {
        return UserSession.isLoggedIn();
    }

    private static void markGuideOver(int guide) {
        PrefsUtil.putInt("guide_over", PrefsUtil.getInt("guide_over", 0) | guide);
    }

    /**
     * Unlike markGuideOver, this can also clear a flag: clearing 64 from a mask of 70 (64|4|2)
     * gives 70 & ~64 = 6.
     */
    private static void setGuideOver(int flag, boolean over) {
        int oldFlag = PrefsUtil.getInt("guide_over", 0);
        if (over) {
            PrefsUtil.putInt("guide_over", oldFlag | flag);
        } else {
            PrefsUtil.putInt("guide_over", oldFlag & ~flag);
        }
    }

    private static boolean isGuideOver(int guide) {
        return (PrefsUtil.getInt("guide_over", 0) & guide) != 0;
    }

    /**
     * Returns the first guideOrder value whose bit is unset, or -1 when all are set. Mask 0 gives
     * 4, mask 4 gives 64, and mask 68 gives -1.
     */
    private static int nextGuideFlag() {
        int flag = PrefsUtil.getInt("guide_over", 0);
        for (int value : guideOrder) {
            if ((value & flag) == 0) {
                return value;
            }
        }
        return -1;
    }

    /**
     * Public so callers can record feedback bits; initGuides reads bits 128 and 256, and
     * checkArrangePermission writes bit 4.
     */
    public static void markFeedbackGuide(int flag) {
        PrefsUtil.putInt("guide_feedback", PrefsUtil.getInt("guide_feedback", 0) | flag);
    }

    private static boolean isFeedbackGuideDone(int flag) {
        return (PrefsUtil.getInt("guide_feedback", 0) & flag) != 0;
    }

    private static void markSelfFirst(int flag) {
        PrefsUtil.putInt("self_first", PrefsUtil.getInt("self_first", 0) | flag);
    }

    private static boolean isSelfFirstDone(int flag) {
        return (PrefsUtil.getInt("self_first", 0) & flag) != 0;
    }

    /**
     * Compares the event's raw screen coordinates with the view's screen rectangle, edges
     * included. A 50x40 view at (100, 200) contains x 100..150 and y 200..240; x 151 is outside.
     */
    public static boolean isTouchInside(View v, MotionEvent event) {
        int location[] = {0, 0};
        v.getLocationOnScreen(location);
        int left = location[0], top = location[1];
        if (event.getRawX() < left || event.getRawX() > left + v.getWidth() ||
                event.getRawY() < top || event.getRawY() > top + v.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * getGuideTarget may return null. The show methods then position from (0, 0) and skip touch
     * forwarding, except the new-message hint, which waits and retries.
     */
    public interface GuideViewProvider {
        View getGuideTarget(int type);

        void onGuideTargetClick(int type);
    }
}
