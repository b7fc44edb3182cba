package app.adapters;

import app.ui.Category;

/**
 * One special offer: a link (a web address or a product id), a detail text and the seconds left on
 * its countdown, which start at 0.
 */
public class SpecialOffer extends Category {
	String link;
	String detail;
	int secondsLeft;

	public String getDetail() {
		return detail;
	}

	public String getLink() {
		return link;
	}

	public int getSecondsLeft() {
	  return secondsLeft;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setSecondsLeft(int secondsLeft) {
	 this.secondsLeft = secondsLeft;
	}

}
