/*
 * Mutable bean for a chapter record tied to a course through courseid. Every getter returns the
 * field unchanged, and every setter stores its argument with no range, null or format checks.
 */
package com.android.entity;

public class CourseChapterEntity {

	/**
	 * The int ids default to 0 on a new instance, so an id that was never set reads as 0, not as
	 * missing.
	 */
	private int chapterid;
	private int courseid;
	private String chaptercode;
	private String chaptername;
	/**
	 * type and grade are raw ints; no set of allowed values is enforced here.
	 */
	private int type;
	private int grade;
	/**
	 * The boolean flags start false until set.
	 */
	private boolean endgrade;
	private boolean allowtest;
	/**
	 * count and examtime default to 0, and no unit or limit applies here.
	 */
	private int count;
	private int examtime;
	private String dcname;
	private String memo;
	private boolean stopflag;
	/**
	 * Kept as plain text, so any format is accepted. CourseSubjectEntity holds its changedate as a
	 * Date instead.
	 */
	private String changedate;

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getChaptercode() {
		return chaptercode;
	}

	public void setChaptercode(String chaptercode) {
		this.chaptercode = chaptercode;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getExamtime() {
		return examtime;
	}

	public void setExamtime(int examtime) {
		this.examtime = examtime;
	}

	public String getDcname() {
		return dcname;
	}

	public void setDcname(String dcname) {
		this.dcname = dcname;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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
