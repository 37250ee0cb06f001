/*
 * Data-access layer for a course and exam-practice database, built on the SqliteHelper query
 * helpers it extends. It reads the course catalogue, the chapter and outline trees, the subjects,
 * the simulated papers and the registration state. It also writes answers, wrong counts, collect
 * and remember marks, notes, error reports and paper results. Chapters and outlines form trees
 * through code prefixes plus an igrade level, and most chapter-scoped queries match descendants
 * with a "code like 'prefix%'" test. Readers share one pattern: take a flag from OpenDataBase,
 * read a Cursor, then close both in finally. Multi-statement writes run inside
 * BeginTran/CommitTran with RollbackTran on failure. Shared state is a static class-image map plus
 * two per-instance ints used by the wrong-count and search methods.
 */
package com.android.module.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.Time;

import com.android.common.util.CommonSetting;
import com.android.common.util.DateUtil;
import com.android.common.util.EncryptUtil;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.db.SqliteHelper;
import com.android.entity.BaseItemEntity;
import com.android.entity.BaseTreeItemEntity;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CourseSubjectExamEntity;
import com.android.entity.PaperSubjectCountEntity;
import com.android.entity.PaperSubjectIdListEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.WriteErrorEntity;
import com.android.entity.WriteNoteEntity;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;
import com.android.module.util.CourseSubjectUtil.SubjectType;
import com.android.net.ExamWebServiceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every query goes through the inherited ExecuteScalar, ExecuteDataReader and ExecuteNonQuery
 * helpers. An instance keeps preDoSubjectId and curSearchSubjectId between calls, so callers that
 * depend on those values must reuse the same instance, while hmClassImage is shared by all
 * instances.
 */
public class CourseUtil extends SqliteHelper {

	private static final String TAG = "CourseUtil";

	/**
	 * Holds the subject last changed by DoDeleteWrongSubject or DoAddWrongSubjectCount. Both
	 * methods compare against it so that back-to-back calls on one subject do not count the same
	 * wrong answer twice. It starts at 0 for each new instance.
	 */
	int preDoSubjectId = 0;

	/**
	 * Returns the ExecuteScalar text as is, while the neighbouring getters pass theirs through
	 * TypeConvert.
	 */
	public String getChapterName(int chapterId) {
		return ExecuteScalar("select cchaptername from coursechapter where ichapterId="
				+ String.valueOf(chapterId));
	}

	public String getCourseName(int courseId) {
		return TypeConvert.toString(ExecuteScalar("select ccoursename from course where icourseid="
				+ String.valueOf(courseId)));

	}

	public String getCourseVedioURL(int courseId) {
		return TypeConvert.toString(ExecuteScalar("select cbuyurl from course where icourseid="
				+ String.valueOf(courseId)));
	}

	/**
	 * Returns the owning chapter id converted with TypeConvert.ToInt. Callers can pair it with
	 * getChapterName or CheckChapterIsEndGrade.
	 */
	public int getChapterIdOfSubject(int subjectId) {
		return TypeConvert.ToInt(ExecuteScalar("select ichapterid from coursesubject where isubjectid="
				+ String.valueOf(subjectId)));
	}

	/**
	 * Builds the top-level class menu, optionally headed by a synthetic "my courses" entry.
	 */
	public List<BaseItemEntity> LoadCourseClassList(Bitmap mybookItemImage) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		// When a bitmap is supplied, a fixed entry with key "0" takes index 0. Database classes
		// are numbered from 1 whether or not that entry is added, so the synthetic entry never
		// shares an index with a real class.
		if (mybookItemImage != null) {
			BaseItemEntity myitem = new BaseItemEntity();
			myitem.setIndex(0);
			myitem.setKey("0");
			myitem.setName("我的课程");
			myitem.setImage(mybookItemImage);
			lst.add(myitem);
		}
		Cursor cur = null;
		// The flag returned by OpenDataBase decides whether finally calls CloseDataBase. Every
		// reader in this class follows the same rule, and it must be kept when adding early
		// returns.
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select iclassid,ccoursecname from courseclass where bstopflag=0 order by iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("iclassid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursecname")));
				// The image comes from the static cache. On a miss, GetClassImage queries
				// sys_tableimage while this cursor is still open.
				item.setImage(GetClassImage(item.getKey()));
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	public List<BaseItemEntity> LoadCourseSubClassList(String classId) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		// The parent class image is looked up once, before the cursor opens, and every subclass
		// entry shares that same Bitmap reference.
		Bitmap bmp = GetClassImage(classId);
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			// classId is spliced into the SQL without quotes, so it must be a numeric id string.
			cur = ExecuteDataReader("select isubclassid,csubclassname from coursesubclass where iclassid="
					+ classId + " and bstopflag=0 order by iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("isubclassid")));
				item.setName(cur.getString(cur.getColumnIndex("csubclassname")));
				item.setImage(bmp);
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Chooses one of three filters from classId. A positive classId lists one subclass of one
	 * class. A classId of -1 browses by subclass or lists everything. Any other value searches by
	 * name or lists bought courses. Every mode excludes stopped courses and sorts by iindex.
	 */
	public List<BaseItemEntity> LoadCourseList(int classId, int subClassId,
			String filterChar) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		StringBuilder sbfilter = new StringBuilder();
		if (classId > 0) {
			// The returned bitmap is not kept. The call fills hmClassImage before the loop asks
			// for per-row images.
			GetClassImage(String.valueOf(classId));
			sbfilter.append("a.isubclassid=" + String.valueOf(subClassId)
					+ " and a.iclassid=" + String.valueOf(classId));
			// filterChar must be non-null here and in the final branch, because length() is called
			// on it. An empty string skips the name filter.
			if (filterChar.length() > 0) {
				sbfilter.append(" and a.ccoursename like '%"
						+ StringUtil.RepairStringInSQL(filterChar) + "%'");
			}
		} else if (classId == -1) {
			if (subClassId == -1) {
				sbfilter.append("a.iclassid>=0");
			} else {
				sbfilter.append("a.isubclassid=" + String.valueOf(subClassId));
			}
		} else {
			if (filterChar.length() > 0)
				sbfilter.append("a.ccoursename like '%"
						+ StringUtil.RepairStringInSQL(filterChar) + "%'");
			else
				sbfilter.append("(a.ihadbuy>0 or a.ihadbuy=-2)");
		}
		// Appended after whichever branch ran, so stopped courses are excluded in every mode.
		sbfilter.append(" and a.bstopflag=0");

		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select a.iclassid,a.icourseid,a.ccoursename,a.ballowtest,a.ihadbuy,a.itotalprice,a.iretailprice from course as a where "
					+ sbfilter.toString() + " order by a.iindex");
			int index = 1;
			while (cur.moveToNext()) {
				BaseItemEntity item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("icourseid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursename")));
				// Each row takes the image of its own class, because the -1 and search modes can
				// return courses from several classes.
				item.setImage(GetClassImage(cur.getString(cur
						.getColumnIndex("iclassid"))));
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Flattens classes and their courses into one list. Class headers get grade 1 and courses get
	 * grade 2, and both share a single running index.
	 */
	public List<BaseTreeItemEntity> LoadCourseTreeList() {
		List<BaseTreeItemEntity> lst = new ArrayList<BaseTreeItemEntity>();
		StringBuilder sbfilter = new StringBuilder();
		sbfilter.append("a.bstopflag=0");

		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select a.iclassid,b.ccoursecname,a.icourseid,a.ccoursename,a.ballowtest,a.ihadbuy,a.itotalprice,a.iretailprice from course as a,courseclass b where "
					+ sbfilter.toString()
					+ " and a.iclassid=b.iclassid and b.bstopflag=0 order by b.iindex,a.iclassid,a.iindex");
			int index = 1;
			int curclass;
			// preclass starts at 0, so a header is emitted on the first row and whenever the class
			// id changes.
			int preclass = 0;
			while (cur.moveToNext()) {
				curclass = cur.getInt(cur.getColumnIndex("iclassid"));
				// Worked example: rows from classes 3, 3, 5 yield header 3 (index 1), course (2),
				// course (3), header 5 (4), course (5).
				if (curclass != preclass) {
					BaseTreeItemEntity item = new BaseTreeItemEntity();
					item.setKey(cur.getString(cur.getColumnIndex("iclassid")));
					item.setName(cur.getString(cur
							.getColumnIndex("ccoursecname")));
					item.setGrade(1);
					item.setIndex(index++);
					lst.add(item);
					preclass = curclass;
				}
				BaseTreeItemEntity item = new BaseTreeItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("icourseid")));
				item.setName(cur.getString(cur.getColumnIndex("ccoursename")));
				item.setGrade(2);
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * A lazily filled, process-wide map from class id text to its decoded image, loaded from the
	 * sys_tableimage rows whose table name is courseclass.
	 */
	private static HashMap<String, Bitmap> hmClassImage = null;

	/**
	 * An empty id gives null. The first call loads the map. A later miss reloads the whole table
	 * and looks the id up again, so an id with no stored image triggers a full reload on every
	 * lookup.
	 */
	private Bitmap GetClassImage(String classId) {
		Bitmap bmp;
		if (StringUtil.isEmpty(classId))
			bmp = null;
		else {
			if (hmClassImage == null) {
				hmClassImage = LoadTableImageList("courseclass");
				bmp = hmClassImage.get(classId);
			} else {
				bmp = hmClassImage.get(classId);
				if (bmp == null) {
					// The reload replaces the map reference rather than merging, so images removed
					// from the table drop out of the cache.
					hmClassImage = LoadTableImageList("courseclass");
					bmp = hmClassImage.get(classId);
				}
			}
		}
		return bmp;
	}

	/**
	 * Maps csourceid to the Bitmap decoded with TypeConvert.BytesToBimap. Rows that decode to null
	 * are left out, so a missing key means either no row or an undecodable blob.
	 */
	public HashMap<String, Bitmap> LoadTableImageList(String tableName) {
		HashMap<String, Bitmap> hmBmp = new HashMap<String, Bitmap>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			// tableName is placed between quotes verbatim.
			cur = ExecuteDataReader("select csourceid,pimage from sys_tableimage where ctblname='"
					+ tableName + "'");
			String sourceid;
			Bitmap bmp;
			while (cur.moveToNext()) {
				sourceid = cur.getString(cur.getColumnIndex("csourceid"));
				bmp = TypeConvert.BytesToBimap(cur.getBlob(cur
						.getColumnIndex("pimage")));
				if (bmp != null) {
					hmBmp.put(sourceid, bmp);
				}
			}
			return hmBmp;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * bendgrade marks a leaf chapter, and the value goes through TypeConvert.toBool.
	 */
	public boolean CheckChapterIsEndGrade(int chapterId) {
		return TypeConvert.toBool(ExecuteScalar("select bendgrade from coursechapter where ichapterid="
				+ String.valueOf(chapterId)));

	}

	/**
	 * Same as the six-argument overload with showAnswerCount set to false, so memos show only the
	 * stored question count.
	 */
	public List<CourseChapterEntity> LoadCourseChapterList(int courseId,
			int courseType, int parentChapterId, boolean showSubjectCount,
			String filterSql) {
		return LoadCourseChapterList(courseId, courseType, parentChapterId,
				showSubjectCount, false, filterSql);
	}

	/**
	 * Lists one level of the chapter tree. With a parent id it returns that parent's direct
	 * children. Without one it returns each chapter type's top level plus grade-0 rows. Each entry
	 * carries flags, a count and an HTML-styled memo. With showAnswerCount it runs one extra
	 * aggregate query per chapter to report answered, total and correct-rate figures.
	 */
	public List<CourseChapterEntity> LoadCourseChapterList(int courseId,
			int courseType, int parentChapterId, boolean showSubjectCount,
			boolean showAnswerCount, String filterSql) {
		List<CourseChapterEntity> lst = new ArrayList<CourseChapterEntity>();
		String parentChapterCode = "";
		int parentChapterType = 0;
		int grade = 0;
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		int mingrade0;
		int mingrade1;
		try {
			// The children share the parent's code prefix and itype and sit one grade deeper. If
			// the parent id is not found, the code stays empty, the type stays 0 and the grade
			// stays 0, which gives the top-grade type-0 chapters.
			if (parentChapterId > 0) {
				cur = ExecuteDataReader("select cchaptercode,itype,igrade from coursechapter where ichapterid="
						+ String.valueOf(parentChapterId));
				if (cur.moveToNext()) {
					parentChapterCode = cur.getString(0);
					parentChapterType = cur.getInt(1);
					grade = cur.getInt(2) + 1;
				}
				// This cursor is closed here because cur is reassigned for the main query. The
				// finally block only closes whichever cursor cur holds at the end.
				if (cur != null)
					cur.close();
			} else {
				// The smallest active grade among type-0 chapters decides how the top level is
				// found.
				mingrade0 = TypeConvert
						.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="
								+ String.valueOf(courseId)
								+ " and itype=0 and bstopflag=0"));
				// When positive, an OR group is appended to the caller's filterSql. Example:
				// mingrade0=1 and mingrade1=2 give "(itype=0 and igrade=1 or itype=1 and igrade=2
				// or igrade=0)". SQL AND binds tighter than OR, so each type is matched at its own
				// top grade, and grade-0 rows are kept too.
				if (mingrade0 > 0) {
					if (filterSql.length() > 0)
						filterSql += " and ";
					mingrade1 = TypeConvert
							.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="
									+ String.valueOf(courseId)
									+ " and itype=1 and bstopflag=0"));
					filterSql += "(itype=0 and igrade="
							+ String.valueOf(mingrade0)
							+ " or itype=1 and igrade=" + String.valueOf(mingrade1) + " or igrade=0)";
				}
			}

			// A non-empty filterSql replaces the "igrade=grade" clause instead of adding to it.
			// Otherwise grade is the parent grade plus one, or 0 at the top level.
			cur = ExecuteDataReader("select ichapterid,cchaptercode,cchaptername,icount,ballowtest,bendgrade,itype from coursechapter where icourseid="
					+ String.valueOf(courseId)
					+ (parentChapterId > 0 ? " and cchaptercode like '"
							+ parentChapterCode + "%' and itype="
							+ String.valueOf(parentChapterType) : "")
					+ " and bstopflag=0"
					+ (filterSql.length() > 0 ? " and " + filterSql
							: " and igrade=" + String.valueOf(grade))
					+ " order by itype,cchaptercode");
			CourseChapterEntity item;
			while (cur.moveToNext()) {
				item = new CourseChapterEntity();
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setChaptercode(cur.getString(cur
						.getColumnIndex("cchaptercode")));
				item.setChaptername(cur.getString(cur
						.getColumnIndex("cchaptername")));
				item.setType(cur.getInt(cur.getColumnIndex("itype")));
				// A positive courseType makes every chapter testable. Otherwise each row's
				// ballowtest decides.
				if (courseType > 0)
					item.setAllowtest(true);
				else
					item.setAllowtest(cur.getInt(cur
							.getColumnIndex("ballowtest")) == 1);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				if (showAnswerCount) {
					Cursor curCount;
					int totalcount = 0;
					// This reads the global CommonSetting.CourseType, not the courseType
					// parameter. When it is positive, one query returns total, answered and
					// correct counts. Otherwise the query filters to answered rows, so count(*) is
					// already the answered count.
					if (CommonSetting.CourseType > 0) {
						// A leaf chapter is counted directly by its id. Other chapters sum the
						// per-chapter counts of every chapter whose code starts with this
						// chapter's code and whose itype matches, which includes the chapter
						// itself.
						if (item.isEndgrade())
							curCount = ExecuteDataReader("select count(*) icount,sum(case when cmyanswer>'' then 1 else 0 end) ianswercount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="
									+ String.valueOf(item.getChapterid())
									+ " and bstopflag=0");
						else
							curCount = ExecuteDataReader("select sum(b.icount) icount,sum(b.ianswercount) ianswercount,sum(b.icorrectcount) icorrectcount from coursechapter a,(select ichapterid, count(*) icount,sum(case when cmyanswer>'' then 1 else 0 end) ianswercount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="
									+ String.valueOf(courseId)
									+ " and bstopflag=0 group by ichapterid) b where a.ichapterid=b.ichapterid and a.cchaptercode like '"
									+ item.getChaptercode()
									+ "%' and a.itype="
									+ String.valueOf(item.getType()));
					} else {
						if (item.isEndgrade()) {
							// "cmyanswer>''" keeps only subjects with a non-empty stored answer.
							curCount = ExecuteDataReader("select count(*) ianswercount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="
									+ String.valueOf(item.getChapterid())
									+ " and cmyanswer>'' and bstopflag=0");
						} else {
							// The inner query groups answered subjects per chapter across the
							// whole course, and the outer join keeps this chapter and its
							// descendants by code prefix and type.
							curCount = ExecuteDataReader("select sum(b.icount) ianswercount,sum(b.icorrectcount) icorrectcount from coursechapter a,(select ichapterid, count(*) icount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="
									+ String.valueOf(courseId)
									+ " and cmyanswer>'' and bstopflag=0 group by ichapterid) b where a.ichapterid=b.ichapterid and a.cchaptercode like '"
									+ item.getChaptercode()
									+ "%' and a.itype="
									+ String.valueOf(item.getType()));
						}
					}
					// The rate is a truncated integer percentage. Example: 7 correct out of 9
					// answered gives 7*100/9 = 77.
					int answercount = 0;
					int correctrate = 0;
					try {
						if (curCount.moveToNext()) {
							if (CommonSetting.CourseType > 0) {
								totalcount = curCount.getInt(curCount
										.getColumnIndex("icount"));
							}
							answercount = curCount.getInt(curCount
									.getColumnIndex("ianswercount"));
							// The guard skips the division when nothing is answered, leaving the
							// rate at 0.
							if (answercount > 0) {
								correctrate = curCount.getInt(curCount
										.getColumnIndex("icorrectcount"))
										* 100 / answercount;
							}
						}
					} finally {
						// The per-chapter cursor is closed on each iteration while the outer
						// cursor stays open.
						if (curCount != null) {
							curCount.close();
						}
					}
					// The memo uses HTML font tags for the figures. The total falls back to the
					// chapter's own icount column whenever totalcount stays 0, as it does whenever
					// CourseType is not positive.
					item.setMemo("已做<font color='red'>"
							+ String.valueOf(answercount)
							+ "</font>题,共<font color='red'>"
							+ (totalcount > 0 ? totalcount
									: cur.getString(cur
											.getColumnIndex("icount")))
							+ "</font>题,正确率<font color='red'>"
							+ String.valueOf(correctrate) + "%</font>");
				} else {
					item.setMemo("共" + cur.getString(cur.getColumnIndex("icount")) + "题");
				}
				// count always comes from the chapter's stored icount column, not from the
				// aggregate totals computed above.
				item.setCount(cur.getInt(cur.getColumnIndex("icount")));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Returns exactly two values, answered count first and correct count second, for the course's
	 * active subjects. Both stay 0 if no row is read.
	 */
	public List<Integer> GetCourseFinishCount(int courseId) {
		Cursor cur = null;
		int finishcount = 0;
		int correctcount = 0;
		List<Integer> lst = new ArrayList<Integer>();
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select count(*) icount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where icourseid="
					+ String.valueOf(courseId)
					+ " and cmyanswer>'' and bstopflag=0");
			if (cur.moveToNext()) {
				finishcount = cur.getInt(cur.getColumnIndex("icount"));
				correctcount = cur.getInt(cur.getColumnIndex("icorrectcount"));
			}
			lst.add(finishcount);
			lst.add(correctcount);
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return lst;
	}

	/**
	 * Returns district names in district-code order, one string per row.
	 */
	public List<String> LoadDistrict() {
		List<String> lst = new ArrayList<String>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select cdcname from district order by cdccode");
			while (cur.moveToNext()) {
				lst.add(cur.getString(0));
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Loads score and answer state for a subject set. The Test mode uses the exact ichapterid, so
	 * only that chapter's own subjects are returned. The other modes go through
	 * BuildSelectSqlForSelectSubject with showType 2, which matches the chapter by code prefix and
	 * so includes its descendants. index is the 1-based list position, not iindex.
	 */
	public List<CourseSubjectExamEntity> LoadSubjectExamEntityList(int courseId,
			int chapterId, SubjectShowTime showtime, String filtersql) {
		List<CourseSubjectExamEntity> lst = new ArrayList<CourseSubjectExamEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			String selectSql;
			if (showtime == SubjectShowTime.Test) {
				selectSql = "select isubjectid,iscore,imyscore,iindex,canswer,cmyanswer,bcorrect from coursesubject a where icourseid="
						+ String.valueOf(courseId)
						+ (chapterId > 0 ? " and ichapterid="
								+ String.valueOf(chapterId) : "")
						+ (StringUtil.isEmpty(filtersql) ? "" : " and "
								+ filtersql)
						+ " and bstopflag=0 order by isubjecttype, iindex, isubjectid";
			} else {
				selectSql = BuildSelectSqlForSelectSubject(courseId, chapterId,
						showtime, 2, filtersql);
			}
			if (selectSql.length() == 0)
				return lst;
			cur = ExecuteDataReader(selectSql);
			CourseSubjectExamEntity item;
			int index = 1;
			while (cur.moveToNext()) {
				item = new CourseSubjectExamEntity();
				item.setSubjectid(cur
						.getInt(cur.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				item.setScore(cur.getDouble(cur
						.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setAnswer(cur.getString(cur
						.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur
						.getColumnIndex("cmyanswer")));
				// Any non-zero bcorrect counts as correct.
				item.setCorrect((cur.getInt(cur
						.getColumnIndex("bcorrect")) != 0));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Joins the paper detail rows to their subjects. filtersql may refer to either alias, a or b.
	 * Rows are sorted by subject type, then paper order, then detail id, and index restarts at 1.
	 */
	public List<CourseSubjectExamEntity> LoadSubjectExamEntityListFromPaper(
			int paperId, String filtersql) {
		List<CourseSubjectExamEntity> lst = new ArrayList<CourseSubjectExamEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select b.iindex,a.isubjecttype,a.isubjectid,a.csubjecttype,a.canswer,a.iscore,b.iscore imyscore,b.cmyanswer,b.bcorrect from coursesubject a,simulationpaperdetail b where b.ipaperid="
					+ String.valueOf(paperId)
					+ (StringUtil.isEmpty(filtersql) ? "" : " and " + filtersql)
					+ " and a.isubjectid=b.isubjectid  order by a.isubjecttype, b.iindex,b.id");
			CourseSubjectExamEntity item;
			int index = 1;
			while (cur.moveToNext()) {
				item = new CourseSubjectExamEntity();
				item.setSubjectid(cur
						.getInt(cur.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				item.setScore(cur.getDouble(cur
						.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur
						.getColumnIndex("imyscore")));
				item.setAnswer(cur.getString(cur
						.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur
						.getColumnIndex("cmyanswer")));
				item.setCorrect((cur.getInt(cur
						.getColumnIndex("bcorrect")) != 0));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * The result maps the three column aliases to raw strings. For a chapter with no active
	 * subjects, SQLite's sum over no rows yields NULL, so the two sums are read as null and only
	 * itotalcount is "0".
	 */
	public HashMap<String, String> LoadSubjectSumitResultForTest(int chapterId) {
		HashMap<String, String> hmResult = new HashMap<String, String>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select count(*) itotalcount,sum(case when cmyanswer>'' then 1 else 0 end) ifinishcount,sum(case when cmyanswer>'' and bcorrect=1 then 1 else 0 end) icorrectcount from coursesubject where ichapterid="
					+ String.valueOf(chapterId) + " and bstopflag=0");
			if (cur.moveToNext()) {
				hmResult.put("itotalcount", cur.getString(0));
				hmResult.put("ifinishcount", cur.getString(1));
				hmResult.put("icorrectcount", cur.getString(2));
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

		return hmResult;
	}

	/**
	 * The three review modes (error, collect, note) use the builder with showType 0, which applies
	 * the mode filter and matches chapters by code prefix. The other modes query the exact chapter
	 * id directly.
	 */
	public List<Integer> LoadSubjectIdList(int courseId, int chapterId,
			SubjectShowTime showtime, String filtersql) {
		List<Integer> lst = new ArrayList<Integer>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			String selectSql;
			if (showtime == SubjectShowTime.TestInError
					|| showtime == SubjectShowTime.TestInCollect
					|| showtime == SubjectShowTime.TestInWriteNote) {
				selectSql = BuildSelectSqlForSelectSubject(courseId, chapterId,
						showtime, 0, filtersql);
			} else {
				selectSql = "select isubjectid from coursesubject a where icourseid="
						+ String.valueOf(courseId)
						+ (chapterId > 0 ? " and ichapterid="
								+ String.valueOf(chapterId) : "")
						+ (StringUtil.isEmpty(filtersql) ? "" : " and "
								+ filtersql)
						+ " and bstopflag=0 order by isubjecttype, iindex, isubjectid";
			}
			if (selectSql.length() == 0)
				return null;
			cur = ExecuteDataReader(selectSql);
			while (cur.moveToNext()) {
				lst.add(cur.getInt(cur.getColumnIndex("isubjectid")));
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Finds the neighbouring subject in a chapter. A direct of 1 moves forward, and any other
	 * value moves backward.
	 */
	public int GetNextSubjectId(int chapterId, int curSubjectId, int direct) {
		int subjecttype = 0;
		int index = 0;
		// When curSubjectId is not positive, type and index stay 0. A forward search then starts
		// at the first subject in type/index order.
		if (curSubjectId > 0) {
			subjecttype = TypeConvert
					.ToInt(ExecuteScalar("select isubjecttype from coursesubject where isubjectid="
							+ String.valueOf(curSubjectId)));
			index = TypeConvert
					.ToInt(ExecuteScalar("select iindex from coursesubject where isubjectid="
							+ String.valueOf(curSubjectId)));
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select isubjectid from coursesubject where ichapterid=");
		sb.append(chapterId);
		// Both bounds apply separately. Example: the current subject has type 1 and iindex 5,
		// moving forward. A candidate needs type >= 1 and iindex >= 5, the smallest by type, index
		// and id is taken, and a type-2 subject with iindex 3 is not a candidate.
		if (direct == 1) {
			sb.append(" and isubjecttype>=" + String.valueOf(subjecttype));
			sb.append(" and iindex>=" + String.valueOf(index));
		} else {
			sb.append(" and isubjecttype<=" + String.valueOf(subjecttype));
			sb.append(" and iindex<=" + String.valueOf(index));
		}
		// Excluding the current id lets a subject with the same type and index be reached without
		// returning the current one.
		if (curSubjectId > 0)
			sb.append(" and isubjectid<>" + String.valueOf(curSubjectId));
		if (direct == 1)
			sb.append(" and bstopflag=0 order by isubjecttype, iindex,isubjectid limit 1");
		else
			sb.append(" and bstopflag=0 order by isubjecttype desc, iindex desc,isubjectid desc limit 1");
		return TypeConvert.ToInt(ExecuteScalar(sb.toString()));
	}

	/**
	 * Returns null when the id is not found. Otherwise every mapped column of the row is copied
	 * into the entity.
	 */
	public CourseSubjectEntity LoadSubjuectInfo(int subjectId) throws Exception {
		Cursor cur = null;
		CourseSubjectEntity item = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select * from coursesubject where isubjectid="
					+ String.valueOf(subjectId));
			if (cur.moveToNext()) {
				item = new CourseSubjectEntity();
				item.setSubjectid(cur
						.getInt(cur.getColumnIndex("isubjectid")));
				item.setCourseid(cur.getInt(cur.getColumnIndex("icourseid")));
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setSubjecttype(cur.getInt(cur
						.getColumnIndex("isubjecttype")));
				item.setChaptertype(cur.getInt(cur
						.getColumnIndex("ichaptertype")));
				item.setIndex(cur.getInt(cur.getColumnIndex("iindex")));
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				// A stored score of zero or less is replaced by the course default for that
				// subject type, read from sys_cussetting.
				if(item.getScore()<=0)
					item.setScore(GetSubjectDefaultScore(item.getSubjecttype()));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				// ctitle and cdescription are stored encrypted and decrypted here, while cquestion
				// and canswer are used as stored.
				item.setTitle(EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("ctitle"))));
				item.setQuestion(cur.getString(cur
						.getColumnIndex("cquestion")));
				item.setAnswer(cur.getString(cur
						.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur
						.getColumnIndex("cmyanswer")));
				item.setAnswercount(cur.getInt(cur
						.getColumnIndex("ianswercount")));
				item.setDescription(EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("cdescription"))));
				item.setPicquestion((cur.getInt(cur
						.getColumnIndex("bpicquestion")) != 0));
				item.setPicanswer((cur.getInt(cur
						.getColumnIndex("bpicanswer")) != 0));
				item.setCollect((cur.getInt(cur.getColumnIndex("bcollect")) != 0));
				item.setStopflag((cur.getInt(cur.getColumnIndex("bstopflag")) != 0));
				item.setChangedate(TypeConvert.toDate(cur.getString(cur
						.getColumnIndex("dchangedate"))));
				// brich follows the usual rule: 0 is false and anything else is true.
				item.setRich((cur.getInt(cur.getColumnIndex("brich")) == 0 ? false
						: true));
				item.setSubjecttypestring(cur.getString(cur
						.getColumnIndex("csubjecttype")));
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

		return item;
	}

	/**
	 * Index, answer, correctness and scores come from the paper detail row (a), and the question
	 * content comes from coursesubject (b). Course, chapter, collect and date fields are left
	 * unset. Returns null when the pair is not in the paper.
	 */
	public CourseSubjectEntity LoadSubjuectInfoOfPaper(int paperId,
			int subjectId) throws Exception {
		Cursor cur = null;
		CourseSubjectEntity item = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select a.isubjectid,a.iindex,a.cmyanswer,a.bcorrect,a.iscore,a.imyscore,b.isubjecttype,b.ctitle,b.cquestion,b.canswer,b.ianswercount,b.cdescription,b.bpicquestion,b.bpicanswer,b.brich,b.csubjecttype from simulationpaperdetail a, coursesubject b where a.ipaperid="
					+ String.valueOf(paperId)
					+ " and a.isubjectid="
					+ String.valueOf(subjectId)
					+ " and a.isubjectid=b.isubjectid");
			if (cur.moveToNext()) {
				item = new CourseSubjectEntity();
				item.setSubjectid(cur
						.getInt(cur.getColumnIndex("isubjectid")));
				item.setSubjecttype(cur.getInt(cur
						.getColumnIndex("isubjecttype")));
				item.setIndex(cur.getInt(cur.getColumnIndex("iindex")));
				item.setScore(cur.getDouble(cur.getColumnIndex("iscore")));
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setTitle(EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("ctitle"))));
				item.setQuestion(cur.getString(cur
						.getColumnIndex("cquestion")));
				item.setAnswer(cur.getString(cur
						.getColumnIndex("canswer")));
				item.setMyanswer(cur.getString(cur
						.getColumnIndex("cmyanswer")));
				item.setAnswercount(cur.getInt(cur
						.getColumnIndex("ianswercount")));
				item.setDescription(EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("cdescription"))));
				item.setPicquestion((cur.getInt(cur
						.getColumnIndex("bpicquestion")) != 0));
				item.setPicanswer((cur.getInt(cur
						.getColumnIndex("bpicanswer")) != 0));
				item.setRich((cur.getInt(cur.getColumnIndex("brich")) == 0 ? false
						: true));
				item.setSubjecttypestring(cur.getString(cur
						.getColumnIndex("csubjecttype")));
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

		return item;
	}

	/**
	 * Resets answer and correctness for the whole course. danswerdate and imyscore are kept,
	 * whereas ClearSubjectMyAnswerAndDate clears those as well.
	 */
	public void ClearSubjectMyAnswer(int courseId) {
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0 where icourseid="
				+ String.valueOf(courseId));
	}

	public void ClearSubjectMyAnswer(int courseId, int chapterId) {
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0 where icourseid="
				+ String.valueOf(courseId)
				+ " and ichapterid="
				+ String.valueOf(chapterId));
	}

	/**
	 * The answer text is escaped with RepairStringInSQL. danswerdate receives the SQL expression
	 * from ServerTimeFunctionName unquoted, so the database evaluates it. The Ebbinghaus windows
	 * later filter on this date.
	 */
	public void UpdateSubjectMyAnswerAndDate(int subjectId, String myAnswer,
			boolean isCorrect) {
		ExecuteNonQuery("update coursesubject set cmyanswer='"
				+ StringUtil.RepairStringInSQL(myAnswer)
				+ "',bcorrect="
				+ GetBooleanValueInSql(isCorrect)
				+ ",danswerdate="
				+ ServerTimeFunctionName()
				+ " where isubjectid="
				+ String.valueOf(subjectId));
	}

	/**
	 * The score is formatted with "0.##". Example: 2.5 becomes "2.5" and 3.0 becomes "3".
	 */
	public void UpdateSubjectMyAnswerAndDate(int subjectId, String myAnswer,
			boolean isCorrect, double myscore) {
		ExecuteNonQuery("update coursesubject set cmyanswer='"
				+ StringUtil.RepairStringInSQL(myAnswer)
				+ "',bcorrect="
				+ GetBooleanValueInSql(isCorrect)
				+ ",imyscore="
				+ TypeConvert.toString(myscore, "0.##")
				+ ",danswerdate="
				+ ServerTimeFunctionName()
				+ " where isubjectid="
				+ String.valueOf(subjectId));
	}

	public void ClearSubjectMyAnswerAndDate(int courseId) {
		ExecuteNonQuery("update coursesubject set cmyanswer='',bcorrect=0,danswerdate=null,imyscore=0 where icourseid="
				+ String.valueOf(courseId));
	}

	/**
	 * Stores the chapter last picked for testing in the course row, which
	 * GetCourseTestSelectChapter reads back.
	 */
	public void UpdateCourseTestSelectChapter(int courseId, int chapterId) {
		ExecuteNonQuery("update course set iselectchapterid="
				+ String.valueOf(chapterId) + " where icourseid="
				+ String.valueOf(courseId));
	}

	/**
	 * Stores the subject to resume from, which GetCourseLastTestSubjectId reads back.
	 */
	public void UpdateCourseTestSubjectId(int courseId, int subjectId) {
		ExecuteNonQuery("update course set itestsubjectid="
				+ String.valueOf(subjectId) + " where icourseid="
				+ String.valueOf(courseId));
	}

	/**
	 * Writes chapter, mode and resume subject in a single update, so the three stay consistent.
	 */
	public void UpdateCourseTestState(int courseId, int chapterId, int mode,
			int subjectId) {
		ExecuteNonQuery("update course set iselectchapterid="
				+ String.valueOf(chapterId) + ",itestmode="
				+ String.valueOf(mode) + ",itestsubjectid="
				+ String.valueOf(subjectId) + " where icourseid="
				+ String.valueOf(courseId));
	}

	public int GetCourseLastTestSubjectId(int courseId) {
		return TypeConvert.ToInt(ExecuteScalar("select itestsubjectid from course where icourseid="
				+ String.valueOf(courseId)));
	}

	public int GetCourseTestSelectChapter(int courseId) {
		return TypeConvert.ToInt(ExecuteScalar("select iselectchapterid from course where icourseid="
				+ String.valueOf(courseId)));
	}

	/**
	 * Sets the remember flag and stamps drememberdate with the server-time expression.
	 * DoCancelRememberSubject clears both.
	 */
	public void DoRememberSubject(int subjectId) {
		ExecuteNonQuery("update coursesubject set bremember="
				+ GetBooleanValueInSql(true) + ",drememberdate="
				+ ServerTimeFunctionName() + " where isubjectid="
				+ String.valueOf(subjectId));
	}

	public void DoCancelRememberSubject(int subjectId) {
		ExecuteNonQuery("update coursesubject set bremember=0,drememberdate=null where isubjectid="
				+ String.valueOf(subjectId));
	}

	/**
	 * Collecting also stamps drememberdate, the same column the remember flag uses.
	 */
	public void DoCollectSubject(int subjectId) {
		ExecuteNonQuery("update coursesubject set bcollect="
				+ GetBooleanValueInSql(true) + ",drememberdate="
				+ ServerTimeFunctionName() + " where isubjectid="
				+ String.valueOf(subjectId));
	}

	/**
	 * Only the flag is cleared, and drememberdate keeps its value.
	 */
	public void DoDeleteCollectSubject(int subjectId) {
		ExecuteNonQuery("update coursesubject set bcollect=0 where isubjectid="
				+ String.valueOf(subjectId));

	}

	/**
	 * Equivalent to calling the two-argument form with clearWrongcount true, which zeroes the
	 * wrong count.
	 */
	public void DoDeleteWrongSubject(int subjectId) {
		DoDeleteWrongSubject(subjectId, true);
	}

	/**
	 * A negative iwrong keeps the wrong count's magnitude while leaving out the subject from the
	 * "iwrong>0" filters used by the error lists and the Ebbinghaus counts. DoAddWrongSubjectCount
	 * and SumitPaper turn it positive again with abs()+1.
	 */
	public void DoDeleteWrongSubject(int subjectId, boolean clearWrongcount) {
		int wrong = TypeConvert
				.ToInt(ExecuteScalar("select iwrong from coursesubject where isubjectid="
						+ String.valueOf(subjectId)));
		// The method acts unless the subject is the one last changed and its count is already zero
		// or negative, so a repeat removal is ignored.
		if (preDoSubjectId != subjectId || wrong > 0) {
			if (clearWrongcount) {
				if (wrong != 0)
					ExecuteNonQuery("update coursesubject set iwrong=0 where isubjectid="
							+ String.valueOf(subjectId));
			} else {
				// Example: iwrong 3 on a subject other than the last one becomes -3. If the
				// subject was the last one changed, for instance just counted by
				// DoAddWrongSubjectCount, it becomes -3 + -1 = -4.
				if (wrong > 0)
					ExecuteNonQuery("update coursesubject set iwrong="
							+ String.valueOf(-wrong
									+ (preDoSubjectId == subjectId ? -1 : 0))
							+ " where isubjectid=" + String.valueOf(subjectId));
			}
			preDoSubjectId = subjectId;
		}
	}

	/**
	 * Stores abs(iwrong)+1. Example: -4 becomes 5 and 0 becomes 1. If the same subject was the
	 * last one changed and its count is already positive, nothing is written, so consecutive wrong
	 * answers on one subject count once.
	 */
	public void DoAddWrongSubjectCount(int subjectId) {
		int wrong = TypeConvert
				.ToInt(ExecuteScalar("select iwrong from coursesubject where isubjectid="
						+ String.valueOf(subjectId)));
		if (preDoSubjectId != subjectId || wrong <= 0) {
			ExecuteNonQuery("update coursesubject set iwrong="
					+ String.valueOf(Math.abs(wrong) + 1)
					+ " where isubjectid=" + String.valueOf(subjectId));
			preDoSubjectId = subjectId;
		}
	}

	/***
	 * 创建数据交换任务
	 * 
	 * @param itemName
	 *            交换的数据名称，如：子表
	 * @param itemPrimaryValue
	 *            子表中数据的主键，如是联合主键，用逗号分开
	 * @param datenow
	 *            当前时间（服务器时间）
	 * @param action
	 *            操作类型：0 新增，1 修改，2 删除
	 * @return
	 */
	public boolean CreateNewExchangeTask(String itemName,
			String itemPrimaryValue, String datenow, int action) {
		//先检查主键是否在任务中已有记录
		String existingPrimaryValue = ExecuteScalar("select cprimaryvalue from sys_exchangeclienttask where cprimaryvalue='"
				+ itemPrimaryValue
				+ "' and citemname='"
				+ itemName
				+ "' and iaction=" + String.valueOf(action));
		// An existing task with the same primary value, item name and action is left unchanged, so
		// repeated edits queue only one task. The method returns true in both cases.
		if (StringUtil.isEmpty(existingPrimaryValue)) {
			// datenow is quoted verbatim, and cmaker records CommonSetting.loginUserName.
			String insertSql = "insert into sys_exchangeclienttask(cprimaryvalue,citemname,iaction,dchangedate,cmaker) values ('"
					+ itemPrimaryValue
					+ "','"
					+ itemName
					+ "',"
					+ String.valueOf(action)
					+ ",'"
					+ datenow
					+ "','"
					+ CommonSetting.loginUserName + "')";
			ExecuteNonQuery(insertSql);
		}

		return true;
	}

	/**
	 * Returns one entry per note row, with dchangedate reformatted by
	 * TypeConvert.toDateTimeString.
	 */
	public List<WriteNoteEntity> LoadMySubjectNoteList(int subjectId) {
		List<WriteNoteEntity> lst = new ArrayList<WriteNoteEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select id,cnotetext,dchangedate from cs_writenote where isubjectid="
					+ String.valueOf(subjectId));
			WriteNoteEntity item;
			while (cur.moveToNext()) {
				item = new WriteNoteEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setNotetext(cur.getString(cur
						.getColumnIndex("cnotetext")));
				item.setChangedate(TypeConvert.toDateTimeString(cur.getString(cur
						.getColumnIndex("dchangedate"))));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Returns the note text as given by ExecuteScalar.
	 */
	public String GetWriteNoteText(int noteId) {
		return ExecuteScalar("select cnotetext from cs_writenote where id="
				+ String.valueOf(noteId));
	}

	/***
	 * 给小题增加一条笔记,每个小题最多可以写3条笔记
	 * 
	 * @param subjectid
	 * @param noteText
	 * @throws Exception
	 */
	public void WriteSubjectNote(int subjectid, String noteText)
			throws Exception {
		// The three-note limit is counted before the transaction starts, and the exception stops
		// the method before anything is written.
		int count = TypeConvert
				.ToInt(ExecuteScalar("select count(*) from cs_writenote where isubjectid="
						+ String.valueOf(subjectid)));
		if (count >= 3) {
			throw new Exception("一个题目不能添加超过3个的笔记！");
		}
		// One timestamp is shared by the note row and its exchange task, so the two match.
		String datenow = GetDateNow();
		long id;
		BeginTran();
		try {
			ExecuteNonQuery("insert into cs_writenote(isubjectid,cnotetext,dchangedate) values ("
					+ String.valueOf(subjectid)
					+ ",'"
					+ StringUtil.RepairStringInSQL(noteText)
					+ "','" + datenow + "')");
			// The new row id is read inside the same transaction right after the insert. A
			// non-positive id skips the exchange task, and the action is 0 (new).
			id = TypeConvert.ToLng(ExecuteScalar("select last_insert_rowid()"));
			if (id > 0)
				CreateNewExchangeTask("cs_writenote", String.valueOf(id),
						datenow, 0);
			CommitTran();
		} catch (Exception x) {
			// The rollback undoes both the insert and the task, and the original exception is
			// rethrown to the caller.
			RollbackTran();
			throw x;
		}
	}

	/***
	 * 修改笔记
	 * 
	 * @param noteText
	 * @throws Exception
	 */
	public void ModifySubjectNote(int oldid, String noteText) throws Exception {
		// Updates the text and date, then queues the change with action 1 (modify) using the same
		// timestamp, all in one transaction.
		String datenow = GetDateNow();
		BeginTran();
		try {
			ExecuteNonQuery("update cs_writenote set cnotetext='"
					+ StringUtil.RepairStringInSQL(noteText) + "',dchangedate='"
					+ datenow + "' where id=" + String.valueOf(oldid));
			CreateNewExchangeTask("cs_writenote", String.valueOf(oldid),
					datenow, 1);
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}
	}

	/**
	 * Keeps one error report per subject. The id lookup happens before the transaction, and it
	 * chooses between inserting a new row and updating the existing one.
	 */
	public void WriteSubjectError(int subjectid, int errorType, String errorText)
			throws Exception {
		String datenow = GetDateNow();
		long id = TypeConvert
				.ToLng(ExecuteScalar("select id from cs_writeerror where isubjectid="
						+ String.valueOf(subjectid)));
		BeginTran();
		try {
			if (id <= 0) {
				ExecuteNonQuery("insert into cs_writeerror(isubjectid,ierrortype,cerrortext,dchangedate) values ("
						+ String.valueOf(subjectid)
						+ ","
						+ String.valueOf(errorType)
						+ ",'"
						+ StringUtil.RepairStringInSQL(errorText)
						+ "','"
						+ datenow + "')");
				// The id comes from last_insert_rowid so the exchange task can refer to the new
				// row.
				id = TypeConvert
						.ToLng(ExecuteScalar("select last_insert_rowid()"));
			} else {
				ExecuteNonQuery("update cs_writeerror set ierrortype="
						+ String.valueOf(errorType)
						+ ",cerrortext='"
						+ StringUtil.RepairStringInSQL(errorText)
						+ "',dchangedate='"
						+ datenow + "' where id=" + String.valueOf(id));
			}
			// Action 1 is queued in both the insert and the update case, unlike WriteSubjectNote,
			// which uses 0 for new rows.
			if (id > 0)
				CreateNewExchangeTask("cs_writeerror", String.valueOf(id),
						datenow, 1);
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}
	}

	/**
	 * Returns null when the subject has no report. The finally block still closes the cursor and
	 * the database after either return.
	 */
	public WriteErrorEntity LoadSubjectError(int subjectid) {
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		WriteErrorEntity entity;
		try {
			cur = ExecuteDataReader("select * from cs_writeerror where isubjectid="
					+ String.valueOf(subjectid));
			if (cur.moveToNext()) {
				entity = new WriteErrorEntity();
				entity.setId(cur.getInt(cur.getColumnIndex("id")));
				entity.setErrortype(cur.getInt(cur.getColumnIndex("ierrortype")));
				entity.setErrortext(cur
						.getString(cur.getColumnIndex("cerrortext")));
				entity.setChangedate(TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))));
				return entity;
			} else {
				return null;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Returns the first non-empty csubjecttype label found for the type in the course.
	 * LoadSubjectTypeListOfCourse falls back to SubjectType.getName when this is empty.
	 */
	public String GetSubjectTypeNameInCourse(int courseId, int subjectType) {
		String typeName = ExecuteScalar("select csubjecttype from coursesubject where icourseid="
				+ String.valueOf(courseId)
				+ " and isubjecttype="
				+ String.valueOf(subjectType)
				+ " and csubjecttype>''  limit 1");
		return typeName;
	}

	/**
	 * The setting name is "isubjectscore" followed by the type code.
	 * CalcSubjectCountForBeforeBuildPaper reads the same keys in bulk.
	 */
	public int GetSubjectDefaultScore(int subjectType) {
		String key = "isubjectscore" + String.valueOf(subjectType);
		int score = TypeConvert
				.ToInt(ExecuteScalar("select cvalue from sys_cussetting where cname = '"
						+ key + "'"));
		return score;
	}

	public boolean ExistsSubjectTypeInCourse(int courseId, int subjectType) {
		return !StringUtil
				.isEmpty(ExecuteScalar("select isubjecttype from coursesubject where icourseid="
						+ String.valueOf(courseId)
						+ " and isubjecttype="
						+ String.valueOf(subjectType) + " limit 1"));
	}

	/**
	 * Lists the subject types present in the course. Each entry's index is the type code, not a
	 * list position.
	 */
	public List<BaseItemEntity> LoadSubjectTypeListOfCourse(int courseId) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		// Probes type codes 0 through values().length-2, so the highest code reachable from the
		// enum size is not probed.
		int size = SubjectType.values().length - 1;
		BaseItemEntity item;
		String name;
		// The database stays open across the loop's scalar calls. No cursor is opened here, so
		// finally only handles the close flag.
		boolean mustClose = OpenDataBase();
		try {
			for (int i = 0; i < size; i++) {

				if (ExistsSubjectTypeInCourse(courseId, i)) {
					name = GetSubjectTypeNameInCourse(courseId, i);
					// The label stored in the course wins, and the enum name is used only when
					// none is stored.
					if (StringUtil.isEmpty(name))
						name = SubjectType.getName(i);
					item = new BaseItemEntity();
					item.setIndex(i);
					item.setName(name);
					item.setSelected(true);
					lst.add(item);
				}
			}
			return lst;
		} finally {
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Lists only active type-0 leaf chapters for paper building. index holds the chapter id, and
	 * key holds the chapter code.
	 */
	public List<BaseItemEntity> LoadChapterListForCreatePaper(int courseId) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		Cursor cur = null;
		BaseItemEntity item;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select ichapterid,icount,cchaptercode,cchaptername from coursechapter where icourseid="
					+ String.valueOf(courseId)
					+ " and itype=0 and bendgrade=1 and bstopflag=0 order by cchaptercode");
			while (cur.moveToNext()) {
				item = new BaseItemEntity();
				item.setIndex(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setKey(cur.getString(cur.getColumnIndex("cchaptercode")));
				item.setName(cur.getString(cur.getColumnIndex("cchaptername")));
				item.setMemo("共" + String.valueOf(cur.getInt(cur.getColumnIndex("icount"))) + "题");
				item.setSelected(false);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Builds "<year><course name><fixed suffix><n>". n starts at the count of papers already using
	 * that prefix plus one and rises until no paper has that exact name. Example: existing names
	 * ending 1 and 3 give a count of 2, so 3 is tried, found, and 4 is returned.
	 */
	public String BuildNewPaperName(int courseId) {
		String courseName = getCourseName(courseId);
		Time t = new Time();
		t.setToNow();
		courseName = String.valueOf(t.year) + courseName + "全真模拟试题";
		int count = TypeConvert
				.ToInt(ExecuteScalar("select count(*) from simulationpaper where icourseid="
						+ String.valueOf(courseId)
						+ " and cpapername like '"
						+ courseName + "%'"));
		int maxid = count + 1;
		// The loop stops when ExecuteScalar returns null, which the code treats as "no row with
		// that name".
		while (ExecuteScalar("select 0 from simulationpaper where icourseid="
				+ String.valueOf(courseId) + " and cpapername='" + courseName
				+ String.valueOf(maxid) + "'") != null)
			maxid++;
		return courseName + String.valueOf(maxid);
	}

	/**
	 * Returns the active subjects of active chapters. The group by yields one row per subject, in
	 * type, index, id order.
	 */
	public List<PaperSubjectIdListEntity> LoadSubjectIdListForBuildPaper(
			int courseId, String filterSql) {
		List<PaperSubjectIdListEntity> lst = new ArrayList<PaperSubjectIdListEntity>();
		Cursor cur = null;
		PaperSubjectIdListEntity item;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select a.isubjecttype,a.isubjectid from coursesubject a,coursechapter b where a.icourseid="
					+ String.valueOf(courseId)
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " and a.ichapterid=b.ichapterid and b.bstopflag=0 and a.bstopflag=0 group by a.isubjecttype, a.iindex, a.isubjectid");
			while (cur.moveToNext()) {
				item = new PaperSubjectIdListEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setSubjecttype(cur.getInt(cur
						.getColumnIndex("isubjecttype")));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/***
	 * 计算构建试卷前各题型数量
	 * 
	 * @param courseId
	 * @param totalScore
	 * @param filterSql
	 * @return
	 * @throws Exception
	 */
	public List<PaperSubjectCountEntity> CalcSubjectCountForBeforeBuildPaper(
			int courseId, int totalScore, String filterSql) throws Exception {
		// Works out how many subjects of each type a paper needs to reach exactly totalScore. It
		// throws when integer arithmetic cannot hit that total.
		List<PaperSubjectCountEntity> lst = new ArrayList<PaperSubjectCountEntity>();
		Cursor cur = null;
		Cursor curScore = null;
		PaperSubjectCountEntity item;
		int score;
		int subjecttype;
		HashMap<String, String> hmScore = new HashMap<String, String>();
		boolean mustClose = OpenDataBase();
		try {
			// All per-type score settings are loaded into a map at once, instead of running one
			// query per type.
			curScore = ExecuteDataReader("select cname,cvalue from sys_cussetting where cname like 'isubjectscore%'");
			while (curScore.moveToNext()) {
				hmScore.put(curScore.getString(0), curScore.getString(1));
			}
			cur = ExecuteDataReader("select a.isubjecttype,count(*) as itotalcount from coursesubject a,coursechapter b where a.icourseid="
					+ String.valueOf(courseId)
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " and a.ichapterid=b.ichapterid and b.bstopflag=0 and a.bstopflag=0 group by a.isubjecttype order by a.isubjecttype");
			while (cur.moveToNext()) {
				item = new PaperSubjectCountEntity();
				subjecttype = cur.getInt(cur.getColumnIndex("isubjecttype"));
				item.setSubjecttype(subjecttype);
				item.setTotalcount(cur.getInt(cur.getColumnIndex("itotalcount")));
				score = TypeConvert.ToInt(hmScore.get("isubjectscore"
						+ String.valueOf(subjecttype)));
				// A missing or zero setting defaults to 1 point for types 0 and 2 and 2 points for
				// every other type.
				if (score == 0) {
					if (subjecttype == 0 || subjecttype == 2) {
						score = 1;
					} else {
						score = 2;
					}
				}
				item.setScore(score);
				lst.add(item);
			}
			int totalscoreInDB = 0;
			for (PaperSubjectCountEntity item2 : lst) {
				totalscoreInDB += item2.getTotalcount() * item2.getScore();
			}
			// When every available subject together scores no more than the target, each type
			// takes all its subjects and the total is not checked.
			if (totalscoreInDB <= totalScore) { //题目既使全部拿出总分也不够
				for (PaperSubjectCountEntity item2 : lst) {
					item2.setCount(item2.getTotalcount());
				}
				return lst;
			}

			if (lst.size() == 0)
				return null;

			// The target is split evenly per type with integer division.
			int avgscore = totalScore / lst.size();
			int totalcount;
			int count;
			int index;
			int totalscoreUsed = 0;

			// Walking from the highest type down, each type gets avgscore/score subjects, capped
			// at what exists. Example: target 100 with types 0 (1 pt, 80 available), 1 (2 pt, 40)
			// and 2 (1 pt, 50) gives avg 33, so type 2 gets 33, type 1 gets 16 and type 0 gets 33,
			// using 98 points.
			for (int i = lst.size() - 1; i >= 0; i--) {
				item = lst.get(i);
				totalcount = item.getTotalcount();
				count = avgscore / item.getScore();
				if (totalcount < count)
					count = totalcount;
				totalscoreUsed += item.getScore() * count;
				item.setCount(count);
			}

			// The shortfall is then filled from the lowest type up, within each type's remaining
			// subjects. In the example, type 0 gains 2 subjects, reaching exactly 100, and the
			// loop stops.
			if (totalscoreUsed < totalScore) {
				for (int i = 0; i < lst.size(); i++) {
					item = lst.get(i);
					index = item.getTotalcount() - item.getCount();
					count = (totalScore - totalscoreUsed) / item.getScore();
					if (index < count)
						count = index;
					item.setCount(item.getCount() + count);
					totalscoreUsed += item.getScore() * count;
					if (totalscoreUsed >= totalScore) {
						break;
					}
				}
			}

			// An inexact total raises an error. Example: a target of 101 when every type is worth
			// 2 points always ends one point short.
			if (totalscoreUsed != totalScore)
				throw new Exception("无法构建试卷达到" + String.valueOf(totalScore)
						+ "分!");
			return lst;

		} finally {
			if (curScore != null)
				curScore.close();
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	public String getPaperName(int paperId) {
		return ExecuteScalar("select cpapername from simulationpaper where ipaperid="
				+ String.valueOf(paperId));
	}

	/***
	 * 生成试卷
	 * 
	 * @param courseId
	 * @param totalScore
	 * @param totalTime
	 * @param paperName
	 * @param lstSubjectIdlist
	 * @return
	 * @throws Exception
	 */
	public int BuildNewPaper(int courseId, float totalScore, int totalTime,
			String paperName, List<PaperSubjectIdListEntity> lstSubjectIdlist)
			throws Exception {

		// Creates the paper header and one detail row per subject, all inside one transaction. It
		// returns the new paper id.
		int totalcount = lstSubjectIdlist.size();

		BeginTran();
		try {
			// The header starts unexamined, with iexam 0, ifromchapter 0 and zero scores and
			// per-type counts. LoadPaperList therefore shows it among the unexamined papers.
			ExecuteNonQuery("insert into simulationpaper(icourseid,cpapername,itotaltime,itotalscore,iscore,iexam,ifromchapter,isubjectcount,itype0count,itype1count,itype2count,itype3count,dcreatedate) values ("
					+ String.valueOf(courseId)
					+ ",'"
					+ paperName
					+ "',"
					+ String.valueOf(totalTime)
					+ ","
					+ String.valueOf(totalScore)
					+ ",0,0,0,"
					+ String.valueOf(totalcount)
					+ ",0,0,0,0," + ServerTimeFunctionName() + ")");
			int newpaperid = TypeConvert
					.ToInt(ExecuteScalar("select last_insert_rowid()"));
			if (newpaperid == 0)
				return 0;
			// Detail rows get iindex 1..n in list order, and the paper views sort by that order
			// within each subject type.
			int index = 1;

			for (PaperSubjectIdListEntity item : lstSubjectIdlist) {
				ExecuteNonQuery("insert into simulationpaperdetail(ipaperid,iindex,isubjectid,cmyanswer,bcorrect, iscore) values ("
						+ String.valueOf(newpaperid)
						+ ","
						+ String.valueOf(index)
						+ ","
						+ String.valueOf(item.getSubjectid())
						+ ",'',0,"
						+ TypeConvert.toString(item.getScore(), "0.##")
						+ ")");
				index++;
			}
			CommitTran();
			return newpaperid;
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}
	}

	/**
	 * examedstatus 0 lists unexamined papers, 1 lists examined ones, and any other value lists
	 * both. Papers with a non-zero ifromchapter are always excluded.
	 */
	public List<BaseItemEntity> LoadPaperList(int courseId, int examedstatus) {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		Cursor cur = null;
		BaseItemEntity item;
		boolean mustClose = OpenDataBase();
		String selectsql;
		try {
			if (examedstatus == 0) {
				selectsql = "select ipaperid,cpapername,itotalscore,dcreatedate,iexam from simulationpaper where icourseid="
						+ String.valueOf(courseId)
						+ " and iexam=0 and (ifromchapter is null or ifromchapter=0) order by ipaperid desc";
			} else if (examedstatus == 1) {
				selectsql = "select ipaperid,cpapername,iscore,dexamtime,iexam from simulationpaper where icourseid="
						+ String.valueOf(courseId)
						+ " and iexam>0 and (ifromchapter is null or ifromchapter=0) order by dexamtime desc";
			} else {
				selectsql = "select ipaperid,cpapername,itotalscore,iscore,dexamtime,dcreatedate,iexam from simulationpaper where icourseid="
						+ String.valueOf(courseId)
						+ " and iexam>=0 and (ifromchapter is null or ifromchapter=0) order by dexamtime desc";
			}
			cur = ExecuteDataReader(selectsql);
			int index = 1;
			while (cur.moveToNext()) {
				item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("ipaperid")));
				item.setName(cur.getString(cur.getColumnIndex("cpapername")));
				// The memo depends on each row's iexam. Unexamined rows show the total score and
				// creation time, and examined rows show the earned score and exam time.
				if (cur.getInt(cur.getColumnIndex("iexam")) == 0) {
					item.setMemo("总分："
							+ String.valueOf(cur.getInt(cur
									.getColumnIndex("itotalscore")))
							+ "分     创建："
							+ TypeConvert.toDateString(
									cur.getString(cur
											.getColumnIndex("dcreatedate")),
									"yyyy-MM-dd HH:mm"));
				} else {
					item.setMemo("得分："
							+ TypeConvert
									.toString(cur.getFloat(cur
											.getColumnIndex("iscore")), "0.##")
							+ "分     考试："
							+ TypeConvert.toDateString(
									cur.getString(cur
											.getColumnIndex("dexamtime")),
									"yyyy-MM-dd HH:mm"));
				}
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Returns null for an unknown id. For an examined paper, a second query fills the done,
	 * correct and wrong counts. Otherwise those counts are set to zero.
	 */
	public SimulationPaperEntity LoadPaperInfo(int paperId) {
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		SimulationPaperEntity entity;
		try {
			cur = ExecuteDataReader("select * from simulationpaper where ipaperid="
					+ String.valueOf(paperId));
			if (cur.moveToNext()) {
				entity = new SimulationPaperEntity();
				entity.setPaperid(cur
						.getInt(cur.getColumnIndex("ipaperid")));
				entity.setPapername(cur.getString(cur
								.getColumnIndex("cpapername")));
				entity.setScore(cur.getFloat(cur.getColumnIndex("iscore")));
				entity.setSubjectcount(cur.getInt(cur.getColumnIndex("isubjectcount")));
				entity.setTotalscore(cur.getInt(cur.getColumnIndex("itotalscore")));
				entity.setTotaltime(cur.getInt(cur.getColumnIndex("itotaltime")));
				entity.setUsetime(cur.getInt(cur.getColumnIndex("iusetime")));
				entity.setExam(cur.getInt(cur.getColumnIndex("iexam")));
				if (entity.getExam() > 0) {
					// The first cursor is closed before cur is reused, and finally closes the
					// second one.
					cur.close();
					// Only answered rows are counted, and a row counts as wrong whenever bcorrect
					// is not 1.
					cur = ExecuteDataReader("select count(*) ifinishcount,sum(case when bcorrect=1 then 1 else 0 end) icorrectcount,sum(case when bcorrect=1 then 0 else 1 end) iwrongcount from simulationpaperdetail where ipaperid="
							+ String.valueOf(paperId) + " and cmyanswer>''");
					if (cur.moveToNext()) {
						entity.setDonecount(cur.getInt(cur.getColumnIndex("ifinishcount")));
						entity.setCorrectcount(cur.getInt(cur.getColumnIndex("icorrectcount")));
						entity.setWrongcount(cur.getInt(cur.getColumnIndex("iwrongcount")));
					}
				} else {
					entity.setDonecount(0);
					entity.setCorrectcount(0);
					entity.setWrongcount(0);
				}
				return entity;
			} else {
				return null;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * The probe query makes the method do nothing when the paper has no answers. Otherwise it
	 * clears every detail row and resets the header's score, time, exam date and exam count.
	 */
	public void ClearMyAnswerInPaper(int paperId) {
		if (ExecuteScalar("select 0 from simulationpaperdetail where ipaperid="
				+ String.valueOf(paperId) + " and cmyanswer>'' limit 1") != null) {
			ExecuteNonQuery("update simulationpaperdetail set cmyanswer='',bcorrect=0,imyscore=0 where ipaperid="
					+ String.valueOf(paperId));
			ExecuteNonQuery("update simulationpaper set iscore=0,iusetime=0,dexamtime=null,iexam=0 where ipaperid="
					+ String.valueOf(paperId));
		}
	}

	/**
	 * Returns the paper's subject ids in type and paper order. RedoError keeps only answered rows
	 * marked incorrect.
	 */
	public List<Integer> LoadSubjectIdListOfPaperDetail(int paperId,
			SubjectShowTime showTime) {
		List<Integer> lst = new ArrayList<Integer>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select b.isubjectid from coursesubject a,simulationpaperdetail b where b.ipaperid="
					+ String.valueOf(paperId)
					+ " and a.isubjectid=b.isubjectid "
					+ (showTime == SubjectShowTime.RedoError ? " and b.cmyanswer>'' and b.bcorrect=0"
							: "") + " order by a.isubjecttype, b.iindex");
			while (cur.moveToNext()) {
				lst.add(cur.getInt(cur.getColumnIndex("isubjectid")));
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	public List<SimulationPaperDetailEntity> LoadPaperDetail(int paperId,
			SubjectShowTime showTime) {
		List<SimulationPaperDetailEntity> lst = new ArrayList<SimulationPaperDetailEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();

		try {
			// The answer columns are selected only for View. The branch below reads them only in
			// that mode and fills defaults otherwise.
			cur = ExecuteDataReader("select b.id,a.isubjecttype,a.isubjectid,a.csubjecttype,a.canswer,b.iscore"
					+ (showTime == SubjectShowTime.View ? ",b.cmyanswer,b.bcorrect,b.imyscore"
							: "")
					+ " from coursesubject a,simulationpaperdetail b where b.ipaperid="
					+ String.valueOf(paperId)
					+ " and a.isubjectid=b.isubjectid "
					+ (showTime == SubjectShowTime.RedoError ? " and b.cmyanswer>'' and b.bcorrect=0"
							: "") + " order by a.isubjecttype, b.iindex");
			int index = 1;
			SimulationPaperDetailEntity item;
			while (cur.moveToNext()) {
				item = new SimulationPaperDetailEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setSubjectid(cur.getInt(cur
						.getColumnIndex("isubjectid")));
				item.setIndex(index++);
				if (showTime == SubjectShowTime.View) {
				    item.setMyscore(cur.getFloat(cur.getColumnIndex("imyscore")));
					item.setMyanswer(cur.getString(cur
							.getColumnIndex("cmyanswer")));
					item.setCorrect((cur.getInt(cur.getColumnIndex("bcorrect")) == 1));
				} else {
					item.setMyscore(0);
					item.setMyanswer("");
					item.setCorrect(false);
				}
				item.setSubjecttype(cur.getInt(cur
						.getColumnIndex("isubjecttype")));
				item.setSubjecttypename(cur.getString(cur
						.getColumnIndex("csubjecttype")));
				lst.add(item);
			}
			return lst;

		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Updates one detail row, matched by paper and subject. The score is formatted "0.##" and the
	 * text is escaped as usual.
	 */
	public void UpdateSubjectMyAnswerInPaper(int paperId, int subjectId,
			String myAnswer, boolean isCorrect, double myscore) {
		ExecuteNonQuery("update simulationpaperdetail set cmyanswer='"
				+ StringUtil.RepairStringInSQL(myAnswer) + "',bcorrect=" + GetBooleanValueInSql(isCorrect)
				+ ",imyscore=" + TypeConvert.toString(myscore, "0.##")
				+ " where ipaperid=" + String.valueOf(paperId)
				+ " and isubjectid=" + String.valueOf(subjectId));
	}

	/**
	 * Totals the paper, marks it examined and raises the wrong counts of the subjects it got
	 * wrong, all in one transaction.
	 */
	public void SumitPaper(int paperId, int usetime) throws Exception {
		BeginTran();
		try {
			// Only positive detail scores are summed.
			double score = TypeConvert
					.toDouble(ExecuteScalar("select sum(imyscore) iscore from simulationpaperdetail where ipaperid="
							+ String.valueOf(paperId)
							+ " and imyscore>0"));
			// iexam is incremented rather than set, so re-submitting counts as another exam.
			ExecuteNonQuery("update simulationpaper set iscore=" + String.valueOf(score)
					+ ",iusetime=" + String.valueOf(usetime) + ",iexam=iexam+1,dexamtime="
					+ ServerTimeFunctionName() + " where ipaperid="
					+ String.valueOf(paperId));
			// Each answered-but-wrong subject's iwrong becomes abs(iwrong)+1, with NULL treated as
			// 0. A cleared count of -3 therefore becomes 4.
			ExecuteNonQuery("update coursesubject set iwrong=(select abs(ifnull(coursesubject.iwrong,0))+1 from simulationpaperdetail t where t.ipaperid="
					+ String.valueOf(paperId)
					+ " and t.isubjectid=coursesubject.isubjectid)"
					+ "where coursesubject.isubjectid in (select isubjectid from simulationpaperdetail where ipaperid="
					+ String.valueOf(paperId)
					+ " and bcorrect=0 and cmyanswer>'')");
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}
	}

	/**
	 * Detail rows are deleted before the header, and both deletions commit or roll back together.
	 */
	public void DeletePaper(int paperId) throws Exception {
		BeginTran();
		try {
			ExecuteNonQuery("delete from simulationpaperdetail where ipaperid="
					+ String.valueOf(paperId));
			ExecuteNonQuery("delete from simulationpaper where ipaperid="
					+ String.valueOf(paperId));

			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}

	}

	/***
	 * 获取有题目的章节
	 * 
	 * @param courseId
	 * @param showtime
	 * @return
	 */
	public List<CourseChapterEntity> LoadChapterListForSelectSubject(
			int courseId, SubjectShowTime showtime) {
		// Returns top-level chapters that contain subjects matching the mode (errors, collected or
		// noted), each with the total count from itself and its descendants.
		List<CourseChapterEntity> lst = new ArrayList<CourseChapterEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			// Only the type-0 minimum grade is used here, so type-1 chapters appear only at grade
			// 0.
			int mingrade0 = TypeConvert
					.ToInt(ExecuteScalar("select min(igrade) from coursechapter where icourseid="
							+ String.valueOf(courseId)
							+ " and itype=0 and bstopflag=0"));
			String filterSql;
			if (mingrade0 > 0)
				filterSql = " and (c.itype=0 and c.igrade="
						+ String.valueOf(mingrade0) + " or c.igrade=0)";
			else
				filterSql = " and c.igrade=0";
			// The filter text must match the mode, because it is placed directly after "and" in
			// the subquery. The note mode relies on the cs_writenote join added below.
			String filterTest = "";
			if (showtime == SubjectShowTime.TestInError) {
				filterTest = "iwrong>0";
			} else if (showtime == SubjectShowTime.TestInCollect) {
				filterTest = "bcollect=1";
			} else if (showtime == SubjectShowTime.TestInWriteNote) {
				filterTest = "t0.isubjectid=t1.isubjectid";
			}
			// The inner query counts matching subjects per chapter, and the middle query sums them
			// per code and type. The outer query keeps top-level chapters whose code is a prefix
			// of those codes, using the substr comparison, and adds the sums up.
			cur = ExecuteDataReader("select c.ichapterid,sum(t.icount) icount,c.itype,c.cchaptercode,c.cchaptername,c.ballowtest,c.bendgrade from coursechapter c,(select a.cchaptercode,a.itype,sum(b.icount) icount "
					+ " from (select t0.ichapterid,count(*) icount from coursesubject t0"
					+ (showtime == SubjectShowTime.TestInWriteNote ? ",cs_writenote t1"
							: "")
					+ " where t0.icourseid="
					+ String.valueOf(courseId)
					+ " and "
					+ filterTest
					+ " group by ichapterid) b,coursechapter a where a.icourseid="
					+ String.valueOf(courseId)
					+ " and a.bstopflag=0 and a.ichapterid=b.ichapterid group by a.cchaptercode,a.itype) t"
					+ " where c.icourseid="
					+ String.valueOf(courseId)
					+ filterSql
					+ " and c.bstopflag=0 and c.itype=t.itype and c.cchaptercode=substr(t.cchaptercode,1,length(c.cchaptercode)) group by  c.ichapterid,c.itype,c.cchaptercode,c.cchaptername order by c.itype,c.cchaptercode");
			CourseChapterEntity item;
			while (cur.moveToNext()) {
				item = new CourseChapterEntity();
				item.setChapterid(cur.getInt(cur.getColumnIndex("ichapterid")));
				item.setChaptername(cur.getString(cur
						.getColumnIndex("cchaptername")));
				item.setMemo("共" + cur.getString(cur.getColumnIndex("icount"))
						+ "题");
				item.setAllowtest(true);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				item.setCount(cur.getInt(cur.getColumnIndex("icount")));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

	}

	/**
	 * Builds the subject query for the review modes and list screens. showType 0 returns only ids,
	 * 1 returns list columns including the type name and abs(iwrong), and any other value returns
	 * the answer and score columns used by the exam entities.
	 */
	private String BuildSelectSqlForSelectSubject(int courseId, int chapterId,
			SubjectShowTime showtime, int showType, String filtersqlByUser) {
		String filterSql = "";
		if (showtime == SubjectShowTime.TestInError) {
			if (filterSql.length() > 0)
				filterSql += " and ";
			filterSql += "a.iwrong>0";
		} else if (showtime == SubjectShowTime.TestInCollect) {
			if (filterSql.length() > 0)
				filterSql += " and ";
			filterSql += "a.bcollect=1";
		} else if (showtime == SubjectShowTime.TestInWriteNote) {
			if (filterSql.length() > 0)
				filterSql += " and ";
			filterSql += "a.isubjectid in (select isubjectid from cs_writenote)";
		}
		// The caller's filter is ANDed after the mode filter.
		if (!StringUtil.isEmpty(filtersqlByUser)) {
			if (filterSql.length() > 0)
				filterSql += " and ";
			filterSql += filtersqlByUser;
		}
		String filterChapter = "";
		Cursor cur = null;
		// When a chapter is given, its code and type limit results to that chapter and its
		// descendants. An unknown chapter id adds no limit.
		if (chapterId > 0) {
			boolean mustClose = OpenDataBase();
			try {
				cur = ExecuteDataReader("select cchaptercode,itype from coursechapter where ichapterid="
						+ String.valueOf(chapterId));
				String chaptercode;
				int type;
				if (cur.moveToNext()) {
					chaptercode = cur.getString(0);
					type = cur.getInt(1);
					filterChapter = " and cchaptercode like '" + chaptercode
							+ "%' and c.itype=" + String.valueOf(type);
				}
			} finally {
				if (cur != null)
					cur.close();
				if (mustClose)
					CloseDataBase();
			}
		}
		String selectSql;
		if (showType == 0)
			selectSql = "select a.isubjectid from coursesubject a,coursechapter c "
					+ " where a.icourseid="
					+ String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";
		else if (showType == 1) {
			selectSql = "select b.csubjectname,a.isubjectid,a.ctitle,c.cchaptername,a.ichapterid,a.danswerdate,abs(a.iwrong) as iwrong from coursesubject a,coursesubjecttype b,coursechapter c "
					+ " where a.icourseid="
					+ String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.isubjecttype=b.isubjecttype and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";
		} else {
			selectSql = "select a.isubjectid,a.iscore,a.imyscore,a.iindex,a.canswer,a.cmyanswer,a.bcorrect from coursesubject a,coursechapter c "
					+ " where a.icourseid="
					+ String.valueOf(courseId)
					+ " and c.bstopflag=0 and a.ichapterid=c.ichapterid "
					+ filterChapter
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " order by a.isubjecttype, a.iindex, a.isubjectid";
		}
		return selectSql;
	}

	/**
	 * Returns one page of the subject list, or null when pageIndex starts past the last row.
	 */
	public List<BaseItemEntity> LoadSelectSubjectList(int courseId,
			int chapterId, String filterSql, SubjectShowTime showtime,
			int pageIndex,int pageSize) throws Exception {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			String selectSql = BuildSelectSqlForSelectSubject(courseId,
					chapterId, showtime, 1, filterSql);
			if (selectSql.length() == 0)
				return null;
			// The limit fetches every row up to the end of the requested page. Example: pageIndex
			// 2 and pageSize 20 give limit 60.
			cur = ExecuteDataReader(selectSql + " limit "
					+ String.valueOf(pageIndex * pageSize+pageSize));//分页

            // Moving to the row just before the page makes the first moveToNext land on the first
            // row of the page: position 39 in the example, so rows 40 to 59 are read.
            if(pageIndex>0 && !cur.moveToPosition(pageIndex*pageSize-1)){
                return null;//如果超出边界直接返回null
            }

			BaseItemEntity item;

			// Indexes continue across pages. The example page is numbered from 40.
			int index = pageIndex * pageSize;
			while (cur.moveToNext()) {
				item = new BaseItemEntity();
				item.setKey(cur.getString(cur.getColumnIndex("isubjectid")));
				// The title is decrypted as in LoadSubjuectInfo. The memo joins the type name with
				// the answer date.
				item.setName(EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("ctitle"))));
				item.setMemo(cur.getString(cur.getColumnIndex("csubjectname"))
						+ "  答题:"
						+ TypeConvert.toDateString(cur.getString(cur
								.getColumnIndex("danswerdate")), "yyyy-MM-dd"));
				item.setIndex(index++);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Registers a serial code through ExamWebServiceUtil and stores the result in the course row.
	 * It returns the serial id, or -1 when the call result is not a two-element list.
	 */
	public int RegistSerialCode(String serialcode, int courseId, String userId,
			int cusId) throws Exception {
		if (serialcode.length() == 0 || courseId <= 0 || userId.length() == 0) {
			throw new Exception("信息提供不足，无法注册！");
		}

		int courseType;
		// The previous ihadbuy is read first, to decide below whether to reset the change stamps.
		int coursetype_old = TypeConvert
				.ToInt(ExecuteScalar("select ihadbuy from course where icourseid="
						+ String.valueOf(courseId)));
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		List<Integer> lstresult = dalRemote.RegistSerialCode(serialcode,
				courseId, userId, cusId);
		if (lstresult == null || lstresult.size() != 2) {
			return -1;
		}
		int serialId = lstresult.get(0);
		if (serialId <= 0) {
			throw new Exception("错误的注册码！");
		}
		courseType = lstresult.get(1);
		// The stored buy type is the returned course type plus one. CheckSerialCode subtracts that
		// one again before sending it back.
		String buytype = String.valueOf(courseType + 1);
		// cbuyserial holds the serial id and the code, encrypted together. CheckSerialCode
		// decrypts it and splits it on the comma.
		String ecode = EncryptUtil.Encrypt(String.valueOf(serialId) + ","
				+ serialcode);
		// The key is computed from the user id, course id and buy type. GetCourseGrant recomputes
		// it from the same three values to check the registration.
		String ekey = EncryptUtil.Encrypt(userId + String.valueOf(courseId)
				+ buytype);
		// If the course was not bought before, the subject and outline change stamps are set to a
		// fixed early date.
		ExecuteNonQuery("update course set ihadbuy="
				+ buytype
				+ ",cbuyserial='"
				+ ecode
				+ "'"
				+ ",cbuykey='"
				+ ekey
				+ "'"
				+ (coursetype_old <= 0 ? ",dsubjectchange='2000-01-01',doutlinechange='2000-01-01'"
						: "")
				+ " where icourseid=" + String.valueOf(courseId));

		return serialId;
	}

	/***
	 * 取得用户对该课程的权限，-1:无此课程，-2:授权无效
	 * 
	 * @param courseId
	 * @param userId
	 * @return
	 */
	public int GetCourseGrant(int courseId, String userId) throws Exception {
		// Returns -1 for an unknown or stopped course and 0 for a course that is not bought. A
		// bought course returns its buy type when the stored key matches this user, or -2 when it
		// does not.
		int courseType;
		String buykey;
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select ihadbuy,cbuykey from course where icourseid="
					+ String.valueOf(courseId) + " and bstopflag=0");
			if (!cur.moveToNext())
				return -1;
			courseType = cur.getInt(0);
			buykey = cur.getString(1);
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

		// For a course with no positive buy type, a missing key is created with type digit 0 and
		// ihadbuy is set to -2, which LoadCourseList later treats as bought. The method returns 0
		// either way.
		if (courseType <= 0) {
			if (StringUtil.isEmpty(buykey)) {
				String ekey = EncryptUtil.Encrypt(userId
						+ String.valueOf(courseId) + "0");
				ExecuteNonQuery("update course set cbuykey='" + ekey
						+ "',ihadbuy=-2 where icourseid="
						+ String.valueOf(courseId));
				return 0;
			} else if (courseType <= 0) {
				return 0;
			}
		}
		// A positive type with no key gives -2. Otherwise the key is recomputed as in
		// RegistSerialCode, and a mismatch, for example another user id, gives -2.
		if (StringUtil.isEmpty(buykey)) {
			return -2;
		} else {
			String newkey = EncryptUtil.Encrypt(userId
					+ String.valueOf(courseId) + String.valueOf(courseType));
			if (!buykey.equals(newkey))
				courseType = -2;
			return courseType;
		}
	}

	/***
	 * 在注册服务器上检查注册码
	 * 
	 * @param courseId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String CheckSerialCode(int courseId, String userId) throws Exception {
		// Returns an empty string when the course is not bought or the check passes, and an error
		// text otherwise.
		int courseType;
		String buyserial;
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select ihadbuy,cbuyserial from course where icourseid="
					+ String.valueOf(courseId) + " and bstopflag=0");
			if (!cur.moveToNext())
				return "无效的课程ID";
			courseType = cur.getInt(0);
			buyserial = cur.getString(1);
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}

		if (courseType <= 0)
			return "";
		// The stored serial decrypts to "id,code". Fewer than two parts gives the wrong-code
		// message.
		String[] arySerial = EncryptUtil.Decrypt(buyserial).split(",");
		if (arySerial.length >= 2) {
			int serialId = TypeConvert.ToInt(arySerial[0]);
			ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
			// courseType - 1 restores the type that RegistSerialCode received before adding one.
			String error = dalRemote.CheckSerialCode(serialId, courseId,
					courseType - 1, userId);
			// A null result maps to a fixed failure message.
			if (error == null)
				return "验证方法调用失败";
			if (error.length() <= 0)
				error = "";
			return error;
		}
		return "错误的注册码！";
	}

	/**
	 * Clearing cbuykey makes GetCourseGrant return -2 for a bought course. For a course with no
	 * positive buy type, the next GetCourseGrant call creates a new key.
	 */
	public void ClearRegister(int courseId) throws Exception {
		ExecuteNonQuery("update course set cbuykey=null where icourseid="
				+ String.valueOf(courseId));
	}

	/***
	 * 返回创建订单的ID
	 * 
	 * @param serialcode
	 *            充值卡的密码
	 * @param cusId
	 *            客户ID
	 * @param userId
	 *            用户ID
	 * @throws Exception
	 */
	public long CreateRegistOrderBySerialCode(int cusId, String serialcode,
			int courseId, String userId, String ip) throws Exception {
		// Returns -1 when the order call gives a non-positive id. On success the local course rows
		// are updated and the order id is returned.
		if (serialcode.length() == 0 || cusId <= 0 || userId.length() == 0) {
			throw new Exception("信息提供不足，无法注册！");
		}
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		long orderId = dalRemote.CreateRegistOrderBySerialCode(cusId,
				serialcode, userId, ip);
		if (orderId <= 0) {
			return -1;
		}
		// Runs before the next update, while ihadbuy still shows which courses were not bought,
		// and resets only their change stamps.
		ExecuteNonQuery("update course set dsubjectchange='2000-01-01',doutlinechange='2000-01-01' where ihadbuy<=0");
		// This update has no where clause, so every course row gets ihadbuy 1, and cbuyserial and
		// cbuykey are set to the customer id.
		ExecuteNonQuery("update course set ihadbuy=1"
				+ ",cbuyserial='" + String.valueOf(cusId) + "'"
				+ ",cbuykey='" + String.valueOf(cusId) + "'");
		return orderId;
	}

	/***
	 * 返回创建订单的ID
	 * 
	 * @param cusId
	 *            客户端ID
	 * @param serialTypeCode
	 *            要购买的课程类型
	 * @param userId
	 *            用户ID
	 * @throws Exception
	 */
	public long CreateRegistOrderByCash(int cusId, String serialTypeCode,
			int courseId, String userId, String ip) throws Exception {
		// Creates a cash order only. No course row is changed, and any non-positive order id is
		// reported as -1.
		if (serialTypeCode.length() == 0 || cusId <= 0 || userId.length() == 0) {
			throw new Exception("信息提供不足，无法注册！");
		}
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		long orderId = dalRemote.CreateRegistOrderByCash(cusId, serialTypeCode,
				userId, ip);
		if (orderId <= 0) {
			orderId = -1;
		}
		return orderId;
	}

	/**
	 * A non-empty message from the audit call is rethrown as an exception, so normal return means
	 * the audit gave no error.
	 */
	public void AuditRegistOrder(long orderId) throws Exception {
		if (orderId <= 0) {
			throw new Exception("信息提供不足，无法注册！");
		}
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		String error = dalRemote.AuditRegistOrder(orderId);
		if (!StringUtil.isEmpty(error))
			throw new Exception(error);
	}

	/**
	 * Rejects non-positive ids and forwards the rest. The value returned by the delete call is
	 * ignored.
	 */
	public void DeleteRegistOrder(long orderId) throws Exception {
		if (orderId <= 0) {
			throw new Exception("信息提供不足，无法注册！");
		}
		ExamWebServiceUtil dalRemote = new ExamWebServiceUtil();
		dalRemote.DeleteRegistOrder(orderId);
	}

	/**
	 * Returns the purchasable serial types in type-code order, each with its month count and
	 * price.
	 */
	public List<SerialTypeEntity> LoadSerialType() {
		List<SerialTypeEntity> lst = new ArrayList<SerialTypeEntity>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select ctypecode,imonth,dprice from serialcodetype order by ctypecode");
			SerialTypeEntity item;
			while (cur.moveToNext()) {
				item = new SerialTypeEntity();
				item.setTypeCode(cur.getString(cur.getColumnIndex("ctypecode")));
				item.setMonth(cur.getInt(cur.getColumnIndex("imonth")));
				item.setPrice(cur.getDouble(cur.getColumnIndex("dprice")));
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * True when any chapter row exists for the course, which shows its outline data was
	 * downloaded.
	 */
	public boolean CheckCourseHadDownload(int courseId) {
		return !StringUtil
				.isEmpty(ExecuteScalar("select 0 from coursechapter where icourseid="
						+ String.valueOf(courseId) + " limit 1"));
	}

	/**
	 * Subject rows whose cmaker is 'downloading' mark an unfinished download. The optional filter
	 * narrows which subjects are checked.
	 */
	public boolean NeedDownloadSubject(int courseId, String filterOfSubject) {
		return !StringUtil
				.isEmpty(ExecuteScalar("select 0 from coursesubject where icourseid="
						+ String.valueOf(courseId)
						+ " and cmaker='downloading'"
						+ (filterOfSubject.length() > 0 ? " and "
								+ filterOfSubject : "") + " limit 1"));
	}

	/**
	 * Removes all local data of the course in one transaction and resets its change stamps to
	 * null.
	 */
	public void ClearCourse(int courseId) throws Exception {
		BeginTran();
		try {
			ExecuteNonQuery("update course set dchapterchange=null,dsubjectchange=null,doutlinechange=null where icourseid="
					+ String.valueOf(courseId));
			ExecuteNonQuery("delete from coursechapter where icourseid="
					+ String.valueOf(courseId));
			ExecuteNonQuery("delete from coursesubject where icourseid="
					+ String.valueOf(courseId));
			// Details are deleted while their paper headers still exist, because the subquery
			// finds the paper ids through simulationpaper.
			ExecuteNonQuery("delete from simulationpaperdetail where ipaperid in (select ipaperid from simulationpaper where icourseid="
					+ String.valueOf(courseId) + ")");
			ExecuteNonQuery("delete from simulationpaper where icourseid="
					+ String.valueOf(courseId));
			CommitTran();
		} catch (Exception x) {
			RollbackTran();
			throw x;
		}
	}

	/***
	 * 艾宾浩斯遗忘曲线，统计各个时间区间内的错题数，所以这里不需要显示这一时刻的做错的题目
	 * 
	 * @param courseId
	 * @return
	 */
	public List<BaseItemEntity> LoadEbbinghausList(int courseId) {

		// Returns eight entries, one per review window, each counting subjects with a positive
		// wrong count and a danswerdate inside that window. The key and memo carry the count, and
		// the name carries the window number.
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		Date now = new Date();
		Date startDate = DateUtil.string2Date("2000-01-01");
		Date minDate = startDate;
		Date endDate = now;
		String dtFormat = "yyyy-MM-dd HH:mm:ss";
		boolean mustClose = OpenDataBase();
		try {
			BaseItemEntity item;
			int count;
			// The windows are (now-30min, now-5min], (now-12h, now-30min], (now-1d, now-12h],
			// (now-2d, now-1d], (now-4d, now-2d], (now-7d, now-4d], (now-15d, now-7d] and, last,
			// everything from a fixed early date up to now-15d. Answers from the last five minutes
			// fall in none of them.
			for (int i = 0; i < 8; i++) {
				switch (i) {
				case 0:// 第一周期
					startDate = DateUtil.addMinutes(now, -30);
					endDate = DateUtil.addMinutes(now, -5);
					break;
				case 1:// 第二周期
					startDate = DateUtil.addHours(now, -12);
					endDate = DateUtil.addMinutes(now, -30);
					break;
				case 2:// 第三周期
					startDate = DateUtil.addDays(now, -1);
					endDate = DateUtil.addHours(now, -12);
					break;
				case 3:// 第四周期
					startDate = DateUtil.addDays(now, -2);
					endDate = DateUtil.addDays(now, -1);
					break;
				case 4:// 第五周期
					startDate = DateUtil.addDays(now, -4);
					endDate = DateUtil.addDays(now, -2);
					break;
				case 5:// 第六周期
					startDate = DateUtil.addDays(now, -7);
					endDate = DateUtil.addDays(now, -4);
					break;
				case 6:// 第七周期
					startDate = DateUtil.addDays(now, -15);
					endDate = DateUtil.addDays(now, -7);
					break;
				case 7:// 第八周期
					startDate = minDate;
					endDate = DateUtil.addDays(now, -15);
					break;
				}
				// The bounds are formatted "yyyy-MM-dd HH:mm:ss" and compared as text with
				// danswerdate, lower bound exclusive and upper bound inclusive.
				count = TypeConvert
						.ToInt(ExecuteScalar("select count(*) icount from coursesubject where icourseid="
								+ String.valueOf(courseId)
								+ " and iwrong>0"
								+ " and danswerdate>"
								+ "'"
								+ DateUtil.fmtDateToStr(startDate, dtFormat)
								+ "'"
								+ " and danswerdate<="
								+ "'"
								+ DateUtil.fmtDateToStr(endDate, dtFormat)
								+ "'"));
				item = new BaseItemEntity();
				item.setIndex(i);
				item.setKey(String.valueOf(count));
				item.setName(String.valueOf(i));
				item.setMemo("共" + String.valueOf(count) + "题");
				lst.add(item);
			}
			return lst;
		} finally {
			if (mustClose)
				CloseDataBase();
		}
	}

	/***
	 * 生成艾宾浩斯遗忘曲线中各时间区间内错题的Sql筛选条件
	 * 
	 * @param courseId
	 * @param periodIndex
	 * @return
	 */
	public String BuildEbbinghausSubjectListFilterSql(int courseId,
			int periodIndex) {
		// Uses the same windows as LoadEbbinghausList, so a list entry and its subject filter
		// agree. A periodIndex outside 0 to 7 keeps the defaults: from the fixed early date up to
		// now.
		Date now = new Date();
		Date startDate = DateUtil.string2Date("2000-01-01");
		Date minDate = startDate;
		Date endDate = now;
		String dtFormat = "yyyy-MM-dd HH:mm:ss";

		switch (periodIndex) {
		case 0:// 第一周期
			startDate = DateUtil.addMinutes(now, -30);
			endDate = DateUtil.addMinutes(now, -5);
			break;
		case 1:// 第二周期
			startDate = DateUtil.addHours(now, -12);
			endDate = DateUtil.addMinutes(now, -30);
			break;
		case 2:// 第三周期
			startDate = DateUtil.addDays(now, -1);
			endDate = DateUtil.addHours(now, -12);
			break;
		case 3:// 第四周期
			startDate = DateUtil.addDays(now, -2);
			endDate = DateUtil.addDays(now, -1);
			break;
		case 4:// 第五周期
			startDate = DateUtil.addDays(now, -4);
			endDate = DateUtil.addDays(now, -2);
			break;
		case 5:// 第六周期
			startDate = DateUtil.addDays(now, -7);
			endDate = DateUtil.addDays(now, -4);
			break;
		case 6:// 第七周期
			startDate = DateUtil.addDays(now, -15);
			endDate = DateUtil.addDays(now, -7);
			break;
		case 7:// 第八周期
			startDate = minDate;
			endDate = DateUtil.addDays(now, -15);
			break;
		}
		// The filter uses alias a, so the query it is placed in must name coursesubject "a".
		return "a.iwrong>0"
				+ " and a.danswerdate>"
				+ "'"
				+ DateUtil.fmtDateToStr(startDate, dtFormat)
				+ "'"
				+ " and a.danswerdate<="
				+ "'"
				+ DateUtil.fmtDateToStr(endDate, dtFormat)
				+"'";
	}

	/***
	 * 产生艾宾浩斯遗忘曲线上某一段的做错题目列表
	 * 
	 * @param courseId
	 * @param periodIndex
	 *            艾宾浩斯曲线从0开始的位置索引
	 * @return
	 */
	public List<Integer> LoadEbbinghausSubjectList(int courseId,
			int periodIndex) {
		// Returns the ids of wrong subjects answered within one window, ordered by chapter type,
		// subject index and id.
		String filter = BuildEbbinghausSubjectListFilterSql(courseId,
				periodIndex);
		List<Integer> lst = new ArrayList<Integer>();
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			// Joining coursechapter supplies the chapter type used for ordering. Subjects whose
			// chapter row is missing drop out.
			cur = ExecuteDataReader("select a.isubjectid from coursesubject a,coursechapter b where a.icourseid="
					+ String.valueOf(courseId)
					+ " and "
					+ filter
					+ " and a.ichapterid=b.ichapterid order by b.itype,a.iindex,a.isubjectid");
			while (cur.moveToNext()) {
				lst.add(cur.getInt(0));
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Lists one level of the outline tree, in the same way chapters work: children share the
	 * parent's code prefix at the parent's grade plus one, and top-level rows have grade 0. Unlike
	 * the chapter list, filterSql is added on top of the grade clause instead of replacing it.
	 */
	public List<CourseOutlineEntity> LoadCourseOutlineList(int courseId,
			int courseType, int parentOutlineId, String filterSql) {
		List<CourseOutlineEntity> lst = new ArrayList<CourseOutlineEntity>();
		String parentOutlineCode = "";
		int grade = 0;
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			if (parentOutlineId > 0) {
				cur = ExecuteDataReader("select coutlinecode,igrade from courseoutline where ioutlineid="
						+ String.valueOf(parentOutlineId));
				if (cur.moveToNext()) {
					parentOutlineCode = cur.getString(0);
					grade = cur.getInt(1) + 1;
				}
				if (cur != null)
					cur.close();
			}

			cur = ExecuteDataReader("select ioutlineid,coutlinecode,coutlinename,bendgrade,ballowtest from courseoutline where icourseid="
					+ String.valueOf(courseId)
					+ (parentOutlineId > 0 ? " and coutlinecode like '"
							+ parentOutlineCode + "%'" : "")
					+ " and igrade="
					+ String.valueOf(grade)
					+ " and bstopflag=0"
					+ (filterSql.length() > 0 ? " and " + filterSql : "")
					+ " order by coutlinecode");
			while (cur.moveToNext()) {
				CourseOutlineEntity item = new CourseOutlineEntity();
				item.setOutlineid(cur.getInt(cur.getColumnIndex("ioutlineid")));
				item.setOutlinecode(cur.getString(cur
						.getColumnIndex("coutlinecode")));
				item.setOutlinename(cur.getString(cur
						.getColumnIndex("coutlinename")));
				// A positive courseType allows testing on every outline. Otherwise each row's
				// ballowtest decides.
				if (courseType > 0)
					item.setAllowtest(true);
				else
					item.setAllowtest(cur.getInt(cur
							.getColumnIndex("ballowtest")) == 1);
				item.setEndgrade(cur.getInt(cur.getColumnIndex("bendgrade")) == 1);
				lst.add(item);
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

	/**
	 * Returns null for an unknown id. Otherwise it copies the display fields (code, name, type,
	 * url, text and test flag), and ioutlineid is not set on the entity.
	 */
	public CourseOutlineEntity LoadCourseOutlineInfo(int outlineId) {
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		CourseOutlineEntity entity;
		try {
			cur = ExecuteDataReader("select coutlinecode,coutlinename,itype,curl,ctext,ballowtest from courseoutline where ioutlineid="
					+ String.valueOf(outlineId));
			if (cur.moveToNext()) {
				entity = new CourseOutlineEntity();
				entity.setOutlinecode(cur.getString(cur
						.getColumnIndex("coutlinecode")));
				entity.setOutlinename(cur.getString(cur
						.getColumnIndex("coutlinename")));
				entity.setType(cur.getInt(cur.getColumnIndex("itype")));
				entity.setUrl(cur.getString(cur.getColumnIndex("curl")));
				entity.setText(cur.getString(cur.getColumnIndex("ctext")));
				entity.setAllowtest((cur.getInt(cur.getColumnIndex("ballowtest")) == 1));
			} else {
				return null;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
		return entity;
	}

	/**
	 * The last subject id scanned by LoadSearchSubjectList. A caller passes it back as
	 * minSubjectId to continue the search after the current page.
	 */
	public int curSearchSubjectId = 0;

	/**
	 * Searches decrypted titles for a substring and returns at most pageSize matches. Because
	 * titles are encrypted in the table, it has to scan rows in id order and test each title in
	 * Java.
	 */
	public List<BaseItemEntity> LoadSearchSubjectList(int courseId,
			String findChar, int minSubjectId, int pageSize) throws Exception {
		List<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		String title;
		// If no rows follow minSubjectId, the continuation point stays where it was.
		curSearchSubjectId = minSubjectId;
		Cursor cur = null;
		boolean mustClose = OpenDataBase();
		try {
			cur = ExecuteDataReader("select a.isubjectid,a.ctitle,b.cchaptername from coursesubject a,coursechapter b where a.icourseid="
					+ String.valueOf(courseId)
					+ " and isubjectid>"
					+ String.valueOf(minSubjectId)
					+ " and a.ichapterid=b.ichapterid order by a.isubjectid");
			int index = 0;
			BaseItemEntity item;
			// The position advances on every scanned row, matched or not, so the next call skips
			// all rows already checked.
			while (cur.moveToNext()) {
				curSearchSubjectId = cur
						.getInt(cur.getColumnIndex("isubjectid"));
				title = EncryptUtil.Decrypt(cur.getString(cur
						.getColumnIndex("ctitle")));
				// The test is a case-sensitive indexOf. An empty findChar matches every title.
				if (title.indexOf(findChar) != -1) {
					item = new BaseItemEntity();
					item.setKey(String.valueOf(curSearchSubjectId));
					item.setName(title);
					item.setMemo(cur.getString(cur.getColumnIndex("cchaptername")));
					item.setIndex(index++);
					lst.add(item);
					// Stopping at pageSize leaves curSearchSubjectId on the last match. Example: a
					// pageSize of 10 with the tenth match at id 512 makes the next call start
					// after 512.
					if (index >= pageSize)
						break;
				}
			}
			return lst;
		} finally {
			if (cur != null)
				cur.close();
			if (mustClose)
				CloseDataBase();
		}
	}

}
