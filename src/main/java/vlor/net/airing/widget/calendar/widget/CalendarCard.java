/*
 * Draws one screen of a calendar as a custom View, either a six-row month grid or a single week
 * row, with square cells sized from the screen width. Each Cell looks up its DayData through
 * getPosition in whichever data object was supplied. It then draws a ring, a selection fill, an
 * event dot, the day number and a lunar or solar-term label. A tap inside the touch slop is mapped
 * to a row and column, stores the new selected position, copies a matching selection into the
 * neighbouring pager pages held by the enclosing CollapseScrollView, and notifies the
 * OnCellClickListener. Sizes and paints are set up once during construction, before any drawing.
 */
package vlor.net.airing.widget.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.widget.calendar.data.CalendarOneScreenDataMonth;
import vlor.net.airing.widget.calendar.data.CalendarOneScreenDataWeek;
import vlor.net.airing.widget.calendar.data.DayData;
import vlor.net.airing.widget.calendar.util.CalendarUtil;
import vlor.net.airing.widget.calendar.util.DateUtil;

public class CalendarCard extends View {

    /**
     * Receives the tapped day's data, its position from the cell table and the zero-based row; it
     * is only called for clickable days.
     */
    public interface OnCellClickListener {
        void clickDate(DayData dayData, int position, int row);
    }

    private final String TAG = "CalendarCard";

    /**
     * Coordinates of the last ACTION_DOWN; the cell is chosen from these, not from where the
     * finger lifts.
     */
    private float mDownX, mDownY;
    private int touchSlop;

    /**
     * Computed in initSomeSize from the display width; height covers the whole grid, not one cell.
     */
    private int height;
    private int width;
    private float cellLength = 0;
    private float dayTextSize = 0;
    private float dayLunarSize = 0;

    private Row[] rows;

    public CalendarOneScreenDataMonth dataMonth;
    public CalendarOneScreenDataWeek dataWeek;

    private Paint paintDayText;
    private Paint paintLunarText;
    private Paint paintDaySelected;
    private Paint paintTopText;
    private Paint paintBottomText;

    /**
     * True when the card was built with month data; it decides 6 rows versus 1 and which data
     * object every lookup reads.
     */
    private boolean monthType = true;

    /**
     * Keyed by a day index computed from a day's unix seconds (see drawExistDot); a true value
     * shows the green dot, while tagArrays shows a red dot in the same place.
     */
    private SparseArray<Boolean> arrays;
    private SparseArray<Boolean> tagArrays;

    /**
     * Recurring entries checked in drawExistDot: every day, weekdays 2 through 6, a day of week, a
     * day of month, and a month and day of year.
     */
    private ArrayList<ArrangeInfo> mDays, mWorks, mWeeks, mMonths, mYears;
    private ArrayList<FestivalInfo> mFestivals;

    /**
     * The last tapped cell, replaced on each tap.
     */
    private Cell selectedSell;

    /**
     * Shared by both constructors, exactly one of which passes non-null data. That choice sets
     * monthType before sizes and cells are built, because both steps read it.
     */
    private void init(CalendarOneScreenDataMonth dataMonth, CalendarOneScreenDataWeek dataWeek, SparseArray<Boolean> arrays, SparseArray<Boolean> tagArrays,
                      ArrayList<ArrangeInfo> mDays, ArrayList<ArrangeInfo> mWorks, ArrayList<ArrangeInfo> mWeeks, ArrayList<ArrangeInfo> mMonths, ArrayList<ArrangeInfo> mYears,
                      ArrayList<FestivalInfo> mFestivals) {
        monthType = dataMonth != null;
        this.dataMonth = dataMonth;
        this.dataWeek = dataWeek;
        this.arrays = arrays;
        this.tagArrays = tagArrays;

        this.mDays = mDays;
        this.mWorks = mWorks;
        this.mWeeks = mWeeks;
        this.mMonths = mMonths;
        this.mYears = mYears;
        this.mFestivals = mFestivals;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Also creates the paints, through computeCellSizes, so onDraw never sees null paints.
        initSomeSize();
        initCell();
    }

    /**
     * Month-grid constructor; a null dataMonth is rejected with a RuntimeException.
     */
    public CalendarCard(Context context, CalendarOneScreenDataMonth dataMonth, SparseArray<Boolean> arrays, SparseArray<Boolean> tagArrays,
                        ArrayList<ArrangeInfo> mDays, ArrayList<ArrangeInfo> mWorks, ArrayList<ArrangeInfo> mWeeks, ArrayList<ArrangeInfo> mMonths, ArrayList<ArrangeInfo> mYears,
                        ArrayList<FestivalInfo> mFestivals) {
        super(context);
        if (dataMonth == null)
            throw new RuntimeException("参数异常,dataMonth为null");
        init(dataMonth, null, arrays, tagArrays, mDays, mWorks, mWeeks, mMonths, mYears, mFestivals);
    }

    /**
     * Single-week constructor; a null dataWeek is rejected the same way.
     */
    public CalendarCard(Context context, CalendarOneScreenDataWeek dataWeek, SparseArray<Boolean> arrays, SparseArray<Boolean> tagArrays,
                        ArrayList<ArrangeInfo> mDays, ArrayList<ArrangeInfo> mWorks, ArrayList<ArrangeInfo> mWeeks, ArrayList<ArrangeInfo> mMonths, ArrayList<ArrangeInfo> mYears,
                        ArrayList<FestivalInfo> mFestivals) {
        super(context);
        if (dataWeek == null)
            throw new RuntimeException("参数异常,dataWeek为null");
        init(null, dataWeek, arrays, tagArrays, mDays, mWorks, mWeeks, mMonths, mYears, mFestivals);
    }

    /**
     * Fills every slot with a Cell that has a 1-based column and a 0-based row, matching how
     * getPosition is called.
     */
    private void initCell() {
        rows = new Row[monthType ? 6 : 1];
        for (int i = 0; i < rows.length; i++) {
            Row itemRow = new Row(i);
            rows[i] = itemRow;

            for (int j = 0; j < 7; j++) {
                Cell itemCell = new Cell(j + 1, i);
                rows[i].cells[j] = itemCell;
            }
        }
    }

    private void initPaint() {
        paintDayText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDayText.setColor(this.getResources().getColor(R.color.color_f2));
        paintDayText.setTextSize(dayTextSize);

        paintLunarText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLunarText.setColor(this.getResources().getColor(R.color.color_f2));
        paintLunarText.setTextSize(dayLunarSize);

        paintBottomText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBottomText.setStyle(Paint.Style.FILL);
        paintBottomText.setStrokeWidth(4);
        paintBottomText.setColor(this.getResources().getColor(R.color.colorPrimaryGreen));

        paintTopText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTopText.setStyle(Paint.Style.FILL);
        paintTopText.setStrokeWidth(2);
        paintTopText.setColor(this.getResources().getColor(R.color.colorPrimaryRed));

        paintDaySelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Uses the display width, not the measured view size, so the card always assumes it spans the
     * full screen width.
     */
    private void initSomeSize() {
        width = getResources().getDisplayMetrics().widthPixels; //屏幕宽度
        // Integer division: on a 1080-pixel screen 1080 / 7 is 154, plus 1 gives 155 per row, so a
        // month card is 930 high and a week card 155.
        height = (monthType ? 6 : 1) * (width / 7 + 1); // 高度
        computeCellSizes(height, width);
    }

    private void computeCellSizes(int height_, int width_) {
        // Dividing the height back by the row count gives a square cell; with height 930 in month
        // mode, cellLength is 155, day text 46.5 and lunar text 23.25.
        cellLength = height_ / (monthType ? 6f : 1f); //每个格子的大小
        dayTextSize = cellLength * 0.3f;
        dayLunarSize = cellLength * 0.15f;
        // The paints depend on the text sizes just computed, so they are rebuilt here.
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null rows are skipped, though after initCell every slot is filled.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                rows[i].drawCells(canvas);
            }
        }
    }

    /**
     * Cell sizes are not recomputed here; they stay as derived from the display width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns true for every action so the view keeps receiving the gesture up to ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float lenX = event.getX() - mDownX;
                float lenY = event.getY() - mDownY;
                // Counts as a tap only when the finger moved less than the system touch slop on
                // both axes; longer drags select nothing.
                if (Math.abs(lenX) < touchSlop && Math.abs(lenY) < touchSlop) {
                    // Dividing by the square cell length gives the column and row; with cellLength
                    // 155, a press at x 400, y 200 lands in column 2, row 1.
                    measureClickCell((int) (mDownX / cellLength), (int) (mDownY / cellLength));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ignores columns from 7 and rows from 6 upward, then resolves the day through the cell table.
     * A non-clickable day changes nothing and does not notify the listener.
     */
    private void measureClickCell(int col, int row) {
        if (col >= 7 || row >= 6)
            return;
        int week = col + 1;
        // Replaces the cell object at that slot with an equal new one, kept as the last selection;
        // drawing depends only on the stored selected position.
        selectedSell = new Cell(week, row);
        rows[row].cells[col] = selectedSell;
        DayData dayData;
        int position;
        if (monthType) {
            dayData = dataMonth.getMapDay().get(position = getPosition(row, week));
        } else {
            dayData = dataWeek.getMapDay().get(position = getPosition(row, week));
        }
        // The selection is stored and the neighbours are updated before the listener runs, so the
        // listener sees the new state.
        if (dayData.isClickable()) {
            update(row, week, dayData);
            if (onCellClickListener != null)
                onCellClickListener.clickDate(dayData, position, row);
        }

    }

    /**
     * Records the selected position in this card's data, then spreads the choice to adjacent
     * pages: month cards by date, week cards by column.
     */
    private void update(int row, int week, DayData dayData) {
        int position = getPosition(row, week);
        if (monthType) {
            dataMonth.setSelectedPosition(position);
        } else {
            dataWeek.setSelectedPosition(position);
        }

        if (monthType)
            updateMonth(dayData);
        else
            updateWeek(week);
    }

    /**
     * Reaches the CollapseScrollView three parents up and adjusts only the pages directly before
     * and after the current pager item.
     */
    private void updateMonth(DayData dayData) {
        CollapseScrollView collaspe = (CollapseScrollView) (this.getParent().getParent().getParent());
        int currentItem = collaspe.calendarViewPagerMonth.getCurrentItem();
        int preItem = currentItem - 1;
        int nextItem = currentItem + 1;
        if (preItem >= 0) {
            CalendarCard pre = collaspe.viewsMonth[preItem];
            CalendarOneScreenDataMonth calendarData = pre.dataMonth;
            // Shifts the tapped date one month back, so the 15th of May becomes the 15th of April,
            // and selects that date in the previous card if its day map holds it. A result of -1
            // from getArrFromUnix leaves that card untouched.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayData.getUnix() * 1000L);
            cal.add(Calendar.MONTH, -1);
            int arrFromUnix = DateUtil.getArrFromUnix((int) (cal.getTimeInMillis() / 1000), calendarData.getMapDay());
            if (arrFromUnix != -1) {
                calendarData.setSelectedPosition(arrFromUnix);
                pre.invalidate();
            }
        }
        if (nextItem < collaspe.childCountMonth) {
            CalendarCard next = collaspe.viewsMonth[nextItem];
            CalendarOneScreenDataMonth calendarData = next.dataMonth;
            // Same as above for the following month, bounded by childCountMonth.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayData.getUnix() * 1000L);
            cal.add(Calendar.MONTH, 1);
            int arrFromUnix = DateUtil.getArrFromUnix((int) (cal.getTimeInMillis() / 1000), calendarData.getMapDay());
            if (arrFromUnix != -1) {
                calendarData.setSelectedPosition(arrFromUnix);
                next.invalidate();
            }
        }
        CalendarCard.this.invalidate();
    }

    /**
     * Receives the tapped 1-based column and uses it unchanged as the position on the neighbouring
     * week cards.
     */
    private void updateWeek(int position) {
        // Week cards sit two parents below the CollapseScrollView, one level fewer than month
        // cards.
        CollapseScrollView collaspe = (CollapseScrollView) (this.getParent().getParent());
        int currentItem = collaspe.calendarViewPagerWeek.getCurrentItem();

        int total = collaspe.childCountWeek;

        int preItem = currentItem - 1;
        int nextItem = currentItem + 1;

        if (preItem >= 0) {
            CalendarCard pre = collaspe.viewsWeek[preItem];
            int prePosition = position;
            // On the first page, if the day at that position is earlier than viewPagerRealLeft,
            // the selection moves to the weekday of viewPagerRealLeft instead.
            if (preItem == 0) { // 如果是第一页
                if (pre.dataWeek.getMapDay().get(position/*所选格子*/).getUnix() < collaspe.viewPagerRealLeft) {
                    prePosition = DateUtil.getWeek(collaspe.viewPagerRealLeft);
                }
            }
            pre.dataWeek.setSelectedPosition(prePosition);
            pre.invalidate();
        }
        if (nextItem < collaspe.childCountWeek) {
            CalendarCard next = collaspe.viewsWeek[nextItem];
            int nextPosition = position;
            // On the last page the same adjustment applies against viewPagerRealRight, for days
            // later than it.
            if (nextItem == total - 1) { // 如果是最后一页
                if (next.dataWeek.getMapDay().get(position/*所选格子*/).getUnix() > collaspe.viewPagerRealRight) {
                    nextPosition = DateUtil.getWeek(collaspe.viewPagerRealRight);
                }
            }
            next.dataWeek.setSelectedPosition(nextPosition);
            next.invalidate();
        }
        CalendarCard.this.invalidate();
    }

    /**
     * One horizontal line of seven cells; j is its zero-based row index.
     */
    private class Row {
        public int j;
        public Cell[] cells;

        Row(int j) {
            this.j = j;
            cells = new Cell[7];
        }

        public void drawCells(Canvas canvas) {
            for (int i = 0; i < 7; i++) {
                if (cells[i] != null)
                    cells[i].drawSelf(canvas);
            }
        }

    }

    /**
     * One grid slot that holds only its coordinates and reads the data and selection from the
     * enclosing card on each draw.
     */
    private class Cell {

        public int week;// 第几列，从1开始
        public int j;// 第几行，0=第一行，依次类推

        public Cell(int week, int row) {
            this.week = week;
            this.j = row;
        }

        /**
         * 绘制自己
         *
         * @param canvas 画布
         */
        public void drawSelf(Canvas canvas) {
            // The day is fetched on every draw, so changes to the data object show after
            // invalidate.
            DayData drawData = monthType ? dataMonth.getMapDay().get(getPosition(j, week)) : dataWeek.getMapDay().get(getPosition(j, week));
            this.drawAll(canvas, drawData);
        }

        /**
         * 把画圆、圆点、日期文字、农历文字 整合到一起,根据 dayData 设置对应的值
         *
         * @param canvas  画布
         * @param dayData 数据对象
         */
        public void drawAll(Canvas canvas, DayData dayData) {
            // Layers are drawn in order: the ring, then the filled selection circle, then dots,
            // then text, so the text stays on top.
            int position = getPosition(j, week);
            int selectedPosition = monthType ? dataMonth.getSelectedPosition() : dataWeek.getSelectedPosition();
            // With cellLength 155 the circle radius is 54.25, leaving a margin inside the square.
            float radius = cellLength * 0.35f;

            // A top type of 0 gets a green outline ring, drawn before any selection fill.
            if (dayData.getTopType() == 0) {
                // 画圆
                paintDaySelected.setStyle(Paint.Style.STROKE);
                paintDaySelected.setStrokeWidth(2);
                paintDaySelected.setColor(getResources().getColor(R.color.colorPrimaryGreen));
                canvas.drawCircle((week - 1 + 0.5f) * cellLength, (j + 0.5f) * cellLength, radius, paintDaySelected);
            }

            if (position == selectedPosition) { // 被选中的日期
                paintDaySelected.setStyle(Paint.Style.FILL);
                paintDaySelected.setStrokeWidth(4);
                paintDaySelected.setColor(getResources().getColor(R.color.colorPrimaryGreen));
                canvas.drawCircle((week - 1 + 0.5f) * cellLength, (j + 0.5f) * cellLength, radius, paintDaySelected);
            }
            // Text colour is set on every draw because all cells share the paints; without the
            // reset, the previous cell's colour would carry over.
            if (!dayData.isClickable()) {
                paintDayText.setColor(getResources().getColor(R.color.color_f7));
                paintLunarText.setColor(getResources().getColor(R.color.color_f7));
            } else {
                paintDayText.setColor(getResources().getColor(R.color.colorPrimary));
                paintLunarText.setColor(getResources().getColor(R.color.colorPrimary));
                try {
                    drawExistDot(canvas, dayData, radius);
                    // The tag key subtracts 16 hours of seconds from the unix time and divides by
                    // a day's seconds, the same key drawExistDot uses. A true entry draws a red
                    // dot over any green one.
                    if (tagArrays != null && tagArrays.size() > 0 && tagArrays.get((int) (((dayData.getUnix() - (16 * 60 * 60)) / (24 * 60 * 60))), false)) {
                        paintTopText.setColor(getResources().getColor(R.color.colorPrimaryRed));
                        // The dot centre sits on the ring at 45 degrees to the upper right. With
                        // radius 54.25 it is about 38.4 pixels right of and above the cell centre,
                        // and the dot's own radius is 6 pixels.
                        canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius), (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                    }
                } catch (Exception e) {

                }
            }
            // Colour overrides run in rising priority: a top type of 0 turns the text green, and
            // the selected day turns it purple regardless.
            if (dayData.getTopType() == 0) {
                paintDayText.setColor(getResources().getColor(R.color.colorPrimaryGreen));
                paintLunarText.setColor(getResources().getColor(R.color.colorPrimaryGreen));
            }

            if (position == selectedPosition) { // 被选中的日期
                paintDayText.setColor(getResources().getColor(R.color.colorPrimaryPurple));
                paintLunarText.setColor(getResources().getColor(R.color.colorPrimaryPurple));
            }

            // The label falls back to the lunar day when no solar term applies or the lookup
            // throws; if getChineseDay itself throws, the label stays empty.
            String chinese = "", term = "";
            try {
                CalendarUtil calendarUtil = new CalendarUtil();
                chinese = calendarUtil.getChineseDay(dayData.getYear(), dayData.getMonth(), dayData.getDay());
                // Read from the same CalendarUtil instance right after getChineseDay.
                term = calendarUtil.getSolarTerms();
                if (TextUtils.isEmpty(term))
                    term = chinese;
            } catch (Exception e) {
                term = chinese;
            }

            String text = String.valueOf(dayData.getDay());
            float measureText = paintDayText.measureText(text);
            // Text is centred horizontally by subtracting half its measured width; the day
            // number's baseline sits halfway down the cell.
            canvas.drawText(text, (week - 1 + 0.5f) * cellLength - measureText / 2.0f, cellLength * (0.50f) + j * cellLength, paintDayText);

            float measureText_ = paintLunarText.measureText(term);
            // The baseline of the lunar or term label sits three quarters of the way down the
            // cell.
            canvas.drawText(term, (week - 1 + 0.5f) * cellLength - measureText_ / 2.0f, cellLength * (0.75f) + j * cellLength, paintLunarText);
        }

        /**
         * Draws at most one green dot: the checks run in a fixed order, and the first hit draws
         * and returns, so later lists are not scanned.
         */
        private void drawExistDot(Canvas canvas, DayData dayData, float radius) {

            paintTopText.setColor(getResources().getColor(R.color.colorPrimaryGreen));

            long unix = dayData.getUnix(); // 该日期的unix时间


            // Uses the same day key as the tag check; a true entry here wins over every recurring
            // rule.
            if (arrays != null && arrays.size() > 0
                    && arrays.get((int) (((dayData.getUnix() - (16 * 60 * 60)) / (24 * 60 * 60))), false)) {
                canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                        (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                return;
            }

            for (ArrangeInfo mDay : mDays) {
                // A zero end_at means no end, so any date on or after start_at matches; otherwise
                // the window runs from start_at inclusive to end_at exclusive. Every list below
                // uses the same rule.
                if ((mDay.recurrence.end_at == 0L ? unix >= mDay.recurrence.start_at : unix >= mDay.recurrence.start_at && unix < mDay.recurrence.end_at)) {
                    // A date listed in exceptDates is skipped even inside the window, and the loop
                    // moves on to the next entry.
                    if (ValidateUtil.isEmpty(mDay.recurrence.exceptDates) || !mDay.recurrence.exceptDates.contains(unix)) {
                        canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                                (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                        return;
                    }
                }
            }

            int dayOfWeek = dayData.getWeek();
            // Only week values 2 through 6 are checked against the weekday rules.
            if (dayOfWeek > 1 && dayOfWeek < 7) {
                for (ArrangeInfo mDay : mWorks) {
                    if ((mDay.recurrence.end_at == 0L ? unix >= mDay.recurrence.start_at : unix >= mDay.recurrence.start_at && unix < mDay.recurrence.end_at)) {
                        if (ValidateUtil.isEmpty(mDay.recurrence.exceptDates) || !mDay.recurrence.exceptDates.contains(unix)) {
                            canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                                    (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                            return;
                        }
                    }
                }
            }

            for (ArrangeInfo mDay : mWeeks) {
                // Weekly entries must also match the stored dayOfWeek exactly.
                if (dayOfWeek == mDay.recurrence.dayOfWeek && (mDay.recurrence.end_at == 0L ? unix >= mDay.recurrence.start_at : unix >= mDay.recurrence.start_at && unix < mDay.recurrence.end_at)) {
                    if (ValidateUtil.isEmpty(mDay.recurrence.exceptDates) || !mDay.recurrence.exceptDates.contains(unix)) {
                        canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                                (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                        return;
                    }
                }
            }

            int dayOfMonth = dayData.getDay();
            for (ArrangeInfo mDay : mMonths) {
                // Monthly entries match by day of month only, so a rule for the 31st never hits a
                // 30-day month.
                if (dayOfMonth == mDay.recurrence.dayOfMonth && (mDay.recurrence.end_at == 0L ? unix >= mDay.recurrence.start_at : unix >= mDay.recurrence.start_at && unix < mDay.recurrence.end_at)) {
                    if (ValidateUtil.isEmpty(mDay.recurrence.exceptDates) || !mDay.recurrence.exceptDates.contains(unix)) {
                        canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                                (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                        return;
                    }
                }
            }

            int monthOfYear = dayData.getMonth();
            for (ArrangeInfo mDay : mYears) {
                // Yearly entries need both the month and the day to match.
                if (monthOfYear == mDay.recurrence.monthOfYear && dayOfMonth == mDay.recurrence.dayOfMonth
                        && (mDay.recurrence.end_at == 0L ? unix >= mDay.recurrence.start_at : unix >= mDay.recurrence.start_at && unix < mDay.recurrence.end_at)) {
                    if (ValidateUtil.isEmpty(mDay.recurrence.exceptDates) || !mDay.recurrence.exceptDates.contains(unix)) {
                        canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                                (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                        return;
                    }
                }
            }

            // Festivals match on an exact unix value, with no window and no exceptions.
            for (FestivalInfo mFestival : mFestivals) {
                if (mFestival.date == unix) {
                    canvas.drawCircle((float) ((week - 0.5f) * cellLength + Math.cos(Math.PI / 4) * radius),
                            (float) ((j + 0.5f) * cellLength - Math.sin(Math.PI / 4) * radius), 6, paintTopText);
                    return;
                }
            }
        }
    }

    /**
     * Null until set; taps still update the selection without it.
     */
    private OnCellClickListener onCellClickListener;

    public OnCellClickListener getOnCellClickListener() {
        return onCellClickListener;
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    /**
     * Maps a row and 1-based column to an index into the day map through the constant tables in
     * CalendarConstant, choosing the month or week table by monthType.
     */
    private int getPosition(int row, int col) {
        return monthType ? CalendarConstant.CELL_ARRAY_MONTH[row][col] : CalendarConstant.CELL_ARRAY_WEEK[row][col];
    }

}
