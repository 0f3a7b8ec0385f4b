/*
 * Weather report. Every field is a string except time, a long: date, condition, picture mark,
 * phenomenon, temperature range, wind, sunset, PM2.5 and location.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class WeatherInfo implements Serializable{

    /**
     * 日期.
     */
    public String date;
    /**
     * 天气情况.
     */
    public String weather;
    /**
     * 天气图mark.
     */
    public String picture;
    /**
     * 天气现象.
     */
    public String phenomenon;
    /**
     * 温度范围.
     */
    public String temperature;
    /**
     * 风力.
     */
    public String wind;

    /**
     * 日落时间.
     */
    public String sunset;
    /**
     * PM2.5.
     */
    public String pm25;

    /**
     * 城市定位.
     */
    public String location;
    /**
     * 时间.
     */
    public long time;
}
