package com.android.entity;

/**
 * Mutable pair of a text value and a text change date, both stored as given and null until set.
 */
public class CusSettingEntity {

	private String value;
	private String changedate;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
