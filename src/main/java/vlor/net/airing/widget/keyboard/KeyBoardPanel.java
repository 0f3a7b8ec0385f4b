/*
 * Coordinates the soft keyboard with a FuncLayout area below a toolbar, on top of the
 * AutoHeightLayout keyboard-height tracking. When the keyboard pops, the func area is revealed by
 * an animation up to the inherited mSoftKeyboardHeight, and the SoftKeyboard key is reported. When
 * the keyboard hides while the func area shows only the keyboard, the whole panel closes.
 * closePanel hides everything and reports (false, -1). isFuncLayoutShow is shared state between
 * these paths. Subclasses react through onFuncVisibilityChange and can dim the screen area above
 * the panel with showContextCover and hideContextCover.
 */
package vlor.net.airing.widget.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.PopupWindow;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.Logger2;

import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.FuncLayout;

import vlor.net.airing.R;

public class KeyBoardPanel extends AutoHeightLayout
        implements FuncLayout.OnFuncChangeListener {

    private static final String TAG = "KeyBoardPanel";


    /**
     * Set by addToolbar or setWatchEditText. It must be set before the toggle methods, which open
     * the keyboard on it or hand it to FuncLayout.
     */
    protected EditText mEditText;
    protected LayoutInflater mInflater;
    protected ViewGroup mKeyboardPanel;
    protected FuncLayout mFuncLayout;

    protected ObjectAnimator extendAnim;
    protected ObjectAnimator closeAnim;

    /**
     * Becomes true on the first keyboard pop and goes back to false only in closePanel. isShow ORs
     * it with the keyboard state.
     */
    protected boolean isFuncLayoutShow;

    /**
     * The key reported to onFuncVisibilityChange on a keyboard pop. onFuncChange reports
     * FuncLayout keys, and closePanel reports -1.
     */
    protected int SoftKeyboard = 101;

    public KeyBoardPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_keyboard_panel, this);

        mKeyboardPanel = (ViewGroup) findViewById(R.id.keyboard_panel);
        mFuncLayout = (FuncLayout) findViewById(R.id.keyboard_func);
        mFuncLayout.setOnFuncChangeListener(this);

    }

    public void addToolbar(View v, EditText mEditText){
        this.mEditText = mEditText;
        // Index 0 puts the toolbar before the panel's other children.
        mKeyboardPanel.addView(v, 0);
    }

    public void addFuncView(int id, View v){
        mFuncLayout.addFuncView(id, v);
    }

    public void toggleFuncView(int key){
        // Passing whether the keyboard is up lets FuncLayout decide how to switch between the
        // keyboard and the func view.
        mFuncLayout.toggleFuncView(key, isSoftKeyboardPop(), mEditText);
    }

    public void toggleSoftKeyboard(){
        sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText);
    }

    public void toggleSoftKeyboardDelay(){
        // The open request is posted on mFuncLayout's queue and runs 100 ms later.
        mFuncLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText);
            }
        }, 100);
    }

    /**
     * Synchronized together with OnSoftPop, so a close and a pop on this instance do not
     * interleave.
     */
    public synchronized void closePanel() {
        if (isShow()) {
            Logger2.infoWithTag(TAG, "closePanel: isFuncLayoutShow" + isFuncLayoutShow);
            if ((extendAnim != null) && extendAnim.isRunning()) {
                // Cancelling an animator also fires its onAnimationEnd, which sets the func layout
                // VISIBLE. That runs here, before the GONE below, so the panel still ends up
                // hidden.
                extendAnim.cancel();
            }
            if (isSoftKeyboardPop()){
                sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
            }
            isFuncLayoutShow = false;
            mFuncLayout.hideAllFuncView();
            mFuncLayout.setVisibility(View.GONE);
            onFuncVisibilityChange(false, -1);
        }
    }

    public void closeSoftKeyboard(){
        if (isSoftKeyboardPop()) {
            sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        }
    }

    public void closeOnlyShowSoftKeyboard(){
        // Hides the keyboard only when the func area is showing just the keyboard; a visible func
        // view is left open.
        if (isSoftKeyboardPop()&&mFuncLayout.isOnlyShowSoftKeyboard()) {
            sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        }
    }

    public boolean isShow(){
        // Logs on every call, including the calls from closePanel.
        Logger2.infoWithTag(TAG, "isSoftKeyboardPop: "+ isSoftKeyboardPop()+",isFuncLayoutShow:  "+isFuncLayoutShow);
        return isSoftKeyboardPop() || isFuncLayoutShow;
    }



    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // Keeps the FuncLayout height equal to the latest measured keyboard height.
        mFuncLayout.updateHeight(height);
    }

    @Override
    public synchronized void OnSoftPop(int height) {
        super.OnSoftPop(height);
        Logger2.infoWithTag(TAG, "OnSoftPop: isFuncLayoutShow" + isFuncLayoutShow);

        // Stops a running shrink so it does not fight the extension that may follow.
        if ((closeAnim != null) && closeAnim.isRunning()) {
            closeAnim.cancel();
        }
        // Only the first pop after a close starts the extension; later pops only report the
        // visibility change.
        if (!isFuncLayoutShow) {
            isFuncLayoutShow = true;
            mFuncLayout.setVisibility(true);
            getExtendAnim().start();
        }
        onFuncVisibilityChange(true,SoftKeyboard);
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        Logger2.infoWithTag(TAG, "OnSoftClose: isFuncLayoutShow" + isFuncLayoutShow);
        // Keyboard hiding closes the whole panel only when mFuncLayout.isOnlyShowSoftKeyboard() holds. Otherwise the
        // func layout stays as it is.
        if (mFuncLayout.isOnlyShowSoftKeyboard()) {
            closePanel();
        }
    }

    @Override
    public void onFuncChange(int key) {
        // A func view switch is reported as shown, with that view's key.
        onFuncVisibilityChange(true, key);
    }

    public void setWatchEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }

    /**
     * Empty hook; subclasses override it to react to (shown, key) pairs.
     */
    public void onFuncVisibilityChange(boolean isShow,int key){
    }

    protected void showContextCover() {
        showContextCover(R.color.black_24);
    }

    /**
     * coverColor is a color resource id and is resolved through getResources().
     */
    protected void showContextCover(final int coverColor){
        int height = mKeyboardPanel.getHeight();
        if (height == 0) {
            // panel not laid out yet; retry once its height is known
            mKeyboardPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showContextCover(coverColor);
                    // The listener is removed after the retry, so it fires once. If the height is
                    // still 0, the retry registers a fresh listener of its own.
                    mKeyboardPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_arrange, this, false);
            contentView.setBackgroundColor(getResources().getColor(coverColor));
            int width = DisplayUtils.getScreenWidth(getContext());
            int height0 = DisplayUtils.getScreenHeight(getContext());
            // The cover fills what is left above the panel and the keyboard. For example, a 1920
            // px screen with a 600 px panel and an 800 px keyboard gives a 520 px tall cover shown
            // at the top.
            height = height0 - height - mSoftKeyboardHeight;
            // Each call creates a new popup and overwrites window, so hideContextCover dismisses
            // only the most recent one.
            window = new PopupWindow(contentView, width, height);
            // With clipping disabled, the popup is placed at the given position without being
            // clamped to the screen bounds.
            window.setClippingEnabled(false);
            window.showAtLocation(mFuncLayout, Gravity.TOP, 0, 0);
        }
    }

    protected void hideContextCover() {
        if (window != null) {
            window.dismiss();
        }
    }

    PopupWindow window;

    private ObjectAnimator getCloseAnim() {
        if (closeAnim == null) {
            // The start and end heights are fixed when the animator is first created, so later
            // changes to mSoftKeyboardHeight do not change its range.
            closeAnim = ObjectAnimator.ofInt(new ViewWrapper(mFuncLayout), "height", mSoftKeyboardHeight, 0);
            closeAnim.setDuration(100);
            closeAnim.start();
            closeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger2.infoWithTag(TAG, "closeView: onAnimationStart.");
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.infoWithTag(TAG, "closeView: onAnimationEnd.");
                    // The height param is restored to the keyboard height before hiding, so a
                    // later extension ends at the full height.
                    mFuncLayout.getLayoutParams().height = mSoftKeyboardHeight;
                    mFuncLayout.setVisibility(View.GONE);
                }
            });
        }
        return closeAnim;
    }

    private ObjectAnimator getExtendAnim() {
        if (extendAnim == null) {
            // Created once with a 0-to-keyboard-height range in 50 ms, using the keyboard height
            // at the time of the first call.
            extendAnim = ObjectAnimator.ofInt(new ViewWrapper(mFuncLayout), "height", 0, mSoftKeyboardHeight);
            extendAnim.setDuration(50);
            extendAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger2.infoWithTag(TAG, "extendView: onAnimationStart.");
                    mFuncLayout.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.infoWithTag(TAG, "extendView: onAnimationEnd. height: " + mSoftKeyboardHeight);
                    // The height param is reset from the current mSoftKeyboardHeight at the end of
                    // the animation, which may differ from the animator's fixed end value.
                    mFuncLayout.getLayoutParams().height = mSoftKeyboardHeight;
                    mFuncLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        return extendAnim;
    }
}
