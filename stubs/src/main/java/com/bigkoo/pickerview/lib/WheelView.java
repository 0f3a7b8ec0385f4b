// Stand-in for Android-PickerView's WheelView (not on Maven Central): a vertical wheel of the
// adapter's items. Dragging turns it, a fling keeps it turning, a tap on an outer row turns that row
// to the middle; it always settles on a whole item and then calls OnItemSelectedListener. A cyclic
// wheel wraps around; the label is drawn after the middle item.
package com.bigkoo.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

public class WheelView extends View {
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private String label;
    private boolean cyclic = true;
    private int itemsVisible = 11;
    private int currentItem;
    /** Continuous position in items; the middle row shows round(pos). */
    private float pos;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private VelocityTracker velocity;
    private ValueAnimator animator;
    private float lastY, downY;
    private boolean moved;
    private final int touchSlop, minFling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        outerPaint.setColor(0xFFA8A8A8);
        centerPaint.setColor(0xFF2A2A2A);
        linePaint.setColor(0xFFD5D5D5);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Selects an item without calling the listener; the index is kept inside the items. */
    public void setCurrentItem(int item) {
        if (animator != null) animator.cancel();
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, item));
        pos = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemsVisible(int itemsVisible) {
        this.itemsVisible = Math.max(3, itemsVisible);
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** size in sp */
    public void setTextSize(float size) {
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        outerPaint.setTextSize(px * 0.9f);
        centerPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like a cylinder seen from the front: itemsVisible rows on its half circumference.
        int h = (int) (itemHeight() * (itemsVisible - 1) * 2 / Math.PI) + getPaddingTop() + getPaddingBottom();
        // Width is sized for four digits plus the label, not measured from the adapter's widest
        // item as the library's wheel does.
        float textWidth = centerPaint.measureText("0000" + (label == null ? "" : label));
        int w = (int) textWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) return;
        float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
        canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, linePaint);
        canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, linePaint);
        int half = (int) Math.ceil(cy / ih) + 1;
        int mid = Math.round(pos);
        for (int k = mid - half; k <= mid + half; k++) {
            int index = k;
            if (cyclic) index = ((k % count) + count) % count;
            else if (k < 0 || k >= count) continue;
            // Rows are spaced evenly and drawn flat, only fading with distance, whereas the
            // library's wheel squeezes them toward the edges as on a turning cylinder.
            float y = cy + (k - pos) * ih;
            boolean center = Math.abs(y - cy) < ih / 2;
            Paint p = center ? centerPaint : outerPaint;
            float base = y - (p.descent() + p.ascent()) / 2;
            String text = textAt(index);
            if (center && label != null) text = text + label;
            p.setAlpha(center ? 255 : (int) Math.max(40, 255 * (1 - Math.abs(y - cy) / cy)));
            canvas.drawText(text, cx, base, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                lastY = downY = event.getY();
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) moved = true;
                pos -= (event.getY() - lastY) / itemHeight();
                if (!cyclic) pos = Math.max(0, Math.min(getItemsCount() - 1, pos));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target;
                if (!moved) {
                    target = Math.round(pos) + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                } else {
                    velocity.computeCurrentVelocity(1000);
                    float v = velocity.getYVelocity();
                    target = Math.abs(v) > minFling ? Math.round(pos - v * 0.25f / itemHeight()) : Math.round(pos);
                }
                velocity.recycle();
                velocity = null;
                if (!cyclic) target = Math.max(0, Math.min(getItemsCount() - 1, target));
                settleTo(target);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settleTo(float target) {
        animator = ValueAnimator.ofFloat(pos, target);
        animator.setDuration((long) Math.min(600, 120 + Math.abs(target - pos) * 40));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pos = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                int count = getItemsCount();
                int k = Math.round(pos);
                currentItem = count == 0 ? 0 : ((k % count) + count) % count;
                pos = currentItem;
                invalidate();
                if (listener != null) listener.onItemSelected(currentItem);
            }
        });
        animator.start();
    }
}
