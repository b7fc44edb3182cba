package app.ui;

/**
 * Plain holder of shop contact strings. Each getter returns null until its setter is called.
 */
public class ShopInfo2 {
    private String address;
    private String city;
    private String email;
    private String website;
    private String phone;

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
    public String getPhone() {
        return phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNote(String note) {

    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
