/*
 * Plan kinds; the name() of each value equals the matching PLANTYPE_ string in PlanInfo.
 */
package vlor.net.airing.data.bean;

public enum PlanType {

    /**
     * 安排.
     */
    ARRANGE,
    /**
     * 节日.
     */
    FESTIVAL
}
