/*
 * Plain holder of a phone number, email, city and street, each a String that stays null until its
 * setter runs and is returned unchanged by its getter.
 */
package app.ui;

public class ContactInfo {

    private String phone;
    private String email;
    private String city;
    private String street;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

}
