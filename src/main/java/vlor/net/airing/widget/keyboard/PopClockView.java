/*
 * Wraps a WheelTime picker inflated from a layout and starts it at the current time. setTime loads
 * a date into the wheels (or the current time for null) and marks the view as holding a deletable
 * date. setCurrDate(null) clears that mark. getTime reads the wheels back by parsing WheelTime's
 * formatted string. A selection listener can be stored.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import vlor.net.airing.widget.pickerview.TimePickerView;
import vlor.net.airing.widget.pickerview.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import vlor.net.airing.R;

/**
 * <p>时间选择控件</p>
 */
public class PopClockView extends RelativeLayout {
    private static final String TAG_SUBMIT = "SUBMIT";
    private WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;
    private Date currDate;
    private boolean isDelete;

    /**
     * The XML constructor ignores the attributes and always uses Type.ALL.
     */
    public PopClockView(Context context, AttributeSet attrs) {
        this(context, TimePickerView.Type.ALL);
    }

    public PopClockView(Context context, TimePickerView.Type type) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_pop_clock, this);

        wheelTime = new WheelTime(findViewById(R.id.timepicker), type);

        //默认设置为当前时间
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based and is passed to the picker as is.
        wheelTime.setPicker(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE),
                instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE));
    }

    /**
     * Sets the first and last selectable years on the wheels.
     */
    public void setRange(int start, int end) {
        wheelTime.setStartYear(start);
        wheelTime.setEndYear(end);
    }

    public void setTime(Date date) {
        final Calendar instance = Calendar.getInstance();
        if (date == null) {
            instance.setTimeInMillis(System.currentTimeMillis());
        } else {
            instance.setTime(date);
        }
        wheelTime.setPicker(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE),
                instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE));
        currDate = date;
        // isDelete becomes true even when date is null, while currDate stores the null.
        isDelete = true;
    }

    /**
     * Returns null when the wheel text cannot be parsed with WheelTime.dateFormat.
     */
    public Date getTime() {
        Date date = null;
        try {
            date = WheelTime.dateFormat.parse(wheelTime
                    .getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    /**
     * A non-null date leaves isDelete as it was; only null resets it to false.
     */
    public void setCurrDate(Date currDate) {
        this.currDate = currDate;
        if (currDate == null) {
            isDelete = false;
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, boolean isDelete);
    }
}
