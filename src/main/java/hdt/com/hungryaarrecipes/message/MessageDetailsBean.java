/*
 * Carries one chat message between two users. It holds the send date, time and text, the sender
 * and receiver ids, a read flag kept as a string, and a boolean telling whether the message was
 * sent. Fields are only stored and returned, and none is validated.
 */
package hdt.com.hungryaarrecipes.message;

/** One chat message of a conversation. */
public class MessageDetailsBean {
    private String sentDate;
    private String sentTime;
    private String message;
    private String userFrom;
    private String userTo;
    private String isRead;
    /**
     * This is a primitive, so it reads false until setIsMessageSent is called, while the String
     * fields start as null.
     */
    private boolean isMessageSent;

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public boolean getIsMessageSent() {
        return isMessageSent;
    }

    public void setIsMessageSent(boolean isMessageSent) {
        this.isMessageSent = isMessageSent;
    }
}
