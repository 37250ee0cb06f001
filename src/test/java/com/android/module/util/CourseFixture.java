/*
 * Builds one small course into a fresh copy of the bundled database. It holds two chapters with
 * three sections between them, three outline rows, two districts, a default score for each
 * question type, and eight questions. Titles and descriptions are stored through
 * EncryptUtil.Encrypt, which is why the tests read them back decrypted. The id constants let tests
 * name chapters without repeating numbers, and scalar runs a one-value query through a new
 * CourseUtil.
 */
package com.android.module.util;

import com.android.TestSupport;
import com.android.common.util.EncryptUtil;

/** A small course in a fresh copy of the bundled database, shared by the CourseUtil tests. */
class CourseFixture {

	/**
	 * Chapter ids as inserted in load: 01 is 1, its sections 0101 and 0102 are 2 and 3, and 02 is
	 * 4, with section 0201 as 5.
	 */
	static final int COURSE = 1, CH01 = 1, CH0101 = 2, CH0102 = 3, CH02 = 4, CH0201 = 5;

	/** isubjectid, ichapterid, isubjecttype, iindex, iscore (108 has none: the type's default applies). */
	static final int[][] SUBJECTS = { { 101, CH0101, 0, 1, 1 }, { 102, CH0101, 0, 2, 1 },
			{ 103, CH0101, 1, 3, 2 }, { 104, CH0101, 2, 4, 2 }, { 105, CH0102, 0, 1, 1 },
			{ 106, CH0102, 1, 2, 2 }, { 107, CH0201, 0, 1, 1 }, { 108, CH0201, 2, 2, 0 } };
	static final String[] TITLES = { "增值税的基本税率", "企业所得税的税率", "增值税的纳税人", "消费税属于价内税",
			"个人所得税的起征点", "关税的计税依据", "增值税的起征点", "印花税按件贴花" };

	/** Chapter 0102 counts 3 questions on the server, of which 2 are here (a trial download). */
	static CourseUtil load() {
		TestSupport.freshDatabase();
		CourseUtil u = new CourseUtil();
		u.ExecuteNonQuery("insert into course(icourseid,iclassid,isubclassid,ccoursename,dchapterchange) values (1,1,1,'税法','2024-01-01')");
		// Chapter 0102 has icount 3, but only subjects 105 and 106 are inserted into it; the
		// chapter tests rely on this gap between counted and held questions.
		u.ExecuteNonQuery("insert into coursechapter(ichapterid,icourseid,cchaptercode,itype,cchaptername,bendgrade,igrade,icount,ballowtest) values "
				+ "(1,1,'01',0,'第一章',0,1,7,1),(2,1,'0101',0,'第一节',1,2,4,1),(3,1,'0102',0,'第二节',1,2,3,0),"
				+ "(4,1,'02',0,'第二章',0,1,2,0),(5,1,'0201',0,'第三节',1,2,2,0)");
		u.ExecuteNonQuery("insert into courseoutline(ioutlineid,icourseid,coutlinecode,itype,coutlinename,bendgrade,igrade,curl,ctext,ballowtest) values "
				+ "(1,1,'01',0,'大纲一',0,0,null,null,1),(2,1,'0101',0,'要点',1,1,'http://x/1','正文',0),(3,1,'02',0,'大纲二',1,0,null,null,0)");
		// Default scores by question type, isubjectscore0 to 5; subject 108, with iscore 0, takes
		// isubjectscore2, which is 2.
		u.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values ('isubjectscore0','1'),('isubjectscore1','2'),"
				+ "('isubjectscore2','2'),('isubjectscore3','2'),('isubjectscore4','5'),('isubjectscore5','10')");
		u.ExecuteNonQuery("insert into district(cdccode,cdcname,bendgrade,igrade) values ('31','上海',1,1),('11','北京',1,1)");
		for (int i = 0; i < SUBJECTS.length; i++) {
			int[] s = SUBJECTS[i];
			// Each row is spliced into the SQL text. Every answer is A, and the description is 解析
			// followed by the subject id; both title and description are encrypted first.
			u.ExecuteNonQuery("insert into coursesubject(isubjectid,icourseid,ichapterid,isubjecttype,iindex,iscore,ctitle,canswer,cdescription) values ("
					+ s[0] + ",1," + s[1] + "," + s[2] + "," + s[3] + "," + s[4] + ",'" + EncryptUtil.Encrypt(TITLES[i])
					+ "','A','" + EncryptUtil.Encrypt("解析" + s[0]) + "')");
		}
		return u;
	}

	static String scalar(String sql) {
		return new CourseUtil().ExecuteScalar(sql);
	}
}
