package app.adapters;

/**
 * One answer to a product question: the text and the name of whoever wrote it.
 */
public class Answer {
    private String id;
    private String text;
    private String name;

    public String getText() {
        return text;
    }

    public String getPerson() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }
}
