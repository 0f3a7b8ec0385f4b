/*
 * Offers a wheel picker whose value is read and reported as whole seconds since the epoch, with
 * every date field taken in GMT. Each constructor replaces the static dateFormat with a fresh GMT
 * "yyyy-MM-dd HH:mm" format, and all instances share it. setTime(long) takes seconds and drops the
 * seconds part before placing the wheels. A confirm click parses the wheel string and passes
 * milliseconds divided by 1000 to the listener.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import vlor.net.airing.widget.pickerview.TimePickerView;
import vlor.net.airing.widget.pickerview.WheelTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import vlor.net.airing.R;

public class KeyBoardClockView2 extends RelativeLayout implements View.OnClickListener {

    private WheelTime wheelTime;

    private Date currDate;
    /**
     * setTime(Date) sets this flag true, even for a null date; only setCurrDate(null) sets it back
     * to false.
     */
    private boolean isDelete;

    private OnTimeSelectListener timeSelectListener;


    public KeyBoardClockView2(Context context, AttributeSet attrs) {
        // The attribute set is dropped and the picker is built with Type.ALL.
        this(context, TimePickerView.Type.ALL);
    }

    private static final String TAG_SUBMIT = "SUBMIT";
    public static DateFormat dateFormat;

    public KeyBoardClockView2(Context context, TimePickerView.Type type) {
        super(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        LayoutInflater mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_keyboard_clock2, this);

        findViewById(R.id.text_confirm).setOnClickListener(this);
        findViewById(R.id.text_date).setOnClickListener(this);

        wheelTime = new WheelTime(findViewById(R.id.timepicker), type);
        wheelTime.setStartYear(1970); // the pick is a duration from the epoch, whose year is 1970

        Calendar calendar = Calendar.getInstance();
        // The calendar is switched to GMT before the time is set, so the wheels show UTC
        // wall-clock fields, matching dateFormat.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelTime.setPicker(year, month, day, hours, minute);

    }

    public void setRange(int startYear, int endYear){
        wheelTime.setStartYear(startYear);
        wheelTime.setEndYear(endYear);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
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

        // currDate takes the argument as given, so a null date stores null even though the wheels
        // show the current moment.
        this.currDate = date;
        isDelete = true;
    }

    // date is in seconds; round-trip through the format to drop seconds
    public void setTime(long date) {
        // For example, 90061 seconds gives 90061000 ms, which formats as "1970-01-02 01:01" in
        // GMT. Parsing that back yields a Date with the trailing second removed, so the wheels get
        // year 1970, month 0, day 2, hour 1, minute 1.
        Date mSelectDate = new Date(date * 1000);
        String currTime = dateFormat.format(mSelectDate);
        try {
            setTime(dateFormat.parse(currTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getTime() {
        try {
            // Returns null when the wheel string does not match dateFormat.
            return dateFormat.parse(wheelTime.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    public void setCurrDate(Date date) {
        this.currDate = date;
        if (currDate == null) {
            isDelete = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on text_date also arrive here, but they fall to the default case and do nothing.
        switch (v.getId()) {
            case R.id.text_confirm:
                try {
                    Date date = dateFormat.parse(wheelTime.getTime());
                    // For example, wheels at 1970-01-01 00:30 parse in GMT to 1800000 ms, so the
                    // listener receives 1800.
                    notifySelectTimeChanged(date.getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    private void notifySelectTimeChanged(long date){
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(date);
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.timeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener{
        public void onTimeSelect(long date);
    }

}
