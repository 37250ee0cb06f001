/*
 * Plain bean for one error report on a question: its id, a numeric error type, the report text and
 * a change date.
 */
package com.android.entity;

import java.util.Date;

public class WriteErrorEntity {

	private int id;
	private int errortype;
	private String errortext;
	/**
	 * Kept as a Date, unlike WriteNoteEntity, which keeps its change date as text; the web client
	 * parses it with TypeConvert.toDate.
	 */
	private Date changedate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getErrortype() {
		return errortype;
	}

	public void setErrortype(int errortype) {
		this.errortype = errortype;
	}

	public String getErrortext() {
		return errortext;
	}

	public void setErrortext(String errortext) {
		this.errortext = errortext;
	}

	public Date getChangedate() {
		return changedate;
	}

	public void setChangedate(Date changedate) {
		this.changedate = changedate;
	}
}
