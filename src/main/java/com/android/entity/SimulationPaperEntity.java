package com.android.entity;

/**
 * Mutable bean for a paper: ids, name, time limits, scores, composition counts by type, dates and
 * result tallies. Each field is read and written directly, and no field is computed from another.
 * Callers have to keep the totals consistent.
 */
public class SimulationPaperEntity {

	/**
	 * paperid is an int and serverpaperid a long, so the two ids have different ranges and are set
	 * separately.
	 */
	private int paperid;
	private long serverpaperid;
	private int courseid;
	private String papername;
	/**
	 * totaltime and usetime are ints with no unit enforced. examtime, by contrast, is a String.
	 */
	private int totaltime;
	/**
	 * totalscore and score are doubles; score is not capped at totalscore.
	 */
	private double totalscore;
	private double score;
	/**
	 * exam and fromchapter are raw int codes with no allowed values checked here.
	 */
	private int exam;
	private int fromchapter;
	/**
	 * Not derived from type0count through type5count. For example, counts of 10, 5, 5, 0, 0 and 0
	 * sum to 20 only if the caller also sets subjectcount to 20.
	 */
	private int subjectcount;
	/**
	 * There are six fixed type slots numbered 0 to 5, each defaulting to 0.
	 */
	private int type0count;
	private int type1count;
	private int type2count;
	private int type3count;
	private int type4count;
	private int type5count;
	/**
	 * createdate and examtime are free text; TypeConvert.toDate can parse the supported patterns.
	 */
	private String createdate;
	private String examtime;
	private int usetime;
	/**
	 * donecount, correctcount and wrongcount are separate ints. Nothing makes correct plus wrong
	 * equal done.
	 */
	private int donecount;
	private int correctcount;
	private int wrongcount;

	public int getPaperid() {
		return paperid;
	}

	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}

	public long getServerpaperid() {
		return serverpaperid;
	}

	public void setServerpaperid(long serverpaperid) {
		this.serverpaperid = serverpaperid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getPapername() {
		return papername;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

	public double getTotalscore() {
		return totalscore;
	}

	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getExam() {
		return exam;
	}

	public void setExam(int exam) {
		this.exam = exam;
	}

	public int getFromchapter() {
		return fromchapter;
	}

	public void setFromchapter(int fromchapter) {
		this.fromchapter = fromchapter;
	}

	public int getSubjectcount() {
		return subjectcount;
	}

	public void setSubjectcount(int subjectcount) {
		this.subjectcount = subjectcount;
	}

	public int getType0count() {
		return type0count;
	}

	public void setType0count(int type0count) {
		this.type0count = type0count;
	}

	public int getType1count() {
		return type1count;
	}

	public void setType1count(int type1count) {
		this.type1count = type1count;
	}

	public int getType2count() {
		return type2count;
	}

	public void setType2count(int type2count) {
		this.type2count = type2count;
	}

	public int getType3count() {
		return type3count;
	}

	public void setType3count(int type3count) {
		this.type3count = type3count;
	}

	public int getType4count() {
		return type4count;
	}

	public void setType4count(int type4count) {
		this.type4count = type4count;
	}

	public int getType5count() {
		return type5count;
	}

	public void setType5count(int type5count) {
		this.type5count = type5count;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getExamtime() {
		return examtime;
	}

	public void setExamtime(String examtime) {
		this.examtime = examtime;
	}

	public int getUsetime() {
		return usetime;
	}

	public void setUsetime(int usetime) {
		this.usetime = usetime;
	}

	public int getDonecount() {
		return donecount;
	}

	public void setDonecount(int donecount) {
		this.donecount = donecount;
	}

	public int getCorrectcount() {
		return correctcount;
	}

	public void setCorrectcount(int correctcount) {
		this.correctcount = correctcount;
	}

	public int getWrongcount() {
		return wrongcount;
	}

	public void setWrongcount(int wrongcount) {
		this.wrongcount = wrongcount;
	}
}
