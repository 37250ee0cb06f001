/*
 * Exercises CourseUtil's wrong-question counter, the collect and note lists, the Ebbinghaus review
 * periods, and the limits on notes and error reports, each test against a freshly loaded course
 * fixture. chapters and subjects turn chapter counts and two-per-page question lists into short
 * strings so expected results fit inline; tearDown clears the login name the note test sets.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.android.common.util.CommonSetting;
import com.android.common.util.DateUtil;
import com.android.entity.BaseItemEntity;
import com.android.entity.CourseChapterEntity;
import com.android.entity.WriteErrorEntity;
import com.android.entity.WriteNoteEntity;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongAndNotesTest {

	private CourseUtil u;

	@Before
	public void setUp() {
		u = CourseFixture.load();
	}

	@After
	public void tearDown() {
		CommonSetting.loginUserName = "";
	}

	/**
	 * One "chapterid:count" per chapter with questions in the chosen list, e.g. "[1:2, 4:1]" for
	 * two questions in one chapter and one in another.
	 */
	private String chapters(SubjectShowTime t) {
		List<String> s = new ArrayList<String>();
		for (CourseChapterEntity c : u.LoadChapterListForSelectSubject(COURSE, t))
			s.add(c.getChapterid() + ":" + c.getCount());
		return s.toString();
	}

	private String subjects(int chapterId, SubjectShowTime t, int page) throws Exception {
		// Chapter 0 means the whole course; pages are zero-based with two questions each, and a
		// page past the end is expected to give null.
		List<BaseItemEntity> lst = u.LoadSelectSubjectList(COURSE, chapterId, "", t, page, 2);
		if (lst == null)
			return null;
		List<String> s = new ArrayList<String>();
		for (BaseItemEntity i : lst)
			s.add(i.getKey() + i.getName());
		return s.toString();
	}

	@Test
	public void wrongCollectedAndNotedLists() throws Exception {
		for (int id : new int[] { 101, 103, 107 })
			u.DoAddWrongSubjectCount(id);
		u.DoCollectSubject(105);
		u.DoCollectSubject(106);
		// 106 is collected and then removed, so only 105 stays in the collect list.
		u.DoDeleteCollectSubject(106);
		u.WriteSubjectNote(104, "记住");
		u.DoRememberSubject(102);
		assertEquals("1", scalar("select bremember from coursesubject where isubjectid=102"));

		assertEquals("[1:2, 4:1]", chapters(SubjectShowTime.TestInError));
		assertEquals("[1:1]", chapters(SubjectShowTime.TestInCollect));
		assertEquals("[1:1]", chapters(SubjectShowTime.TestInWriteNote));
		// Three wrong questions in pages of two: 101 and 107 first, 103 alone next, null after
		// that.
		assertEquals("[101增值税的基本税率, 107增值税的起征点]", subjects(0, SubjectShowTime.TestInError, 0));
		assertEquals("[103增值税的纳税人]", subjects(0, SubjectShowTime.TestInError, 1));
		assertNull(subjects(0, SubjectShowTime.TestInError, 2));
		assertEquals("[101增值税的基本税率, 103增值税的纳税人]", subjects(CH01, SubjectShowTime.TestInError, 0));
		assertEquals("[105个人所得税的起征点]", subjects(0, SubjectShowTime.TestInCollect, 0));
		assertEquals("[104消费税属于价内税]", subjects(0, SubjectShowTime.TestInWriteNote, 0));
		assertEquals(Arrays.asList(105), u.LoadSubjectIdList(COURSE, 0, SubjectShowTime.TestInCollect, ""));
	}

	/** Once per question in a row; a removed count stays negative and comes back one higher. */
	@Test
	public void wrongCountRules() {
		u.DoAddWrongSubjectCount(101);
		u.DoAddWrongSubjectCount(101);
		// The second add in a row for the same question is ignored, so the count stays 1.
		assertEquals("1", scalar("select iwrong from coursesubject where isubjectid=101"));
		u.DoAddWrongSubjectCount(102);
		u.DoAddWrongSubjectCount(101);
		// Adding 102 in between breaks the run, so 101 counts again: 2.
		assertEquals("2", scalar("select iwrong from coursesubject where isubjectid=101"));
		u.DoDeleteWrongSubject(102, false);
		// Deleting flips 102's count of 1 to -1.
		assertEquals("-1", scalar("select iwrong from coursesubject where isubjectid=102"));
		u.DoAddWrongSubjectCount(101);
		u.DoDeleteWrongSubject(101, false); // just counted: one more off
		// 101 had reached 3, so this delete gives -(3+1) = -4.
		assertEquals("-4", scalar("select iwrong from coursesubject where isubjectid=101"));
		u.DoAddWrongSubjectCount(101);
		// An add on a removed count restores its size plus one: -4 becomes 5.
		assertEquals("5", scalar("select iwrong from coursesubject where isubjectid=101"));
		u.DoDeleteWrongSubject(101);
		// The one-argument delete sets the count to 0 rather than negating it.
		assertEquals("0", scalar("select iwrong from coursesubject where isubjectid=101"));
	}

	@Test
	public void ebbinghausPeriods() {
		// Each row is question id, iwrong, and answer time in minutes before now (4320 minutes is
		// three days); 105 was never wrong and 102's count is negative, as after a delete.
		String[][] rows = { { "101", "1", "-10" }, { "103", "2", "-4320" }, { "107", "1", "-1" }, { "105", "0", "-10" }, { "102", "-1", "-10" } };
		for (String[] r : rows)
			u.ExecuteNonQuery("update coursesubject set iwrong=" + r[1] + ",danswerdate='"
					+ DateUtil.fmtDateToStr(DateUtil.addMinutes(new Date(), Integer.parseInt(r[2])), "yyyy-MM-dd HH:mm:ss")
					+ "' where isubjectid=" + r[0]);
		List<String> counts = new ArrayList<String>();
		for (BaseItemEntity i : u.LoadEbbinghausList(COURSE))
			counts.add(i.getKey());
		// Eight periods; only 101 (period 0) and 103 (period 4) are counted, so 107, 105 and 102
		// fall in none.
		assertEquals("[1, 0, 0, 0, 1, 0, 0, 0]", counts.toString());
		assertEquals(Arrays.asList(101), u.LoadEbbinghausSubjectList(COURSE, 0));
		assertEquals(Arrays.asList(103), u.LoadEbbinghausSubjectList(COURSE, 4));
	}

	@Test
	public void notesAndErrorReportsQueueOneTaskEach() throws Exception {
		// Tasks queued from here record "u1" as maker, as the last query checks.
		CommonSetting.loginUserName = "u1";
		u.WriteSubjectNote(101, "一");
		// The apostrophe must survive the write and come back intact.
		u.WriteSubjectNote(101, "it's");
		u.WriteSubjectNote(101, "三");
		try {
			u.WriteSubjectNote(101, "四");
			fail();
		} catch (Exception x) {
			assertEquals("一个题目不能添加超过3个的笔记！", x.getMessage());
		}
		List<WriteNoteEntity> notes = u.LoadMySubjectNoteList(101);
		assertEquals(3, notes.size());
		assertEquals("it's", u.GetWriteNoteText(notes.get(1).getId()));
		u.ModifySubjectNote(notes.get(0).getId(), "改");
		u.ModifySubjectNote(notes.get(0).getId(), "再改");
		assertEquals("再改", u.GetWriteNoteText(notes.get(0).getId()));

		u.WriteSubjectError(101, 2, "答案错");
		u.WriteSubjectError(101, 3, "解析错");
		// The second report replaces the first: one row, holding type 3 and the newer text.
		WriteErrorEntity e = u.LoadSubjectError(101);
		assertEquals("3解析错", e.getErrortype() + e.getErrortext());
		assertNull(u.LoadSubjectError(102));
		assertEquals("1", scalar("select count(*) from cs_writeerror"));
		// Three note tasks with action 0, one with action 1 though the note was modified twice,
		// and one error-report task though two reports were written; ordering citemname descending
		// puts the note rows first.
		assertEquals("cs_writenote:0:3:u1,cs_writenote:1:1:u1,cs_writeerror:1:1:u1",
				scalar("select group_concat(k) from (select citemname||':'||iaction||':'||count(*)||':'||min(cmaker) k"
						+ " from sys_exchangeclienttask group by citemname,iaction order by citemname desc,iaction)"));
	}
}
