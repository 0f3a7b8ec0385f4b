/*
 * Recurring schedule. exceptDates, start_at and end_at go through JSON. The @JsonIgnore calendar
 * parts (time of day, week and day of year, weekday, day of month, month) are never read from or
 * written to JSON, so they must be filled on the device.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class Recurrence  implements Serializable{


    public List<Long> exceptDates;
    /**
     * 开始时间.
     */
    public long start_at;

    /**
     * 结束时间.
     */
    public long end_at;

    /**
     * 例行时间.
     */
    @JsonIgnore
    public long timeOfDay;

    /**
     * 一年第几周.
     */
    @JsonIgnore
    public int weekOfYear;

    /**
     * 一年第几天.
     */
    @JsonIgnore
    public int dayOfYear;

    /**
     * 星期几.
     */
    @JsonIgnore
    public int dayOfWeek;

    /**
     * 每月几号.
     */
    @JsonIgnore
    public int dayOfMonth;

    /**
     * 月份.
     */
    @JsonIgnore
    public int monthOfYear;

}
