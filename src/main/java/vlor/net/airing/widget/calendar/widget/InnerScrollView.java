/*
 * ScrollView that scrolls only while its public isIntercept flag is true. dispatchTouchEvent still
 * runs ScrollView's normal dispatch but always reports the event consumed, so the gesture stays
 * with this view even when onTouchEvent declines it.
 */
package vlor.net.airing.widget.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {

	@SuppressWarnings("unused")
	private final String TAG = "InnerScrollView";
	public boolean isIntercept = false;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 拦截事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/** 处理事件 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The flag is read before ACTION_UP clears it, so the up event of a scrolling gesture
		// still reaches ScrollView, and the next gesture is ignored until the flag is set again.
		boolean isT = this.isIntercept;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			this.isIntercept = false;
		}
		if (isT) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	/** 传递事件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
