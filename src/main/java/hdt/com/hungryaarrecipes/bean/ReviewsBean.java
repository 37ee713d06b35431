/*
 * Holds one review's text, id, date, author name and picture, and the user it targets, plus its
 * reply count and a progress flag. Fields are stored as set, and the date stays a raw string.
 */
package hdt.com.hungryaarrecipes.bean;

/** One review of a recipe. */
public class ReviewsBean {
    private String review;
    private String commentId;
    private String date;
    private String userName;
    private String firstName;
    private String lastName;
    private String proPic;
    /**
     * A primitive, so a review with no count set reports 0 replies.
     */
    private int replyCount;
    /**
     * Kept apart from the author fields, so the review's author and the user it concerns can
     * differ.
     */
    private String targetUserId;
    /**
     * A display flag that defaults to false and is not part of the review data.
     */
    private boolean showProgress;

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProPic() {
        return proPic;
    }

    public void setProPic(String proPic) {
        this.proPic = proPic;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
