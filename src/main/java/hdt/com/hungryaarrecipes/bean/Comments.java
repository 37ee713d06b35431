/*
 * Holds one reply's text, ids, publish status, date and the author's name and picture, all as
 * strings, plus a progress flag. Values are stored exactly as they are set: nothing is parsed,
 * trimmed or validated, so the date and status keep whatever format the caller supplied. The bean
 * has no constructor arguments, so each field stays null until its setter runs.
 */
package hdt.com.hungryaarrecipes.bean;

/** One reply to a recipe review. */
public class Comments {
    private String recipeCommentId;
    private String replyId;
    private String replyComment;
    private String publishStatus;
    /**
     * A raw string; any formatting for display has to happen where the value is read.
     */
    private String replyDate;
    private String userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String proPic;
    private String platform;
    /**
     * Separate from userId, so the reply's author and the user it is aimed at can differ.
     */
    private String targetUserId;
    /**
     * Not part of the reply data. It defaults to false and lets a list show a spinner on this one
     * row while an action on it is pending.
     */
    private boolean showProgress;

    public void setRecipeCommentId(String recipeCommentId) {
        this.recipeCommentId = recipeCommentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public void setPlatform(String platform) {
        this.platform = platform;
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
