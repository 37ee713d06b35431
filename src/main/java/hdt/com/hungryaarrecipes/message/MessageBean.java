/*
 * Holds one row of the message list as plain strings: the other user's id, names and picture, the
 * unread count and the last message text. Values are only stored and returned, with nothing parsed
 * or checked, so a count such as "3" stays text.
 */
package hdt.com.hungryaarrecipes.message;

/** One conversation of the message list. */
public class MessageBean {
    private String userId;
    String firstName;
    private String userName;
    private String proPic;
    /**
     * The unread count is a String. Code that needs a number must parse it and cope with null or
     * non-numeric text.
     */
    private String unreadCount;
    private String message;
    private String recent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProPic() {
        return proPic;
    }

    public void setProPic(String proPic) {
        this.proPic = proPic;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }
}
