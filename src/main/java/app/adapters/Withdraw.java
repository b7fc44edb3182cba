/*
 * Plain holder for one withdrawal request row, with every field kept as a string, including the
 * amount.
 */
package app.adapters;

public class Withdraw {
	private String id;
	private String dates;
	private String amount;
	private String status;
	/**
	 * Read by WithdrawAdapter, which shows the delete button only when this equals "1".
	 */
	private String deletable;

	public String getDeletable() {
		return deletable;
	}

	public String getDates() {
		return dates;
	}

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public void setDeletable(String deletable) {
		this.deletable = deletable;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
