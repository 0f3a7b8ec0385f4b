/*
 * Models a festival entry as a PlanInfo, with text, title, image, date, render mode and details.
 */
package vlor.net.airing.data.bean;

import java.util.ArrayList;

public class FestivalInfo extends PlanInfo{
    public long created_at;

    public String text;

    public long updated_at;

    public String type;

    public String render_mode;

    public long date;

    public ArrayList<FestivalDetailInfo> details;

    public String title;

    public ImageInfo image;

    /**
     * Marks every instance built this way with planType FESTIVAL.
     */
    public FestivalInfo() {
        this.planType = "FESTIVAL";
    }
}
