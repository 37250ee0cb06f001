package com.android.entity;

/**
 * Mutable bean for a course outline entry. It has the same id, code, name, type, grade and flag
 * fields as CourseChapterEntity, plus a url and a text body, and no count or examtime. Setters
 * store values without checks.
 */
public class CourseOutlineEntity {

	/**
	 * The int ids default to 0 when unset.
	 */
	private int outlineid;
	private int courseid;
	private String outlinecode;
	private String outlinename;
	private int type;
	private int grade;
	private boolean endgrade;
	private boolean allowtest;
	private String dcname;
	/**
	 * url and text are held exactly as given, with no length limit or encoding here.
	 */
	private String url;
	private String text;
	private boolean stopflag;
	/**
	 * Free-text date, like the other entity classes except CourseSubjectEntity.
	 */
	private String changedate;

	public int getOutlineid() {
		return outlineid;
	}

	public void setOutlineid(int outlineid) {
		this.outlineid = outlineid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getOutlinecode() {
		return outlinecode;
	}

	public void setOutlinecode(String outlinecode) {
		this.outlinecode = outlinecode;
	}

	public String getOutlinename() {
		return outlinename;
	}

	public void setOutlinename(String outlinename) {
		this.outlinename = outlinename;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public boolean isEndgrade() {
		return endgrade;
	}

	public void setEndgrade(boolean endgrade) {
		this.endgrade = endgrade;
	}

	public boolean isAllowtest() {
		return allowtest;
	}

	public void setAllowtest(boolean allowtest) {
		this.allowtest = allowtest;
	}

	public String getDcname() {
		return dcname;
	}

	public void setDcname(String dcname) {
		this.dcname = dcname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isStopflag() {
		return stopflag;
	}

	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
