package com.android.entity;

/**
 * Mutable bean linking a subject id to its type code and a double score, all defaulting to 0.
 */
public class PaperSubjectIdListEntity {

	/**
	 * No check ties this id to an existing subject.
	 */
	private int subjectid;
	private int subjecttype;
	private double score;

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public int getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(int subjecttype) {
		this.subjecttype = subjecttype;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
