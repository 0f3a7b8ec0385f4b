/*
 * Notification content set in one step: the sole constructor takes title, alert and extras, so the
 * class has no no-argument constructor.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;

public class NotifyInfo implements Serializable{

    public String title;
    public String alert;
    public NotifyExtraInfo extras;

    public NotifyInfo(String titleInfo,String alertInfo, NotifyExtraInfo extraInfo){
        title = titleInfo;
        alert = alertInfo;
        extras = extraInfo;
    }
}
