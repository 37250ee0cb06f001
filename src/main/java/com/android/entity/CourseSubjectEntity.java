package com.android.entity;

import java.util.Date;

/**
 * Mutable bean for one question with its course and chapter links, content, the correct and given
 * answers, scores, display flags and per-user state such as remember, collect, wrong and correct.
 * Every setter stores its argument unchanged, and nothing keeps related fields consistent with one
 * another.
 */
public class CourseSubjectEntity {

	/**
	 * The int ids default to 0; subjecttype and chaptertype are raw codes with no allowed range
	 * here.
	 */
	private int subjectid;
	private int courseid;
	private int chapterid;
	private int subjecttype;
	private int chaptertype;
	private int index;
	/**
	 * score and myscore are independent doubles; myscore is not limited to score or derived from
	 * answers here.
	 */
	private double score;
	private double myscore;
	private String title;
	/**
	 * question, answer and myanswer are stored verbatim. Any encoding or comparison between answer
	 * and myanswer happens outside this class.
	 */
	private String question;
	private String answer;
	private String myanswer;
	/**
	 * A plain int set by callers; it is not computed from the answer text.
	 */
	private int answercount;
	private String description;
	/**
	 * Stored separately from subjecttype, so the two can disagree unless callers set both.
	 */
	private String subjecttypestring;
	/**
	 * picquestion, picanswer and rich default to false and affect nothing inside this class.
	 */
	private boolean picquestion;
	private boolean picanswer;
	private boolean rich;
	private boolean stopflag;
	/**
	 * Unlike the text dates elsewhere, this is a Date. The setter and getter share the same
	 * mutable object, so changing it outside also changes this bean.
	 */
	private Date changedate;
	private boolean remember;
	/**
	 * rememberdate and answerdate are plain text, with no link to the remember or correct flags.
	 */
	private String rememberdate;
	private boolean collect;
	/**
	 * wrong is an int counter and correct is a separate boolean; nothing updates one from the
	 * other.
	 */
	private int wrong;
	private boolean correct;
	private String answerdate;

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public int getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(int subjecttype) {
		this.subjecttype = subjecttype;
	}

	public int getChaptertype() {
		return chaptertype;
	}

	public void setChaptertype(int chaptertype) {
		this.chaptertype = chaptertype;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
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

	public int getAnswercount() {
		return answercount;
	}

	public void setAnswercount(int answercount) {
		this.answercount = answercount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubjecttypestring() {
		return subjecttypestring;
	}

	public void setSubjecttypestring(String subjecttypestring) {
		this.subjecttypestring = subjecttypestring;
	}

	public boolean isPicquestion() {
		return picquestion;
	}

	public void setPicquestion(boolean picquestion) {
		this.picquestion = picquestion;
	}

	public boolean isPicanswer() {
		return picanswer;
	}

	public void setPicanswer(boolean picanswer) {
		this.picanswer = picanswer;
	}

	public boolean isRich() {
		return rich;
	}

	public void setRich(boolean rich) {
		this.rich = rich;
	}

	public boolean isStopflag() {
		return stopflag;
	}

	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}

	public Date getChangedate() {
		return changedate;
	}

	public void setChangedate(Date changedate) {
		this.changedate = changedate;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public String getRememberdate() {
		return rememberdate;
	}

	public void setRememberdate(String rememberdate) {
		this.rememberdate = rememberdate;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public int getWrong() {
		return wrong;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public String getAnswerdate() {
		return answerdate;
	}

	public void setAnswerdate(String answerdate) {
		this.answerdate = answerdate;
	}
}
