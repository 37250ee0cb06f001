package com.android.entity;

/**
 * Mutable bean with a name, an end-grade flag, an int grade, a memo and a text change date. It
 * does no checks.
 */
public class DistrictEntity {

	private String dcname;
	/**
	 * Starts false; it is independent of grade.
	 */
	private boolean endgrade;
	/**
	 * Defaults to 0 with no range enforced.
	 */
	private int grade;
	private String memo;
	/**
	 * Free-text date.
	 */
	private String changedate;

	public String getDcname() {
		return dcname;
	}

	public void setDcname(String dcname) {
		this.dcname = dcname;
	}

	public boolean isEndgrade() {
		return endgrade;
	}

	public void setEndgrade(boolean endgrade) {
		this.endgrade = endgrade;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
