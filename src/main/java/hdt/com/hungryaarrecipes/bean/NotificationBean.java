/*
 * Holds one notification's text, image, type code, description, target id, upload date and details
 * about the target user. Every value except the type is a string, stored exactly as it is set.
 */
package hdt.com.hungryaarrecipes.bean;

/** One entry of the notification list. */
public class NotificationBean {
    private String notificationID;
    private String notification;
    private String imagePath;
    /**
     * The only int field here, so an unset type reads as 0 rather than null.
     */
    private int type;
    private String description;
    /**
     * Whatever a tap on the notification should open; how it is read depends on type.
     */
    private String targetId;
    private String uploadDate;
    private String targetFirstName;
    private String targetUserEmail;
    /**
     * Stays null unless it is set, so readers must treat a missing heading as absent.
     */
    private String urlHeading;

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getTargetFirstName() {
        return targetFirstName;
    }

    public void setTargetFirstName(String targetFirstName) {
        this.targetFirstName = targetFirstName;
    }

    public String getTargetUserEmail() {
        return targetUserEmail;
    }

    public void setTargetUserEmail(String targetUserEmail) {
        this.targetUserEmail = targetUserEmail;
    }

    public String getUrlHeading() {
        return urlHeading;
    }

    public void setUrlHeading(String urlHeading) {
        this.urlHeading = urlHeading;
    }
}
