package app.adapters;

/**
 * One city of the city chooser. The picture file name is what getImage returns.
 */
public class CityItem {
    private String id;
    private String name;
    private String picName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return picName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
