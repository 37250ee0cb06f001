/*
 * Plain bean for one user note on a question, linked by subjectid, with a status code and a change
 * date.
 */
package com.android.entity;

public class WriteNoteEntity {

	private int id;
	private int subjectid;
	private String notetext;
	private int status;
	/**
	 * Kept as a string, so the web client's row reader copies the server's text as it stands, with
	 * no date parsing or reformatting.
	 */
	private String changedate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public String getNotetext() {
		return notetext;
	}

	public void setNotetext(String notetext) {
		this.notetext = notetext;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
