/*
 * Draws a vertical list of timed entries, each with its time label on the left and its wrapped
 * text beside it, coloured by whether it comes before, at or after the current index. setList
 * wraps every entry to the width computed in init and sums their heights into the lower scroll
 * limit, and setIndex sums heights up to the index and scrolls there unless a drag is in progress.
 * Touch drags scroll the content between 0 and that limit. On release, a delayed runnable on the
 * shared handler clears the drag flag and jumps back to the last index offset.
 */
package vlor.net.airing.widget.lrcview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.DisplayUtils;


public class LrcView extends TextView {
    /**
     * Current entry; entries before it get mBeforeColor and entries after it get mAfterColor.
     */
    private int index = 0;
    /**
     * View height cached by onSizeChanged; drawing starts at half of it.
     */
    private float height;
    /**
     * Drag clamp range: top stays 0 and bottom is set by setList.
     */
    private int top = 0;
    private int bottom = 0;
    /**
     * Wrap width for entry text, e.g. screen 1080, margin 48, padding 48 and time column 90 give
     * 1080 - 48 - 96 - 90 = 846.
     */
    private float LayoutWidth = 0;
    private float layoutLeft = 0;

    private float mDividerHeight;//行间距
    private float mTextSize;
    private float mPadding;
    private float mMarginLeft;
    private int mBeforeColor;
    private int mCurrentColor;
    private int mAfterColor;
    private int mPostDuring;
    /**
     * Scroll position and finger y captured at ACTION_DOWN; each move is measured from these.
     */
    private float mScrollY;
    private float mLastY;

    /**
     * True from touch down until backMode runs; while true, setIndex updates the offset but does
     * not scroll.
     */
    private boolean isScroll;
    private String mLabel;
    private float width;
    private Paint.FontMetrics fontMetrics;
    private TextPaint mPaint = new TextPaint();
    private List<LrcEntry> mList = new ArrayList<>();

    public LrcView(Context context) {
        super(context);
        init(null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        width = DisplayUtils.getScreenWidth(getContext());
        setFocusable(true);
        // Attributes are read by index: 0 text size, 1 divider, 2 padding, 3 left margin, 4 return
        // delay, 5 to 7 colours, 8 label.
        TypedArray array = getContext().obtainStyledAttributes(attrs, vlor.net.airing.R.styleable.LrcView);
        mTextSize = array.getDimension(0, DisplayUtils.spToPixels(getContext(), 12));
        mDividerHeight = array.getDimension(1, DisplayUtils.dipToPixelsFromContext(getContext(), 16));
        mPadding = array.getDimension(2, DisplayUtils.dipToPixelsFromContext(getContext(), 16));
        mMarginLeft = array.getDimension(3, DisplayUtils.dipToPixelsFromContext(getContext(), 16));
        mBeforeColor = array.getColor(5, 0xFFFFFFFF);
        mCurrentColor = array.getColor(6, 0xFFFF4081);
        mAfterColor = array.getColor(7, 0xFFFF4001);
        mPostDuring = array.getInt(4, 1500);
        mLabel = array.getString(8);
        mLabel = TextUtils.isEmpty(mLabel) ? "暂无安排" : mLabel;
        array.recycle();

        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Measured after the text size is set, so the time column matches the drawn labels.
        int timelen = (int) mPaint.measureText("00:00");
        fontMetrics = mPaint.getFontMetrics();
        layoutLeft = mMarginLeft + mPadding + timelen;
        LayoutWidth = width - mMarginLeft - mPadding * 2 - timelen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || mList.size() == 0)
            return;
        try {
            setText("");
            // Entries stack down from the vertical middle, each advancing Y by its height plus one
            // divider.
            float Y = height / 2;
            for (int i = 0; i < mList.size(); i++) {
                if (i < index) {
                    mPaint.setColor(mBeforeColor);
                } else if (i == index) {
                    mPaint.setColor(mCurrentColor);
                } else {
                    mPaint.setColor(mAfterColor);
                }

                // Ascent is negative, so Y - ascent puts the top of the time text at Y, level with
                // the layout drawn below.
                canvas.drawText(mList.get(i).getTime(), mPadding, Y - fontMetrics.ascent, mPaint);
                drawText(canvas, mList.get(i).getStaticLayout(), layoutLeft, Y);

                Y += mList.get(i).getTextHeight() + mDividerHeight;
            }
        } catch (Exception e) {
            // Any exception while drawing shows the label text instead of the list.
            setText(mLabel);
        }
    }

    private void drawText(Canvas canvas, StaticLayout layout, float x, float y) {
        // The layout draws at its own origin, so the canvas is translated, and save/restore keep
        // that translation from affecting later draws.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending return so the view does not jump back mid-drag.
                handler.removeCallbacks(backMode);
                isScroll = true;
                mLastY = event.getY();
                mScrollY = getScrollY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float lastY = event.getY();
                // Moving the finger up raises the scroll, e.g. down at y 500 with scroll 200 and
                // move to 450 gives 250, then it is clamped to top..bottom.
                int sy = (int) (mScrollY + mLastY - lastY);
                if (sy < top) {
                    sy = top;
                } else {
                    if (sy > bottom) {
                        sy = bottom;
                    }
                }
                scrollTo(0, sy);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Schedules the return after mPostDuring ms (default 1500); this case then falls
                // through to the superclass handler.
                handler.postDelayed(backMode, mPostDuring);
                break;
        }
        return super.onTouchEvent(event);
    }

    Handler handler = new Handler();
    Runnable backMode = new Runnable() {
        @Override
        public void run() {
            isScroll = false;
            // Uses the offset from the latest setIndex call, so an index change during the drag is
            // applied here.
            scrollTo(0, scrollOffsetY);
            postInvalidate();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    /**
     * Entries are laid out with the current width here. bottom is recomputed on each call; an empty
     * list leaves it at 0.
     */
    public void setList(List<LrcEntry> mList) {
        // The list is kept by reference, and each entry is initialised with the shared paint.
        this.mList = mList;
        bottom = 0;
        if (this.mList.size() > 0) {
            for (LrcEntry e : mList) {
                e.init(mPaint, (int) getLrcWidth());
                bottom += e.getTextHeight();
            }
            // E.g. heights 40, 60, 40 with divider 16 give 140 + 2*16 = 172.
            bottom += (mList.size() - 1) * mDividerHeight;
        }
    }

    private float getLrcWidth() {
        return LayoutWidth;
    }

    private int scrollOffsetY = 0;

    /**
     * scrollOffsetY is the summed height of entries 0 to index, plus one divider for every entry
     * except 0.
     */
    public void setIndex(int index) {
        this.index = index;
        scrollOffsetY = 0;
        // Index must be within the list or get throws; e.g. heights 40, 60, 40, divider 16 and
        // index 2 give 40 + 76 + 56 = 172.
        for (int i = 0; i <= index; i++) {
            if (i == 0) {
                scrollOffsetY += mList.get(i).getTextHeight();
            } else {
                scrollOffsetY += mList.get(i).getTextHeight() + mDividerHeight;
            }
        }
        if (!isScroll) {
            scrollTo(0, scrollOffsetY);
            invalidate();
        }
    }
}
