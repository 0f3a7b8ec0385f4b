/*
 * Draws one dot per page of the attached ViewPager in a centred row, filled for the current item
 * and outlined for the rest, and turns a tap into a page index. count() and firstX() are shared by
 * drawing and hit testing, so the dots drawn and the dots tapped line up. setViewPager registers a
 * page listener that only redraws; onDraw reads the current item from the pager itself. With no
 * pager or no adapter the count is 0, so nothing is drawn and touches fall through to View.
 */
package vlor.net.airing.widget.autoscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot filled. A tap on a dot is
 * reported to the OnIndicatorClickListener.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private OnIndicatorClickListener onIndicatorClickListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with density: at density 2 the radius is 6 px, the centres 20 px apart and
        // the stroke 2 px.
        radius = 3 * density;
        gap = 10 * density;
        fillPaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.onIndicatorClickListener = listener;
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float firstX() {
        // Centres the row; the outer centres span (count - 1) * gap. Width 200, 3 dots, gap 20:
        // the first is at 100 - 20 = 80, then 100 and 120.
        return getWidth() / 2f - (count() - 1) * gap / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus its stroke on each side, plus padding; the width follows
        // the parent's spec.
        int h = (int) (radius * 2 + strokePaint.getStrokeWidth() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = firstX() + i * gap;
            canvas.drawCircle(x, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the DOWN is what lets the later UP arrive here; with no dots it is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return count() > 0;
        if (event.getAction() == MotionEvent.ACTION_UP && count() > 0) {
            // Rounds to the nearest centre: first at 80, gap 20, a tap at x = 107 gives
            // round(1.35) = 1.
            int index = Math.round((event.getX() - firstX()) / gap);
            if (index >= 0 && index < count() && onIndicatorClickListener != null) {
                onIndicatorClickListener.onIndicatorClick(index);
            }
            // The UP is consumed even when it lands beyond the outer dots and no listener is
            // called.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int position);
    }
}
