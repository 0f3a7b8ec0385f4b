/*
 * Keeps a month pager and a week pager on one selected day and folds the month view into the week
 * view as the content is dragged. selectedUnix (local midnight) is the shared state; moveToDay,
 * clickDate and page changes set it. showSelected then moves both pagers to its pages and re-marks
 * the nearby cards, while syncing keeps those page moves from counting as user choices. offset,
 * from 0 to monthHeight - rowHeight, is the fold, and setOffset applies it to the header and
 * reports it. The pagers only get adapters in setPagerBoundary.
 */
package vlor.net.airing.widget.calendar.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.widget.calendar.data.CalendarOneScreenDataMonth;
import vlor.net.airing.widget.calendar.data.CalendarOneScreenDataWeek;
import vlor.net.airing.widget.calendar.data.DayData;
import vlor.net.airing.widget.calendar.util.DateUtil;

/**
 * The day plan's calendar over its content. Children from the layout: a header (title row, week
 * day row and the month pager @id/monthView) and the content @id/contentView (which begins with a
 * spacer the host keeps as high as the header, see onMonthHeight). The week pager is added here,
 * over the month pager's first row.
 * <p>
 * Dragging the content up folds the month calendar (the header shrinks from below; the host fades
 * the month pager out by ratio), then shows the week pager of the selected day (a drag down at the
 * content's top unfolds it). Pulling up at the content's end
 * asks for the next day (onPullBottomH, onUpScroller). A tap on a day or a page change selects a
 * day (onDataChange).
 */
public class CollapseScrollView extends FrameLayout implements CalendarCard.OnCellClickListener {

    public interface CollapseScrollViewI {
        /** weekHeight: the calendar's current height; ratio: 0 unfolded month .. 1 week. */
        void onMonthHeight(int weekHeight, int monthHeight, float ratio);

        /**
         * Gets the newly selected day's local midnight, after moveToDay, a tap or a page change.
         */
        void onDataChange(long unix);

        /** The shown page changed; unix is a day on it. */
        void onUpTag(long unix);

        /**
         * Called when an upward pull at the content's end reaches one row height and is released.
         */
        void onUpScroller();

        /**
         * ratio is the pull distance over one row height, capped at 1; 0 resets it.
         */
        void onPullBottomH(float ratio);
    }

    /**
     * Seconds in a day. Day steps add DAY / 2 before dayStart, so 23- and 25-hour days still land
     * on the intended day.
     */
    private static final int DAY = 24 * 60 * 60;

    public CalendarViewPager calendarViewPagerMonth;
    public CalendarViewPager calendarViewPagerWeek;
    /**
     * Empty until setPagerBoundary, so upData's loops have nothing to do before then.
     */
    public CalendarCard[] viewsMonth = new CalendarCard[0];
    public CalendarCard[] viewsWeek = new CalendarCard[0];
    public int childCountMonth;
    public int childCountWeek;
    /**
     * Bounds in seconds; the left bound is also the origin of every month and week index.
     */
    public long viewPagerRealLeft;
    public long viewPagerRealRight;

    private CollapseScrollViewI listener;
    private View header;
    private View content;
    /**
     * Held only to be handed to each CalendarCard when it is created.
     */
    private SparseArray<Boolean> arrays, tagArrays;
    private ArrayList<ArrangeInfo> mDays, mWorks, mWeeks, mMonths, mYears;
    private ArrayList<FestivalInfo> mFestivals;

    private long selectedUnix;
    private int rowHeight;
    private int monthHeight;
    /**
     * Folded pixels: 0 is the full month, maxOffset() the single week row.
     */
    private int offset;
    private final int touchSlop;
    private float downY, lastY;
    private boolean downInHeader;
    private int dragMode; // 0 none, 1 fold / unfold, 2 pull at the end
    /**
     * Upward travel in pixels during a pull at the end (dragMode 2), never below 0.
     */
    private float pullDistance;
    /**
     * While true, PageListener ignores page changes made by this class.
     */
    private boolean syncing;
    private ValueAnimator offsetAnimator;

    public CollapseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int width = getResources().getDisplayMetrics().widthPixels;
        // A seventh of the screen width plus 1 px: at 1080 px a row is 155 and the month 930.
        rowHeight = width / 7 + 1;
        monthHeight = rowHeight * 6;
        // Today until setPagerBoundary clamps it into the bounds.
        selectedUnix = dayStart(System.currentTimeMillis() / 1000L);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        calendarViewPagerMonth = (CalendarViewPager) findViewById(R.id.monthView);
        content = findViewById(R.id.contentView);
        // The header is the month pager's direct parent; setOffset resizes it to fold.
        header = (View) calendarViewPagerMonth.getParent();
        // Always six rows, whatever the month.
        calendarViewPagerMonth.getLayoutParams().height = monthHeight;
        calendarViewPagerWeek = new CalendarViewPager(getContext());
        // One row high; onLayout places it over the month pager's first row.
        addView(calendarViewPagerWeek, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        calendarViewPagerWeek.setVisibility(GONE);
        // The header lies over the content's spacer, so taps on the calendar reach the calendar.
        header.bringToFront();
        // Raised after the header so that, when visible, it draws over the header.
        calendarViewPagerWeek.bringToFront();
    }

    public void setCollapseScrollViewI(CollapseScrollViewI listener) {
        this.listener = listener;
    }

    /**
     * Cards take these when they are created, so they should be set before setPagerBoundary lets
     * pages be made.
     */
    public void setSparseArray(SparseArray<Boolean> arrays, SparseArray<Boolean> tagArrays,
                               ArrayList<ArrangeInfo> mDays, ArrayList<ArrangeInfo> mWorks, ArrayList<ArrangeInfo> mWeeks,
                               ArrayList<ArrangeInfo> mMonths, ArrayList<ArrangeInfo> mYears, ArrayList<FestivalInfo> mFestivals) {
        this.arrays = arrays;
        this.tagArrays = tagArrays;
        this.mDays = mDays;
        this.mWorks = mWorks;
        this.mWeeks = mWeeks;
        this.mMonths = mMonths;
        this.mYears = mYears;
        this.mFestivals = mFestivals;
    }

    /**
     * Builds the pages for the days from minUnix to maxUnix (seconds) and selects today (or the
     * nearest day inside).
     */
    public void setPagerBoundary(int minUnix, int maxUnix) {
        viewPagerRealLeft = minUnix;
        viewPagerRealRight = maxUnix;
        // Page counts from indexes relative to minUnix: bounds in March and May give month indexes
        // 0-2, so 3 pages.
        childCountMonth = monthIndex(maxUnix) + 1;
        childCountWeek = weekIndex(maxUnix) + 1;
        viewsMonth = new CalendarCard[childCountMonth];
        viewsWeek = new CalendarCard[childCountWeek];
        // Clamps the selection into the bounds; the lower bound is minUnix's midnight.
        selectedUnix = Math.max(dayStart(minUnix), Math.min(selectedUnix, maxUnix));
        calendarViewPagerMonth.setAdapter(new CardAdapter(true));
        calendarViewPagerWeek.setAdapter(new CardAdapter(false));
        calendarViewPagerMonth.addOnPageChangeListener(new PageListener(true));
        calendarViewPagerWeek.addOnPageChangeListener(new PageListener(false));
        // Moves both pagers to the selected pages without calling onDataChange.
        showSelected();
    }

    public long getSelectedUnix() {
        return selectedUnix;
    }

    /** Selects the day holding unix and shows its pages. */
    public void moveToDay(long unix) {
        // Normalised to midnight so it matches DayData.getUnix and the index arithmetic.
        selectedUnix = dayStart(unix);
        showSelected();
        if (listener != null) listener.onDataChange(selectedUnix);
    }

    public void moveToToday() {
        moveToDay(System.currentTimeMillis() / 1000L);
    }

    /** 0 month view, 1 week view (folded). */
    public int getCalendarMode() {
        // Only a full fold counts as week mode; a partly folded calendar reports 0.
        return offset == maxOffset() ? 1 : 0;
    }

    public void moveToNextDay() {
        // A day and a half, then floored to midnight: from the start of a 23-hour day this is
        // 13:00 the next day, whose midnight is the next day.
        long next = dayStart(selectedUnix + DAY + DAY / 2);
        // On the last allowed day nothing happens and no callback fires.
        if (next <= viewPagerRealRight) moveToDay(next);
    }

    /** Redraws the calendar (e.g. after arrangements changed). */
    public void upData(long unix) {
        // unix is not read; every card made so far is redrawn.
        for (CalendarCard card : viewsMonth) if (card != null) card.invalidate();
        for (CalendarCard card : viewsWeek) if (card != null) card.invalidate();
    }

    /** Folds the calendar to the week view. */
    public void setWeek() {
        // Jumps to the full fold with no animation; setOffset also shows the week pager.
        setOffset(monthHeight - rowHeight);
    }

    @Override
    public void clickDate(DayData dayData, int position, int row) {
        selectedUnix = dayData.getUnix();
        // The tapped card has already marked the day; the other pager follows.
        syncing = true;
        showSelected();
        syncing = false;
        // Reported only after both pagers show the new day.
        if (listener != null) listener.onDataChange(selectedUnix);
    }

    // ----------------------------------------------------------------- pages

    private static long dayStart(long unix) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000L;
    }

    /**
     * Months between calendar fields: left in January 2024 and March 2025 give 12 + 2 = 14.
     */
    private int monthIndex(long unix) {
        Calendar left = Calendar.getInstance();
        left.setTimeInMillis(viewPagerRealLeft * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000L);
        return (cal.get(Calendar.YEAR) - left.get(Calendar.YEAR)) * 12 + cal.get(Calendar.MONTH) - left.get(Calendar.MONTH);
    }

    private long weekStart(long unix) {
        // Back to Sunday; the DAY / 2 before dayStart absorbs an hour lost or gained in the week.
        return dayStart(dayStart(unix) - (DateUtil.getWeek(unix) - 1) * DAY + DAY / 2);
    }

    private int weekIndex(long unix) {
        // Rounded, not truncated, because a week that crosses a daylight-saving change is 7 * DAY
        // plus or minus an hour: 601200 / 604800 is 0.994, which rounds to 1.
        return (int) Math.round((weekStart(unix) - weekStart(viewPagerRealLeft)) / (double) (7 * DAY));
    }

    private CalendarCard createCard(boolean month, int index) {
        CalendarCard card;
        if (month) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(viewPagerRealLeft * 1000L);
            // Day 1 is set before adding months, so the target month depends only on the month
            // field; index 0 is minUnix's month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, index);
            card = new CalendarCard(getContext(), new CalendarOneScreenDataMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    viewPagerRealLeft, viewPagerRealRight), arrays, tagArrays, mDays, mWorks, mWeeks, mMonths, mYears, mFestivals);
        } else {
            // Midday of the index-th week's Sunday, safely inside that week whatever the day
            // length.
            long unix = weekStart(viewPagerRealLeft) + index * 7L * DAY + DAY / 2;
            card = new CalendarCard(getContext(), new CalendarOneScreenDataWeek(unix, viewPagerRealLeft, viewPagerRealRight),
                    arrays, tagArrays, mDays, mWorks, mWeeks, mMonths, mYears, mFestivals);
        }
        card.setOnCellClickListener(this);
        // A new card is marked at once, even when made long after the last showSelected.
        preselect(card, month, index);
        return card;
    }

    /**
     * Marks on a page the day that is selected if the user goes there: the selected day itself, on
     * other month pages the same day of month, on other week pages the same weekday (kept inside
     * the bounds).
     */
    private void preselect(CalendarCard card, boolean month, int index) {
        if (month) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedUnix * 1000L);
            // The same day of month, index - current pages away. Calendar.add clamps to the
            // month's end, so 31 January one month on becomes 28 or 29 February.
            cal.add(Calendar.MONTH, index - monthIndex(selectedUnix));
            long unix = Math.max(dayStart(viewPagerRealLeft), Math.min(cal.getTimeInMillis() / 1000L, viewPagerRealRight));
            // -1 when the clamped day is not on this page, which leaves the page unmarked.
            card.dataMonth.setSelectedPosition(DateUtil.getArrFromUnix((int) unix, card.dataMonth.getMapDay()));
        } else {
            // The same weekday, index - current weeks away, plus half a day so the result stays
            // inside that day.
            long unix = selectedUnix + (index - weekIndex(selectedUnix)) * 7L * DAY + DAY / 2;
            unix = Math.max(dayStart(viewPagerRealLeft), Math.min(unix, viewPagerRealRight));
            // Week positions equal DAY_OF_WEEK because CELL_ARRAY_WEEK[0][col] is col.
            card.dataWeek.setSelectedPosition(DateUtil.getWeek(unix));
        }
        card.invalidate();
    }

    private void showSelected() {
        int monthIndex = monthIndex(selectedUnix);
        int weekIndex = weekIndex(selectedUnix);
        syncing = true;
        // Without animation; syncing keeps PageListener from treating these moves as selections.
        calendarViewPagerMonth.setCurrentItem(monthIndex, false);
        calendarViewPagerWeek.setCurrentItem(weekIndex, false);
        syncing = false;
        // Only the shown page and its neighbours, the ones a swipe reaches next, are re-marked;
        // each later selection re-marks around its own page.
        for (int i = Math.max(0, monthIndex - 1); i <= Math.min(childCountMonth - 1, monthIndex + 1); i++) {
            if (viewsMonth[i] != null) preselect(viewsMonth[i], true, i);
        }
        for (int i = Math.max(0, weekIndex - 1); i <= Math.min(childCountWeek - 1, weekIndex + 1); i++) {
            if (viewsWeek[i] != null) preselect(viewsWeek[i], false, i);
        }
        // Reapplies the current fold so the header and listener reflect it after the page change.
        if (offset > 0) setOffset(offset);
    }

    private class CardAdapter extends PagerAdapter {
        private final boolean month;

        CardAdapter(boolean month) {
            this.month = month;
        }

        @Override
        public int getCount() {
            // Fixed by setPagerBoundary; the adapter never changes its count afterwards.
            return month ? childCountMonth : childCountWeek;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarCard[] cards = month ? viewsMonth : viewsWeek;
            // Cards are kept once made: CalendarCard reaches its neighbours through these arrays.
            if (cards[position] == null) cards[position] = createCard(month, position);
            // A kept card may still sit in the container, and addView rejects a view that has a
            // parent, so it is detached first.
            if (cards[position].getParent() != null) ((ViewGroup) cards[position].getParent()).removeView(cards[position]);
            container.addView(cards[position]);
            return cards[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detached; the card stays in its array for reuse.
            container.removeView((View) object);
        }
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        private final boolean month;

        PageListener(boolean month) {
            this.month = month;
        }

        @Override
        public void onPageSelected(int position) {
            if (syncing) return;
            // A page not yet instantiated has no card, so its change is ignored.
            CalendarCard card = (month ? viewsMonth : viewsWeek)[position];
            if (card == null) return;
            // The day preselect marked on the newly shown page becomes the selection; a missing or
            // non-clickable mark leaves the selection as it was.
            int selected = month ? card.dataMonth.getSelectedPosition() : card.dataWeek.getSelectedPosition();
            DayData day = selected == -1 ? null
                    : month ? card.dataMonth.getMapDay().get(selected) : card.dataWeek.getMapDay().get(selected);
            if (day == null || !day.isClickable()) return;
            // onUpTag comes before moveToDay, so the host hears of the page before onDataChange.
            if (listener != null) listener.onUpTag(day.getUnix());
            moveToDay(day.getUnix());
        }
    }

    // ----------------------------------------------------------------- folding

    private int maxOffset() {
        // Folding stops with one row left showing.
        return monthHeight - rowHeight;
    }

    private void setOffset(int newOffset) {
        // Clamped: with monthHeight 930 and rowHeight 155, offset stays in 0-775, and 775 gives
        // ratio 1.
        offset = Math.max(0, Math.min(newOffset, maxOffset()));
        int calendarHeight = monthHeight - offset;
        float ratio = maxOffset() == 0 ? 0 : offset / (float) maxOffset();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // The header height is the part above the month pager plus the calendar's visible height;
        // the host keeps the content's spacer in step through onMonthHeight.
        lp.height = calendarViewPagerMonth.getTop() + calendarHeight;
        header.setLayoutParams(lp);
        // The week pager appears only at the full fold.
        calendarViewPagerWeek.setVisibility(offset == maxOffset() ? VISIBLE : GONE);
        if (listener != null) listener.onMonthHeight(calendarHeight, monthHeight, ratio);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses this layout's coordinates, so the week pager sits exactly over the month pager's
        // first row.
        int weekTop = header.getTop() + calendarViewPagerMonth.getTop();
        calendarViewPagerWeek.layout(0, weekTop, right - left, weekTop + rowHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // calendarViewPagerMonth.getTop() is only known after the first layout, so the first fold
        // is applied in a posted run.
        if (oldh == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    setOffset(offset);
                }
            });
        }
    }

    private void animateOffset(int to) {
        // Cancelling the previous animator keeps two animations from driving offset at once.
        if (offsetAnimator != null) offsetAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofInt(offset, to);
        offsetAnimator = animator;
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, so clamping, header size and listener updates
                // all apply.
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Gestures that start on the calendar are left to its pagers.
                downInHeader = ev.getY() < header.getBottom();
                dragMode = 0;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Below the slop nothing is decided; lastY is set only past it, so the first drag
                // step measures from there.
                if (downInHeader || Math.abs(dy) < touchSlop) break;
                lastY = ev.getY();
                // Order matters: an upward drag folds first while unfolded, a downward one unfolds
                // only at the content's top, and an upward one at the content's end pulls only
                // when fully folded.
                if (dy < 0 && offset < maxOffset()) {
                    dragMode = 1;
                } else if (dy > 0 && offset > 0 && !content.canScrollVertically(-1)) {
                    dragMode = 1;
                } else if (dy < 0 && !content.canScrollVertically(1)) {
                    dragMode = 2;
                }
                if (dragMode == 1 && offsetAnimator != null) offsetAnimator.cancel();
                // Returning true takes over the gesture; the children then get a CANCEL.
                return dragMode != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the DOWN so that later events come here when no child took the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (dragMode == 1) {
                    // A finger moving up (dy < 0) raises offset and folds further.
                    setOffset((int) (offset - dy));
                } else if (dragMode == 2) {
                    // Upward movement grows the pull and downward shrinks it, never below 0; the
                    // ratio caps at one row.
                    pullDistance = Math.max(0, pullDistance - dy);
                    if (listener != null) listener.onPullBottomH(Math.min(1f, pullDistance / rowHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == 1) {
                    // Snaps to the nearer end: past half of maxOffset it folds fully, otherwise it
                    // unfolds.
                    animateOffset(offset > maxOffset() / 2 ? maxOffset() : 0);
                } else if (dragMode == 2 && listener != null) {
                    // A pull of one row or more asks for the next day; a shorter one resets the
                    // indicator to 0.
                    if (pullDistance >= rowHeight) listener.onUpScroller();
                    else listener.onPullBottomH(0);
                }
                // Reset so the next gesture decides its mode afresh.
                dragMode = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
