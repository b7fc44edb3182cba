package app.adapters;

/**
 * Plain mutable holder of string fields. Nothing is validated, and each getter returns null until
 * its setter has run, so callers must handle null.
 */
public class ItemRecord {
    private String label;
    private String link;
    private String code;
    private String time;
    private String summary;
    private String image;

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }


    public String getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
