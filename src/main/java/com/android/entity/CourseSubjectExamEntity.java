package com.android.entity;

/**
 * Mutable bean pairing a question id and position with its score, the correct answer, the given
 * answer and a correct flag. Nothing derives myscore or correct from the answers.
 */
public class CourseSubjectExamEntity {

	/**
	 * Defaults to 0; it is not checked against any CourseSubjectEntity.
	 */
	private int subjectid;
	private int index;
	private double score;
	/**
	 * A double that is not capped at score.
	 */
	private double myscore;
	private String answer;
	private String myanswer;
	/**
	 * Set by callers only; it starts false.
	 */
	private boolean correct;

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getMyscore() {
		return myscore;
	}

	public void setMyscore(double myscore) {
		this.myscore = myscore;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getMyanswer() {
		return myanswer;
	}

	public void setMyanswer(String myanswer) {
		this.myanswer = myanswer;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
