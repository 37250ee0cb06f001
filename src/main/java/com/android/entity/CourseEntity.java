package com.android.entity;

/**
 * Mutable bean for a course, with links to classid and subclassid, three prices, flags, a purchase
 * link and text dates. Values pass through getters and setters unchanged.
 */
public class CourseEntity {

	/**
	 * Both ids default to 0; nothing checks that they refer to existing records.
	 */
	private int classid;
	private int subclassid;
	private String coursename;
	private boolean allowtest;
	/**
	 * The prices are doubles, so amounts such as 0.1 are not exact. TypeConvert.toString(double,
	 * pattern) can give fixed decimals, e.g. 12.5 with "0.00" becomes "12.50".
	 */
	private double totalprice;
	private double chapterprice;
	private double retailprice;
	private int index;
	private boolean stopflag;
	private boolean district;
	/**
	 * Kept as given; the URL is not checked or encoded.
	 */
	private String buyurl;
	/**
	 * examdate, changedate and createdate are free text. TypeConvert.toDate can turn the supported
	 * patterns into Date values.
	 */
	private String examdate;
	private String changedate;
	private String createdate;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getSubclassid() {
		return subclassid;
	}

	public void setSubclassid(int subclassid) {
		this.subclassid = subclassid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public boolean isAllowtest() {
		return allowtest;
	}

	public void setAllowtest(boolean allowtest) {
		this.allowtest = allowtest;
	}

	public double getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}

	public double getChapterprice() {
		return chapterprice;
	}

	public void setChapterprice(double chapterprice) {
		this.chapterprice = chapterprice;
	}

	public double getRetailprice() {
		return retailprice;
	}

	public void setRetailprice(double retailprice) {
		this.retailprice = retailprice;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isStopflag() {
		return stopflag;
	}

	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}

	public boolean isDistrict() {
		return district;
	}

	public void setDistrict(boolean district) {
		this.district = district;
	}

	public String getBuyurl() {
		return buyurl;
	}

	public void setBuyurl(String buyurl) {
		this.buyurl = buyurl;
	}

	public String getExamdate() {
		return examdate;
	}

	public void setExamdate(String examdate) {
		this.examdate = examdate;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
