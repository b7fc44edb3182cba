/*
 * Holds one ticket row for TicketAdapter: the id and title passed to the details screen, a date
 * string, and a status string whose text decides between the read and unread styling.
 */
package app.adapters;

public class TicketSummary {
    private String id;
    private String title;
    private String dates;
    private String status;

    public String getDates() {
        return dates;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
