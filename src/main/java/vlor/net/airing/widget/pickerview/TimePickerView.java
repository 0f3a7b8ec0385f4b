/*
 * Inflates the given layout into the base picker's content container, builds a WheelTime from it
 * and starts the wheels at the current time. WheelTime reports changes through onWheelTimeChange.
 * That method parses the wheel's time string with WheelTime.dateFormat and passes the resulting
 * Date to the registered listener. The range, time and cyclic setters forward to the same
 * WheelTime, and setRangeTime also turns cyclic scrolling off.
 */
package vlor.net.airing.widget.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.view.BasePickerView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView implements WheelTime.OnWheelTimeChangeListener {
    private OnTimeSelectListener onTimeSelectListener;
    private WheelTime wheelTime;

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH,
        DAY_HOUR_MIN, HOUR_MIN_SEC
    }

    public TimePickerView(Context context, Type type, int layout) {
        super(context);
        LayoutInflater layoutInflater= LayoutInflater.from(context);
        View timepickerview = layoutInflater.inflate(layout, contentContainer);
        wheelTime = new WheelTime(timepickerview,type,13);
        wheelTime.setOnWheelTimeChangeListener(this);
        setCancelable(true);
        // Null selects the current clock time.
        setTime(null);
    }
    public void onWheelTimeChange() {
        if (onTimeSelectListener != null) {
            try {
                // If parsing fails, the stack trace is printed and the listener is not called.
                onTimeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setRange(int start, int end) {
        wheelTime.setStartYear(start);
        wheelTime.setEndYear(end);
    }

    public void setRangeTime(long start,long end) {
        wheelTime.setRangeTime(start,end);
        // Setting a millisecond range always disables wrap-around on the wheels.
        setCyclic(false);
    }

    public void setTime(Date date) {
        int year, month, day, hours, minute, second;
        Calendar calendar = Calendar.getInstance();

        if (date == null)
            calendar.setTimeInMillis(System.currentTimeMillis());
        else
            calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed to setPicker unchanged.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        wheelTime.setPicker(year, month, day, hours, minute, second);
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }


    public void setOnTimeSelectListener(
            OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
