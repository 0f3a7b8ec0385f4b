/*
 * Holds a place with labels, administrative areas, coordinates and address.
 */
package vlor.net.airing.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public String label;

    public String custom_label;

    public String county;

    public String city;

    public String province;

    public double latitude;

    public double longitude;

    public String address;

    /**
     * Shows custom_label followed by label in full-width brackets, so Home and Park give
     * Home（Park）; when one is empty the other is returned alone, which may be null.
     */
    public String getShowInfo() {
        String labelStr = custom_label;
        if (!TextUtils.isEmpty(label)) {
            if (TextUtils.isEmpty(labelStr)) {
                labelStr = label;
            } else {
                labelStr += "（" + label + "）";
            }
        }
        return labelStr;
    }
}
