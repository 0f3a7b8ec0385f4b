/*
 * Lets the user dial a date and time on a wheel picker while a label above it echoes the dialed
 * value, and reports the choice when the confirm group is clicked. The wheels and the label both
 * start at the current moment. Each wheel change parses WheelTime's string back into a Date and
 * rewrites the label. A confirm click parses the same string and hands the Date to the listener.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vlor.net.airing.widget.pickerview.TimePickerView;
import vlor.net.airing.widget.pickerview.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.R;

public class KeyBoardClockView extends RelativeLayout implements View.OnClickListener {

    private WheelTime wheelTime;

    private TextView mTextDate;
    private Date currDate;

    private OnTimeSelectListener timeSelectListener;


    public KeyBoardClockView(Context context, AttributeSet attrs) {
        // The attribute set is dropped and the view is built with super(context) only, so XML
        // attributes are not applied and the type is fixed to MONTH_DAY_HOUR_MIN.
        this(context, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
    }
    public KeyBoardClockView(Context context, TimePickerView.Type type) {
        super(context);
        LayoutInflater mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view makes the layout's children reachable through the findViewById
        // calls below.
        mInflater.inflate(R.layout.view_keyboard_clock, this);

        findViewById(R.id.group_confirm).setOnClickListener(this);
        mTextDate = (TextView) findViewById(R.id.text_date);

        wheelTime = new WheelTime(findViewById(R.id.timepicker), type);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged; setTime does the
        // same, so WheelTime always gets one convention.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The label is filled directly here because no wheel has moved yet to trigger the change
        // listener.
        mTextDate.setText(DateUtils.formatDate(calendar.getTime(), "yyyy年MM月dd日 E HH:mm"));

        wheelTime.setPicker(year, month, day, hours, minute);
        wheelTime.setOnWheelTimeChangeListener(new WheelTime.OnWheelTimeChangeListener() {
            @Override
            public void onWheelTimeChange() {
                try {
                    // The wheel string is parsed with WheelTime's shared format and then
                    // reformatted in the label's year-month-day, weekday and hour:minute pattern.
                    // If parsing fails, only the stack trace is printed and the label keeps its
                    // old text.
                    Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                    mTextDate.setText(DateUtils.formatDate(date,"yyyy年MM月dd日 E HH:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setRange(int startYear, int endYear){
        wheelTime.setStartYear(startYear);
        wheelTime.setEndYear(endYear);
    }

    /**
     * A null date means the current moment. The label is set here directly rather than through the
     * wheel listener.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelTime.setPicker(year, month, day, hours, minute);
        mTextDate.setText(DateUtils.formatDate(calendar.getTime(),"yyyy年MM月dd日 E HH:mm"));
    }



    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_confirm:
                try {
                    Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                    // isDelete is always false from this view.
                    notifySelectTimeChanged(date, false);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public void setCurrDate(Date date) {
        this.currDate = date;
    }

    /**
     * With no listener set, the selection is silently dropped.
     */
    private void notifySelectTimeChanged(Date date, boolean isDelete){
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(date, isDelete);
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.timeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener{
        public void onTimeSelect(Date date, boolean isDelete);
    }

}
