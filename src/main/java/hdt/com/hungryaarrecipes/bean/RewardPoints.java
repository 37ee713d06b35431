/*
 * Holds one redeemable reward offer: an id, the cut-off points, an image URL, a last-update date
 * and a validity window. Each field is read and written through a getter and setter with no
 * checks.
 */
package hdt.com.hungryaarrecipes.bean;

public class RewardPoints {
 /**
  * Every value, including the points and the validity dates, is stored as unparsed text, so
  * callers must convert it before comparing points or dates.
  */
 String redeemMasterId,cutOffPoints,  redeemImageUrl, lastUpdateDate,validFrom,validTill;

    public String getRedeemMasterId() {
        return redeemMasterId;
    }

    public void setRedeemMasterId(String redeemMasterId) {
        this.redeemMasterId = redeemMasterId;
    }

    public String getCutOffPoints() {
        return cutOffPoints;
    }

    public void setCutOffPoints(String cutOffPoints) {
        this.cutOffPoints = cutOffPoints;
    }

    public String getRedeemImageUrl() {
        return redeemImageUrl;
    }

    public void setRedeemImageUrl(String redeemImageUrl) {
        this.redeemImageUrl = redeemImageUrl;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }
}
