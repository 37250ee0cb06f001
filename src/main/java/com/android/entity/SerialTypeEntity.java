package com.android.entity;

/**
 * Mutable bean with a text code and name, an int period, a unit string, an int month count, a
 * double price and a text change date. No field is checked or derived from another.
 */
public class SerialTypeEntity {

	private String typeCode;
	private String typeName;
	/**
	 * period, unit and month are set separately; nothing keeps them consistent.
	 */
	private int period;
	private String unit;
	private int month;
	/**
	 * A double, so it carries binary rounding; format it with a fixed pattern for display.
	 */
	private double price;
	/**
	 * Free-text date.
	 */
	private String changedate;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
