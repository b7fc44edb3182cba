package app.ui;

/**
 * One message of the message box, filled by AppUtils.parseMessages and shown by MessageAdapter:
 * "text" is the message, "dates" the date, "uid" the deletable flag ("0" = sent to everyone, not
 * deletable) and "img" the image URL.
 */
public class InboxMessage {
    private String id, title, message, date, deletable, imageUrl, link, linkType;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeletable(String deletable) {
        this.deletable = deletable;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getDeletable() {
        return deletable;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
