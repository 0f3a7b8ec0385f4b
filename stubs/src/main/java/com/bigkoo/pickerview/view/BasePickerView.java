// Stand-in for Android-PickerView's BasePickerView (not on Maven Central): a panel at the bottom of
// the activity's content over a dimmed cover; subclasses inflate their views into contentContainer.
// show() adds it to the activity window, dismiss() removes it; a cancelable picker closes on a tap
// on the cover.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class BasePickerView {
    protected ViewGroup contentContainer;
    private final ViewGroup rootView;
    private final ViewGroup decorView;
    private boolean cancelable;

    public BasePickerView(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        decorView = (ViewGroup) ((Activity) c).findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && cancelable) dismiss();
                return true;
            }
        });
    }

    public void show() {
        if (isShowing()) return;
        decorView.addView(rootView);
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(250);
        contentContainer.startAnimation(in);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * dismiss removes the panel at once, with no slide-out animation, unlike Android-PickerView,
     * whose dismiss plays an out animation on the content and removes the view only when that
     * animation ends.
     */
    public void dismiss() {
        if (isShowing()) decorView.removeView(rootView);
    }

    public BasePickerView setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }
}
