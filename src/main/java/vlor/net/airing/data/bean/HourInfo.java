/*
 * An hour value with a display name and a selected flag.
 */
package vlor.net.airing.data.bean;

public class HourInfo {
    public int hour;

    public boolean isSelect;
    public String name;
}
