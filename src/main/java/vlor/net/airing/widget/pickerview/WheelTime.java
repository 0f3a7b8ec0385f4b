/*
 * Drives six linked numeric wheels for year, month, day, hour, minute and second to pick a date
 * and time. setPicker finds each wheel in the held view, builds its adapter, sets its position and
 * attaches selection listeners. Turning a wheel rebuilds the adapters of the finer wheels below
 * it, down to minutes. When setRangeTime has given two non-zero timestamps, the month, day, hour
 * and minute adapters are narrowed to that window, and each builder stores its lowest value in
 * startMonth, startDay, startHour or startMin, so a wheel index plus that offset gives the value.
 * setRangeTime and the year setters must run before setPicker, and setPicker must run before
 * setCyclic or getTime.
 */
package vlor.net.airing.widget.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import vlor.net.airing.R;
import vlor.net.airing.utils.AppLogger;
import net.elvinia.app.library.util.DateUtils;

public class WheelTime {
    /**
     * Year bounds for the year wheel, used unless setStartYear, setEndYear or setRangeTime replace
     * them before setPicker builds it.
     */
    public static final int DEFULT_START_YEAR = 1990;
    public static final int DEFULT_END_YEAR = 2100;

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int startYear = DEFULT_START_YEAR;
    private int endYear = DEFULT_END_YEAR;
    /**
     * Lowest value on each wheel's current adapter, rewritten every time the matching get*Adapter
     * runs. startMonth is zero-based like Calendar.MONTH, so an adapter starting at January gives
     * 0.
     */
    private int startMonth, startDay, startHour, startMin;

    /**
     * Range limits in epoch milliseconds. The adapter builders narrow their ranges only while both
     * are non-zero, so leaving either at 0 shows the full calendar.
     */
    private long startTimeStamp;
    private long endTimeStamp;

    /**
     * Decides in setPicker which wheels are hidden. Hidden wheels are still built and are still
     * read by getTime.
     */
    private TimePickerView.Type type;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private WheelView wv_senc;
    /**
     * 滚轮显示的item个数
     */
    private int itemsVisible = 11;

    private View view;

    /**
     * Called once a wheel's selection and any cascade it triggers have finished. May be null.
     */
    private OnWheelTimeChangeListener mOnWheelTimeChangeListener;

    /**
     * Shows all six wheels. The wheels themselves are not looked up until setPicker runs.
     */
    public WheelTime(View view) {
        super();
        this.view = view;
        type = TimePickerView.Type.ALL;
        setView(view);
    }

    public WheelTime(View view, TimePickerView.Type type) {
        super();
        this.view = view;
        this.type = type;
        setView(view);
    }

    /**
     * Same as the other constructors, but with a visible item count that setPicker applies to
     * every wheel.
     */
    public WheelTime(View view, TimePickerView.Type type, int itemsVisible) {
        super();
        this.view = view;
        this.type = type;
        this.itemsVisible = itemsVisible;
        setView(view);
    }

    public void setPicker(int year, int month, int day) {
        this.setPicker(year, month, day, 0, 0, 0);
    }

    public void setPicker(int year, int month, int day, int h, int m) {
        this.setPicker(year, month, day, h, m, 0);
    }

    /**
     * month is zero-based: it is compared with startMonth, and getDayAdapter adds 1 before its
     * lookup. Each wheel's position is set only after its adapter is built, because building the
     * adapter rewrites the offset that turns a value into an index. E.g. if the month adapter
     * starts at 3, startMonth is 2 and month 4 (May) sits at index 2.
     */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        Context context = view.getContext();
        // 年
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setItemsVisible(itemsVisible);
        wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
        wv_year.setLabel(context.getString(R.string.pickerview_year));// 添加文字
        // Index is year minus startYear, e.g. 2024 with the default start 1990 is index 34.
        wv_year.setCurrentItem(year - startYear);// 初始化时显示的数据

        // 月
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setItemsVisible(itemsVisible);
        wv_month.setAdapter(getMonthAdapter(year));
        wv_month.setLabel(context.getString(R.string.pickerview_month));
        wv_month.setCurrentItem(month - startMonth);

        // 日
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setItemsVisible(itemsVisible);
        wv_day.setAdapter(getDayAdapter(year, month));
        wv_day.setLabel(context.getString(R.string.pickerview_day));
        wv_day.setCurrentItem(day - startDay);

        // 时
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setItemsVisible(itemsVisible);
        wv_hours.setAdapter(getHourAdapter(year, month, day));
        wv_hours.setLabel(context.getString(R.string.pickerview_hours));
        wv_hours.setCurrentItem(h - startHour);

        // 分
        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_mins.setItemsVisible(itemsVisible);
        wv_mins.setAdapter(getMinAdapter(year, month, day, h));
        wv_mins.setLabel(context.getString(R.string.pickerview_minutes));
        wv_mins.setCurrentItem(m - startMin);

        // 秒
        wv_senc = (WheelView) view.findViewById(R.id.sec);
        wv_senc.setItemsVisible(itemsVisible);
        // Seconds always run 0 to 59 with no offset and no range trimming, so the raw index is the
        // second.
        wv_senc.setAdapter(new NumericWheelAdapter(0, 59));
        wv_senc.setLabel(context.getString(R.string.pickerview_seconds));
        wv_senc.setCurrentItem(s);

        // 添加"年"监听
        OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Rebuilds the finer wheels in the order month, day, hour, minute. Each adapter
                // depends on the values above it, and each builder updates the offset that the
                // next step reads. Reading curMonth before getMonthAdapter ran would use the old
                // startMonth.
                int year_num = index + startYear;

                wv_month.setAdapter(getMonthAdapter(year_num));
                // The new adapter may hold fewer items than the old one. An index at or past the count
                // is pulled back to the last item.
                if (wv_month.getCurrentItem() >= wv_month.getItemsCount())
                    wv_month.setCurrentItem(wv_month.getItemsCount() - 1);
                // Read only after the clamp, so a shorter month list never yields a month past its
                // end.
                int curMonth = wv_month.getCurrentItem() + startMonth;

                // Moving from a leap year to a common year while on February 29 leaves day index
                // 28 against 28 items. The clamp pulls it to 27, which is February 28.
                wv_day.setAdapter(getDayAdapter(year_num, curMonth));
                if (wv_day.getCurrentItem() >= wv_day.getItemsCount())
                    wv_day.setCurrentItem(wv_day.getItemsCount() - 1);

                int curDay = wv_day.getCurrentItem() + startDay;
                wv_hours.setAdapter(getHourAdapter(year_num, curMonth, curDay));
                if (wv_hours.getCurrentItem() >= wv_hours.getItemsCount())
                    wv_hours.setCurrentItem(wv_hours.getItemsCount() - 1);

                int curHour = wv_hours.getCurrentItem() + startHour;
                wv_mins.setAdapter(getMinAdapter(year_num, curMonth, curDay, curHour));
                if (wv_mins.getCurrentItem() >= wv_mins.getItemsCount())
                    wv_mins.setCurrentItem(wv_mins.getItemsCount() - 1);

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        // 添加"月"监听
        OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // The year is read back from its wheel, and only day, hour and minute are rebuilt.
                // E.g. going from January 31 to April leaves day index 30 against 30 items, which
                // clamps to 29, April 30.
                int month_num = index + startMonth;
                int year = wv_year.getCurrentItem() + startYear;

                wv_day.setAdapter(getDayAdapter(year, month_num));
                if (wv_day.getCurrentItem() >= wv_day.getItemsCount())
                    wv_day.setCurrentItem(wv_day.getItemsCount() - 1);

                int curDay = wv_day.getCurrentItem() + startDay;
                wv_hours.setAdapter(getHourAdapter(year, month_num, curDay));
                if (wv_hours.getCurrentItem() >= wv_hours.getItemsCount())
                    wv_hours.setCurrentItem(wv_hours.getItemsCount() - 1);

                int curHour = wv_hours.getCurrentItem() + startHour;
                wv_mins.setAdapter(getMinAdapter(year, month_num, curDay, curHour));
                if (wv_mins.getCurrentItem() >= wv_mins.getItemsCount())
                    wv_mins.setCurrentItem(wv_mins.getItemsCount() - 1);

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        // 添加"日"监听
        OnItemSelectedListener wheelListener_day = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Each coarser value is the wheel index plus the offset its adapter last stored.
                int year = wv_year.getCurrentItem() + startYear;
                int month_num = wv_month.getCurrentItem() + startMonth;
                int day_num = index + startDay;

                wv_hours.setAdapter(getHourAdapter(year, month_num, day_num));
                if (wv_hours.getCurrentItem() >= wv_hours.getItemsCount())
                    wv_hours.setCurrentItem(wv_hours.getItemsCount() - 1);

                int curHour = wv_hours.getCurrentItem() + startHour;
                wv_mins.setAdapter(getMinAdapter(year, month_num, day_num, curHour));
                if (wv_mins.getCurrentItem() >= wv_mins.getItemsCount())
                    wv_mins.setCurrentItem(wv_mins.getItemsCount() - 1);

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        OnItemSelectedListener wheelListener_hour = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                int year = wv_year.getCurrentItem() + startYear;
                int month_num = wv_month.getCurrentItem() + startMonth;
                int day_num = wv_day.getCurrentItem() + startDay;
                // Only the minute range depends on the hour, so the minute adapter is the only one
                // rebuilt.
                int hour_num = index + startHour;

                wv_mins.setAdapter(getMinAdapter(year, month_num, day_num, hour_num));
                if (wv_mins.getCurrentItem() >= wv_mins.getItemsCount())
                    wv_mins.setCurrentItem(wv_mins.getItemsCount() - 1);

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        // Minutes and seconds feed no finer wheel, so their listeners only forward the change.
        OnItemSelectedListener wheelListener_min = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        OnItemSelectedListener wheelListener_sec = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                if (null != mOnWheelTimeChangeListener) {
                    mOnWheelTimeChangeListener.onWheelTimeChange();
                }
            }
        };

        // Listeners are attached only after the initial positions above are set.
        wv_year.setOnItemSelectedListener(wheelListener_year);
        wv_month.setOnItemSelectedListener(wheelListener_month);
        wv_day.setOnItemSelectedListener(wheelListener_day);// 为了联动
        wv_hours.setOnItemSelectedListener(wheelListener_hour);// 为了联动
        wv_mins.setOnItemSelectedListener(wheelListener_min);
        wv_senc.setOnItemSelectedListener(wheelListener_sec);

        // Each listed case multiplies the base 6 by 3, so every wheel gets size 18. A type not
        // listed keeps 6. The type only decides which wheels are GONE.
        int textSize = 6;
        switch (type) {
            case ALL:
                textSize = textSize * 3;
                break;
            case YEAR_MONTH_DAY:
                textSize = textSize * 3;
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                wv_senc.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                textSize = textSize * 3;
                wv_year.setVisibility(View.GONE);
                wv_senc.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                textSize = textSize * 3;
                wv_senc.setVisibility(View.GONE);
                wv_year.setVisibility(View.GONE);
                break;
            case DAY_HOUR_MIN:
                textSize = textSize * 3;
                wv_year.setVisibility(View.GONE);
                wv_senc.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                break;
            case YEAR_MONTH:
                textSize = textSize * 3;
                wv_senc.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                break;
            case HOUR_MIN_SEC:
                textSize = textSize * 3;
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
        }
        wv_day.setTextSize(textSize);
        wv_month.setTextSize(textSize);
        wv_year.setTextSize(textSize);
        wv_hours.setTextSize(textSize);
        wv_mins.setTextSize(textSize);
        wv_senc.setTextSize(textSize);

    }

    /**
     * minMin ends at the last minute whose instant is not after startTimeStamp. Seconds and
     * milliseconds are zeroed here. E.g. a start at 10:25:30 in this hour: minutes 0 to 25 are at
     * or before it and 26 is after, so minMin is 25. If the whole hour precedes the start, minMin
     * ends at 59; if the hour lies wholly after it, minMin stays 0. With an end at 10:40:00 the
     * downward scan stops at 39, because minute 40 is not strictly before the end.
     */
    private NumericWheelAdapter getMinAdapter(int year, int month, int day, int hour) {
        int minMin = 0;
        int maxMin = 59;
        if (startTimeStamp != 0 && endTimeStamp != 0) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, hour, 0, 0);
            c.set(Calendar.MILLISECOND, 0);

            for (int i = minMin; i <= 59; i++) {
                c.set(Calendar.MINUTE, i);
                if (c.getTimeInMillis() > startTimeStamp) {
                    break;
                }
                minMin = i;
            }

            // highest minute before the end, or the lowest one tried if none is
            int lastMax = maxMin;
            for (int i = maxMin; i >= minMin; i--) {
                c.set(Calendar.MINUTE, i);
                lastMax = i;
                if (c.getTimeInMillis() < endTimeStamp) {
                    break;
                }
            }
            maxMin = lastMax;
            AppLogger.info("getMinAdapter minMin: " + minMin + ", maxMin: " + maxMin);
        }

        // Stored so the listeners and getTime can turn a minute index back into a minute. It must
        // match the adapter returned here.
        startMin = minMin;
        return new NumericWheelAdapter(minMin, maxMin);
    }


    /**
     * Uses the same two scans as getMinAdapter, over hours 0 to 23. The Calendar is seeded from
     * DateUtils.parseDate on the year, then month and day are set. Fields set neither here nor in
     * the loop keep whatever that parsed date holds. month goes straight into Calendar.MONTH, so
     * it is zero-based.
     */
    private NumericWheelAdapter getHourAdapter(int year, int month, int day) {
        int minHour = 0;
        int maxHour = 23;
        if (startTimeStamp != 0 && endTimeStamp != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.parseDate("" + year, "yyyy"));
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            for (int i = minHour; i <= 23; i++) {
                c.set(Calendar.HOUR_OF_DAY, i);
                if (c.getTimeInMillis() > startTimeStamp) {
                    break;
                }
                minHour = i;
            }

            int lastMax = maxHour;
            for (int i = maxHour; i >= minHour; i--) {
                c.set(Calendar.HOUR_OF_DAY, i);
                lastMax = i;
                if (c.getTimeInMillis() < endTimeStamp) {
                    break;
                }
            }
            maxHour = lastMax;
            AppLogger.info("getHourAdapter minHour: " + minHour + ", maxHour: " + maxHour);
        }

        startHour = minHour;
        return new NumericWheelAdapter(minHour, maxHour);
    }

    /**
     * Works out the month length before any range trimming. month is zero-based, so month + 1 is
     * compared with the 1-based strings. February gets 28, or 29 under the Gregorian leap rule:
     * 2024 and 2000 qualify, 1900 does not.
     */
    private NumericWheelAdapter getDayAdapter(int year, int month) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        int minDay = 1;
        int maxDay = 28;
        if (list_big.contains(String.valueOf(month + 1))) {
            maxDay = 31;
        } else if (list_little.contains(String.valueOf(month + 1))) {
            maxDay = 30;
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                maxDay = 29;
            }
        }

        // Trims to the range with the same two scans as the other builders. The upward scan stops
        // at maxDay, so it never tries a day past the month end.
        if (startTimeStamp != 0 && endTimeStamp != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.parseDate("" + year, "yyyy"));
            c.set(Calendar.MONTH, month);

            for (int i = minDay; i <= maxDay; i++) {
                c.set(Calendar.DAY_OF_MONTH, i);
                if (c.getTimeInMillis() > startTimeStamp) {
                    break;
                }
                minDay = i;
            }

            int lastMax = maxDay;
            for (int i = maxDay; i >= minDay; i--) {
                c.set(Calendar.DAY_OF_MONTH, i);
                lastMax = i;
                if (c.getTimeInMillis() < endTimeStamp) {
                    break;
                }
            }
            maxDay = lastMax;
            AppLogger.info("getDayAdapter minDay: " + minDay + ", maxDay: " + maxDay);
        }

        startDay = minDay;
        return new NumericWheelAdapter(minDay, maxDay);
    }

    /**
     * Scans months 1 to 12, setting Calendar.MONTH to i - 1 on a Calendar seeded from the parsed
     * year. minMonth ends at the last month whose instant is not after the range start; it stays 1
     * if January already is after it. maxMonth ends at the last month strictly before the end.
     */
    private NumericWheelAdapter getMonthAdapter(int year) {
        int minMonth = 1;
        int maxMonth = 12;
        if (startTimeStamp != 0 && endTimeStamp != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.parseDate("" + year, "yyyy"));

            for (int i = minMonth; i <= maxMonth; i++) {
                c.set(Calendar.MONTH, i - 1);
                if (c.getTimeInMillis() > startTimeStamp) {
                    break;
                }
                minMonth = i;
            }

            int lastMax = maxMonth;
            for (int i = maxMonth; i >= minMonth; i--) {
                c.set(Calendar.MONTH, i - 1);
                lastMax = i;
                if (c.getTimeInMillis() < endTimeStamp) {
                    break;
                }
            }
            maxMonth = lastMax;
            AppLogger.info("getMonthAdapter minMonth: " + minMonth + ", maxMonth: " + maxMonth);
        }

        // The adapter shows 1-based months, but the offset is stored zero-based. For an adapter
        // starting at 1, startMonth is 0 and index plus startMonth is the Calendar month; getTime
        // adds 1 back.
        startMonth = minMonth - 1;
        return new NumericWheelAdapter(minMonth, maxMonth);
    }

    /**
     * Needs setPicker first, since the wheel fields are only assigned there.
     */
    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
        wv_hours.setCyclic(cyclic);
        wv_mins.setCyclic(cyclic);
        wv_senc.setCyclic(cyclic);
    }

    /**
     * Each field is its wheel index plus its offset, with the month turned back to 1-based.
     * Numbers are not zero-padded, so March 5 2024 at 9:07:00 reads 2024-3-5 9:7:0. Hidden wheels
     * still add their values.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + startYear)).append("-").append((wv_month.getCurrentItem() + startMonth + 1)).append("-")
                .append((wv_day.getCurrentItem() + startDay)).append(" ")
                .append((wv_hours.getCurrentItem() + startHour)).append(":").append((wv_mins.getCurrentItem() + startMin))
                .append(":").append(wv_senc.getCurrentItem());
        return sb.toString();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getStartYear() {
        return startYear;
    }

    /**
     * Takes effect only at the next setPicker; setRangeTime overwrites it.
     */
    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * Applied only when setPicker next builds the wheels.
     */
    public void setItemsVisible(int itemsVisible) {
        this.itemsVisible = itemsVisible;
    }

    /**
     * Also resets startYear and endYear to the calendar years of the two instants in the default
     * time zone, so the year wheel covers only the range. Call this before setPicker. Passing 0
     * for either value turns off the trimming in the adapter builders, but the years are still
     * taken from the values passed.
     */
    public void setRangeTime(long startTimeStamp, long endTimeStamp) {
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTimeStamp);
        startYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(endTimeStamp);
        endYear = c.get(Calendar.YEAR);
    }

    public void setOnWheelTimeChangeListener(OnWheelTimeChangeListener onWheelTimeChangeListener) {
        mOnWheelTimeChangeListener = onWheelTimeChangeListener;
    }

    /**
     * Carries no arguments; call getTime to read the new selection.
     */
    public interface OnWheelTimeChangeListener {
        void onWheelTimeChange();
    }
}
