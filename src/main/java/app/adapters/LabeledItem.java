package app.adapters;

import app.ui.OrderDetails2;

/**
 * Plain holder of a label, a detail text and a count; count starts at 0.
 */
public class LabeledItem extends OrderDetails2 {
	String label;
	String detail;
	int count;

	public String getDetail() {
		return detail;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
	  return count;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCount(int count) {
	 this.count = count;
	}

}
