// Stand-in for XhsEmoticonsKeyboard's AutoHeightLayout (not on Maven Central): watches the window's
// visible frame to tell when the soft keyboard pops up or closes and how tall it is; the height is
// remembered (EmoticonsKeyboardUtils) so that function panels can take the keyboard's place.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public abstract class AutoHeightLayout extends RelativeLayout {
    protected Context mContext;
    protected int mSoftKeyboardHeight;
    private boolean softKeyboardPop;
    private int lastKeyboardHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSoftKeyboardHeight = EmoticonsKeyboardUtils.getDefKeyboardHeight(context);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    private void checkKeyboard() {
        View root = getRootView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int screenHeight = root.getHeight();
        if (screenHeight == 0) return;
        int keyboardHeight = screenHeight - r.bottom;
        if (keyboardHeight > screenHeight / 4) {
            if (keyboardHeight != lastKeyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
                if (keyboardHeight != mSoftKeyboardHeight) {
                    mSoftKeyboardHeight = keyboardHeight;
                    EmoticonsKeyboardUtils.setDefKeyboardHeight(mContext, keyboardHeight);
                    onSoftKeyboardHeightChanged(keyboardHeight);
                }
            }
            if (!softKeyboardPop) {
                softKeyboardPop = true;
                OnSoftPop(keyboardHeight);
            }
        } else if (softKeyboardPop) {
            softKeyboardPop = false;
            OnSoftClose();
        }
    }

    public boolean isSoftKeyboardPop() {
        return softKeyboardPop;
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void OnSoftPop(int height) {
    }

    public void OnSoftClose() {
    }
}
