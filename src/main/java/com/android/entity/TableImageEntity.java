/*
 * Holds one image attached to a table row: the table name, the row's source id, an extension name
 * and the decoded Bitmap.
 */
package com.android.entity;

import android.graphics.Bitmap;

public class TableImageEntity {

	private String tblname;
	private String sourceid;
	private String extname;
	/**
	 * The web client's row reader leaves this null when the image text is empty or missing, and
	 * its row writer never sends Bitmap properties.
	 */
	private Bitmap image;

	public String getTblname() {
		return tblname;
	}

	public void setTblname(String tblname) {
		this.tblname = tblname;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getExtname() {
		return extname;
	}

	public void setExtname(String extname) {
		this.extname = extname;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
