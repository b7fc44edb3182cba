/*
 * Carries one blog post for BlogAdapter: id, title, image file name, date, the comment count as
 * text, an int rating and a description. The fields are package-private, so code in app.adapters
 * can read and set them directly as well as through the accessors.
 */
package app.adapters;

public class BlogPost {
    String date;
    String id;
    String image;
    String commentCount;
    String title;
    /**
     * BlogAdapter passes this int to RatingBar.setRating as a float, so the rating is always a
     * whole number of stars.
     */
    int rating;
    String description;

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
