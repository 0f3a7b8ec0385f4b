/*
 * Plan reference with an id and status. planType is @JsonIgnore, so Jackson neither reads nor
 * writes it; its constants match PlanType's enum names.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PlanInfo  implements Serializable{
    public final static String PLANTYPE_ARRANGE = "ARRANGE";

    public final static String PLANTYPE_FESTIVAL = "FESTIVAL";
    /**
     * 计划ID.
     */
    public String _id;
    @JsonIgnore
    public String planType;
    /**
     * 状态.
     */
    public  String status;

}
