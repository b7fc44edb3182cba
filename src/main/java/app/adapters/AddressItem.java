/*
 * A plain holder for one address, with every value kept as the text it was given and read back
 * only through the getters below. Coordinates and ids stay strings, so nothing is parsed or
 * checked here.
 */
package app.adapters;

/**
 * One saved delivery address of the user, filled by AppUtils.parseAddresses for the checkout
 * address step. Every address starts unselected.
 */
public class AddressItem {
    /**
     * Each field stays null until its setter runs. The province (ostan), county (shahrestan) and
     * neighbourhood (mahale) values are stored as both a name and an id.
     */
    private String address, name, id, lat, lon, tel, postalCode, mahaleId, mahaleName, title;
    private String floor, unit, plate, ostanName, shahrestanName, ostanId, shahrestanId;
    /**
     * Changed only through setSelected. Nothing in the class keeps the flag exclusive across
     * several addresses.
     */
    private boolean selected;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setMahaleId(String mahaleId) {
        this.mahaleId = mahaleId;
    }

    public void setMahaleName(String mahaleName) {
        this.mahaleName = mahaleName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setOstanName(String ostanName) {
        this.ostanName = ostanName;
    }

    public void setShahrestanName(String shahrestanName) {
        this.shahrestanName = shahrestanName;
    }

    public void setOstanId(String ostanId) {
        this.ostanId = ostanId;
    }

    public void setShahrestanId(String shahrestanId) {
        this.shahrestanId = shahrestanId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    /**
     * The coordinate comes back as the same text it was set with, and is null when no setter ran.
     */
    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public boolean isSelected() {
        return selected;
    }
}
