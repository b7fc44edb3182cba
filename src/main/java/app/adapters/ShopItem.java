package app.adapters;

/**
 * Plain holder for one shop row. The image follows the five-character rule in ShopAdapter2, and
 * the address is not displayed, only saved through SettingsStore.
 */
public class ShopItem {
    private String id;
    private String name;
    private String address;
    private String image;

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
