/*
 * ViewPager subclass that adds no behavior: both constructors call an empty init, and the measure,
 * layout and draw overrides only pass through to ViewPager, so it pages exactly like its parent
 * class.
 */
package vlor.net.airing.widget.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CalendarViewPager extends ViewPager {
	@SuppressWarnings("unused")
	private final String TAG = "CalendarViewPager";

	public CalendarViewPager(Context context) {
		super(context);
		init();
	}

	public CalendarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs from both constructors, so setup placed here applies whichever constructor inflation
	 * uses.
	 */
	private void init() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
