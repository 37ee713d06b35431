/*
 * Holds one reward-points rule as strings: an id, description text, point value, one-time marker,
 * status and audit dates. HowToEarnPointsFragment receives a list of these from the parser and
 * passes it to its adapter. Values are stored as given and never parsed.
 */
package hdt.com.hungryaarrecipes.bean;

/** One way of earning reward points. */
public class EarnPointDetails {
    private String rewardPointsMasterId;
    private String rewardDetails;
    /**
     * A string, so a numeric value must be parsed wherever the points are added up or compared.
     */
    private String rewardPoints;
    /**
     * Kept as the raw server value rather than a boolean, so comparisons must use that exact
     * string.
     */
    private String isOneTime;
    private String status;
    private String lastUpdateDate;
    private String lastUpdatedBy;
    private String createDate;

    public void setRewardPointsMasterId(String rewardPointsMasterId) {
        this.rewardPointsMasterId = rewardPointsMasterId;
    }

    public String getRewardDetails() {
        return rewardDetails;
    }

    public void setRewardDetails(String rewardDetails) {
        this.rewardDetails = rewardDetails;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public void setIsOneTime(String isOneTime) {
        this.isOneTime = isOneTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
