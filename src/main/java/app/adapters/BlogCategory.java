/*
 * A plain holder filled field by field. BlogCategoryAdapter shows its title and image and passes
 * its id and title to Blog.
 */
package app.adapters;

/**
 * One blog category: id, title, image file name and description.
 */
public class BlogCategory {
    private String id;
    private String title;
    private String image;
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A bare file name. The adapter prefixes it with the server URL and "NewsPictures/".
     */
    public String getImage() {
        return image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
