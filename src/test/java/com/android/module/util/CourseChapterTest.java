/*
 * Tests CourseUtil's chapter, outline, district and download-state queries on the small course
 * that CourseFixture loads before each test. The chapters helper turns each chapter list into one
 * string, so a single assertion covers the code, memo text and allowtest flag of every row in
 * order. CommonSetting.CourseType is static and one test changes it, so tearDown puts it back to 0
 * for the tests after it.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.common.util.CommonSetting;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseOutlineEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseChapterTest {

	private CourseUtil u;

	@Before
	public void setUp() {
		u = CourseFixture.load();
	}

	@After
	public void tearDown() {
		CommonSetting.CourseType = 0;
	}

	/** code:memo:allowtest of each chapter, the memo's markup dropped. */
	private String chapters(int courseType, int parent, boolean answerCount) {
		List<String> s = new ArrayList<String>();
		// The regex strips every tag from the memo, so only its text is compared.
		for (CourseChapterEntity c : u.LoadCourseChapterList(COURSE, courseType, parent, true, answerCount, ""))
			s.add(c.getChaptercode() + ":" + c.getMemo().replaceAll("<[^>]+>", "") + ":" + c.isAllowtest());
		return s.toString();
	}

	@Test
	public void chaptersOutlinesAndDistricts() {
		// With course type 0 each chapter keeps its own ballowtest (01 true, 02 false); passing
		// course type 1 opens chapter 02 as well.
		assertEquals("[01:共7题:true, 02:共2题:false]", chapters(0, 0, false));
		// Under parent CH01 the two sections are listed, their totals taken from the fixture's
		// icount values, 4 and 3.
		assertEquals("[0101:共4题:true, 0102:共3题:false]", chapters(0, CH01, false));
		assertEquals("[01:共7题:true, 02:共2题:true]", chapters(1, 0, false));
		assertEquals("第一节", u.getChapterName(CH0101));
		assertTrue(u.CheckChapterIsEndGrade(CH0101));
		assertFalse(u.CheckChapterIsEndGrade(CH01));

		List<CourseOutlineEntity> top = u.LoadCourseOutlineList(COURSE, 0, 0, "");
		assertEquals(2, top.size());
		assertEquals("01", top.get(0).getOutlinecode());
		assertTrue(top.get(0).isAllowtest());
		assertFalse(top.get(1).isAllowtest());
		List<CourseOutlineEntity> sub = u.LoadCourseOutlineList(COURSE, 1, 1, "");
		assertEquals(1, sub.size());
		assertTrue(sub.get(0).isEndgrade() && sub.get(0).isAllowtest());
		// The outline id from the list reads back the full row with its url and text; an unknown
		// id such as 99 gives null.
		CourseOutlineEntity info = u.LoadCourseOutlineInfo(sub.get(0).getOutlineid());
		assertEquals("要点|http://x/1|正文", info.getOutlinename() + "|" + info.getUrl() + "|" + info.getText());
		assertNull(u.LoadCourseOutlineInfo(99));

		// Districts do not come back in insertion order: code 11 comes before code 31.
		assertEquals(Arrays.asList("北京", "上海"), u.LoadDistrict());
	}

	/** With a grant the totals are the questions held; without, the chapter's own icount. */
	@Test
	public void answerCountsFollowCourseType() {
		// 101 answered right and 102 wrong give 已做2题 and 正确率50% (1 of 2) in chapter 01 and its
		// section 0101.
		u.UpdateSubjectMyAnswerAndDate(101, "A", true);
		u.UpdateSubjectMyAnswerAndDate(102, "B", false);
		CommonSetting.CourseType = 1;
		// With CourseType 1 the totals count the question rows held: 01 has 6 (four in 0101, two
		// in 0102) and 0102 has 2, instead of the icount values 7 and 3.
		assertEquals("[01:已做2题,共6题,正确率50%:true, 02:已做0题,共2题,正确率0%:false]", chapters(0, 0, true));
		assertEquals("[0101:已做2题,共4题,正确率50%:true, 0102:已做0题,共2题,正确率0%:false]", chapters(0, CH01, true));
		CommonSetting.CourseType = 0;
		// Back at CourseType 0 the totals are the chapters' own icount, 7 and 3, although only 6
		// and 2 questions are held.
		assertEquals("[01:已做2题,共7题,正确率50%:true, 02:已做0题,共2题,正确率0%:false]", chapters(0, 0, true));
		assertEquals("[0101:已做2题,共4题,正确率50%:true, 0102:已做0题,共3题,正确率0%:false]", chapters(0, CH01, true));
	}

	@Test
	public void downloadStateAndClearCourse() throws Exception {
		assertTrue(u.CheckCourseHadDownload(COURSE));
		// No question is marked downloading, so nothing is needed. Marking 104 makes both the
		// course and chapter 0101 need a download, but chapter 0201 does not.
		assertFalse(u.NeedDownloadSubject(COURSE, ""));
		u.ExecuteNonQuery("update coursesubject set cmaker='downloading' where isubjectid=104");
		assertTrue(u.NeedDownloadSubject(COURSE, ""));
		assertTrue(u.NeedDownloadSubject(COURSE, "ichapterid=" + CH0101));
		assertFalse(u.NeedDownloadSubject(COURSE, "ichapterid=" + CH0201));

		// Paper 8 belongs to course 2, so ClearCourse(1) must keep its detail row: the last count
		// in the result is 1.
		u.ExecuteNonQuery("insert into simulationpaper(ipaperid,icourseid,cpapername) values (7,1,'p'),(8,2,'other')");
		u.ExecuteNonQuery("insert into simulationpaperdetail(ipaperid,isubjectid) values (7,101),(8,101)");
		u.ClearCourse(COURSE);
		assertFalse(u.CheckCourseHadDownload(COURSE));
		assertEquals("0|0|0|1", scalar("select (select count(*) from coursesubject)||'|'||(select count(*) from simulationpaper where icourseid=1)"
				+ "||'|'||(select count(*) from simulationpaperdetail where ipaperid=7)||'|'||(select count(*) from simulationpaperdetail)"));
		// ClearCourse also resets the course's dchapterchange to null.
		assertNull(scalar("select dchapterchange from course where icourseid=1"));
	}
}
