/*
 * Holds one ticket message for TicketDetailsAdapter: body text, a date string, an image file name,
 * and an int status. A status of 0 selects the right-aligned colored card, and any other value
 * selects the left-aligned white one.
 */
package app.adapters;

public class TicketMessage {
    private String body;
    private String date;
    private String image;
    private int status;

    public int getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        // The value is not stored.
    }

    public void setBody(String body) {
        this.body = body;
    }
}
