/*
 * Plain data holder for one club prize row, filled through its setters and read by
 * ClubPrizeAdapter, PrizeClickListener and ConfirmDialogListener; every field is null until set.
 */
package app.adapters;

public class ClubItem {
    private String id;
    private String title;
    private String image;
    /**
     * Kept as text; PrizeClickListener parses it with Integer.valueOf, so a non-numeric value
     * throws NumberFormatException there.
     */
    private String points;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getPoints() {
        return points;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
