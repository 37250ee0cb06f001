package com.android.entity;

/**
 * Mutable bean of four ints: a subject type code, a score, a count and a total count.
 */
public class PaperSubjectCountEntity {

	private int subjecttype;
	/**
	 * An int here, while most other score fields in these beans are doubles.
	 */
	private int score;
	private int count;
	/**
	 * Not checked against count; either can be set to any value.
	 */
	private int totalcount;

	public int getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(int subjecttype) {
		this.subjecttype = subjecttype;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
}
