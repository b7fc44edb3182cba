/*
 * Mutable data holder for one payment record: identifiers, card, amount and timing details as
 * strings, plus free-text and contact fields and an approval flag. It has no logic. Each field is
 * null until its setter runs, and each getter returns what was last set. Amounts, dates and times
 * stay raw strings, so any parsing or formatting is left to the caller.
 */
package app.adapters;

public class PaymentRequest {
	private String trackingCode;
	private String code; 
	private String status; 
	/**
	 * The card number is held as a String, so leading zeros and any separators survive unchanged.
	 */
	private String cardNumber; 
	private String ownerName; 
	/**
	 * The amount is a String, not a number, and nothing here checks that it is numeric.
	 */
	private String amount; 
	private String time; 
	private String date; 
	private String bankName; 
	private String description;

	private String statusText;
	private String url;

	private String message;
	/**
	 * This is a boxed Boolean, so it has three states: null until setApproved is called, then true
	 * or false. Unboxing it into a boolean while it is still null throws NullPointerException.
	 */
	private Boolean approved;
	private String phone;
	private String email;
	private String reason;
	private String token;

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getApproved() {
		return approved;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getEmail() {
		return email;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getPhone() {
		return phone;
	}

	public String getToken() {
		return token;
	}

	public String getReason() {
		return reason;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}

	public String getDate() {
		return date;
	}

	public String getBankName() {
		return bankName;
	}

	public String getDescription() {
		return description;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
