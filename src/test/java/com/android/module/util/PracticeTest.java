/*
 * Tests practice use of the fixture course: listing and reading questions, recording answers and
 * reading back their counts, clearing answers for a chapter or the whole course, and saving the
 * test position. It also covers stepping between questions in a chapter and a title search paged
 * by the last id returned.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.*;
import static org.junit.Assert.assertEquals;

import com.android.entity.BaseItemEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	private CourseUtil u;

	@Before
	public void setUp() {
		u = CourseFixture.load();
	}

	private String result(int chapterId) {
		java.util.HashMap<String, String> r = u.LoadSubjectSumitResultForTest(chapterId);
		// The result map holds the counts as strings under itotalcount, ifinishcount and
		// icorrectcount.
		return r.get("itotalcount") + "/" + r.get("ifinishcount") + "/" + r.get("icorrectcount");
	}

	@Test
	public void answeringMovesCountsAndStateIsKept() throws Exception {
		assertEquals(Arrays.asList(101, 102, 103, 104), u.LoadSubjectIdList(COURSE, CH0101, SubjectShowTime.Test, ""));
		CourseSubjectEntity s = u.LoadSubjuectInfo(103);
		assertEquals("增值税的纳税人|解析103|2.0", s.getTitle() + "|" + s.getDescription() + "|" + s.getScore());
		assertEquals(2.0, u.LoadSubjuectInfo(108).getScore(), 0); // no score of its own: isubjectscore2

		u.UpdateSubjectMyAnswerAndDate(101, "A", true, 1);
		u.UpdateSubjectMyAnswerAndDate(103, "B", false);
		u.UpdateSubjectMyAnswerAndDate(107, "A", true);
		// Chapter 0101 has four questions, of which 101 and 103 are answered and only 101 is
		// right; 107 is in chapter 0201 and does not count here.
		assertEquals("4/2/1", result(CH0101));
		// Course-wide counts are 3 answered and 2 right, from 101 and 107.
		assertEquals(Arrays.asList(3, 2), u.GetCourseFinishCount(COURSE));
		assertEquals("A", u.LoadSubjuectInfo(101).getMyanswer());
		// The score 1 passed with 101's answer comes back as the first exam entity's myscore.
		assertEquals(1.0, u.LoadSubjectExamEntityList(COURSE, CH0101, SubjectShowTime.Test, "").get(0).getMyscore(), 0);

		// Clearing chapter 0101 leaves only 107 answered, giving [1, 1]; clearing the course then
		// removes that one too.
		u.ClearSubjectMyAnswer(COURSE, CH0101);
		assertEquals("4/0/0", result(CH0101));
		assertEquals(Arrays.asList(1, 1), u.GetCourseFinishCount(COURSE));
		u.ClearSubjectMyAnswerAndDate(COURSE);
		assertEquals(Arrays.asList(0, 0), u.GetCourseFinishCount(COURSE));

		// Saves both the chapter and the last subject; UpdateCourseTestSubjectId then changes only
		// the subject.
		u.UpdateCourseTestState(COURSE, CH0101, 1, 103);
		assertEquals(103, u.GetCourseLastTestSubjectId(COURSE));
		assertEquals(CH0101, u.GetCourseTestSelectChapter(COURSE));
		u.UpdateCourseTestSubjectId(COURSE, 104);
		assertEquals(104, u.GetCourseLastTestSubjectId(COURSE));
	}

	/** Order in a chapter: type, index, id. 0 at either end. */
	@Test
	public void nextSubjectWalksForwardAndBack() {
		// A current id of 0 with step 1 starts at the first question. 101 and 102 (type 0) come
		// before 103 (type 1) and 104 (type 2), and stepping past either end gives 0.
		assertEquals(101, u.GetNextSubjectId(CH0101, 0, 1));
		assertEquals(102, u.GetNextSubjectId(CH0101, 101, 1));
		assertEquals(103, u.GetNextSubjectId(CH0101, 102, 1));
		assertEquals(104, u.GetNextSubjectId(CH0101, 103, 1));
		assertEquals(0, u.GetNextSubjectId(CH0101, 104, 1));
		assertEquals(103, u.GetNextSubjectId(CH0101, 104, -1));
		assertEquals(102, u.GetNextSubjectId(CH0101, 103, -1));
		assertEquals(101, u.GetNextSubjectId(CH0101, 102, -1));
		assertEquals(0, u.GetNextSubjectId(CH0101, 101, -1));
	}

	/** Matches on the decrypted title; each page goes on after the last question read. */
	@Test
	public void searchFindsByTitlePageByPage() throws Exception {
		// Three titles contain 增值税: those of 101, 103 and 107. A page size of 2 returns the first
		// two, with the chapter name as memo.
		List<BaseItemEntity> page = u.LoadSearchSubjectList(COURSE, "增值税", 0, 2);
		assertEquals("101 增值税的基本税率 第一节", page.get(0).getKey() + " " + page.get(0).getName() + " " + page.get(0).getMemo());
		assertEquals("103", page.get(1).getKey());
		assertEquals(2, page.size());
		// curSearchSubjectId holds the last id returned, 103, so the next page goes on with 107
		// alone, and the one after is empty.
		page = u.LoadSearchSubjectList(COURSE, "增值税", u.curSearchSubjectId, 2);
		assertEquals(1, page.size());
		assertEquals("增值税的起征点", page.get(0).getName());
		assertEquals(0, u.LoadSearchSubjectList(COURSE, "增值税", u.curSearchSubjectId, 2).size());
	}
}
