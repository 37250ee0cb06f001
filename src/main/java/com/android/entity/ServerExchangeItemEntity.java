package com.android.entity;

/**
 * Mutable bean of an int id, an item name and two text dates.
 */
public class ServerExchangeItemEntity {

	private int id;
	private String itemname;
	/**
	 * Both dates are plain strings in the caller's format. Either may stay null, and nothing
	 * checks how they relate to each other.
	 */
	private String updatedate;
	private String deletedate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getDeletedate() {
		return deletedate;
	}

	public void setDeletedate(String deletedate) {
		this.deletedate = deletedate;
	}
}
