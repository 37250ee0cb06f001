package com.android.entity;

/**
 * Mutable bean for a message with a title, url, text type, position, a course link, a stop flag
 * and three text dates. Setters store values unchanged.
 */
public class MessageEntity {

	private String msgtitle;
	/**
	 * Stored as given, without URL checks.
	 */
	private String msgurl;
	/**
	 * A String here, unlike the int type fields in the chapter and outline beans.
	 */
	private String type;
	private int index;
	/**
	 * Defaults to 0 until set.
	 */
	private int courseid;
	private boolean stopflag;
	private String changedate;
	/**
	 * startdate and enddate are independent text values; nothing checks that the start comes
	 * before the end, or checks their format.
	 */
	private String startdate;
	private String enddate;

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgurl() {
		return msgurl;
	}

	public void setMsgurl(String msgurl) {
		this.msgurl = msgurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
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

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
}
