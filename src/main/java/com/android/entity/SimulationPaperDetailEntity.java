package com.android.entity;

/**
 * Mutable bean for one question line of a paper: its own id, the paper id, position, subject id
 * and type, a type name, the given answer, a correct flag and two scores. Values are stored
 * exactly as the setters receive them.
 */
public class SimulationPaperDetailEntity {

	/**
	 * The int ids default to 0, so an unsaved line reads id 0.
	 */
	private int id;
	private int paperid;
	private int index;
	private int subjectid;
	private int subjecttype;
	/**
	 * Stored separately from subjecttype, so the two match only if callers set both.
	 */
	private String subjecttypename;
	private String myanswer;
	/**
	 * correct and myscore are independent; a true flag does not set myscore to score.
	 */
	private boolean correct;
	/**
	 * Doubles, so halves such as 0.5 are kept, but decimal fractions like 0.1 are approximate.
	 */
	private double score;
	private double myscore;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPaperid() {
		return paperid;
	}

	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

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

	public String getSubjecttypename() {
		return subjecttypename;
	}

	public void setSubjecttypename(String subjecttypename) {
		this.subjecttypename = subjecttypename;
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
}
