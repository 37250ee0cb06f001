/*
 * Tests simulation papers built from the fixture course: naming, building with a score per
 * question type, answering, submitting, clearing and deleting. It also covers the per-type
 * question counts proposed before a paper is built. setUp takes the first proposed name and drops
 * its last character, so names can be compared without knowing the year, which BuildNewPaperName
 * takes from the clock. A paper is listed under state 0 until it is submitted and under state 1
 * afterwards.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.entity.BaseItemEntity;
import com.android.entity.PaperSubjectCountEntity;
import com.android.entity.PaperSubjectIdListEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperTest {

	private CourseUtil u;
	private String name;

	@Before
	public void setUp() {
		u = CourseFixture.load();
		String first = u.BuildNewPaperName(COURSE); // the year comes from the host's clock
		// No paper exists yet, so the first name ends in 1 and removing one character leaves the
		// stem.
		name = first.substring(0, first.length() - 1);
	}

	/** A paper of all questions, each scored by its type (1, 2, 2). */
	private int build(String paperName) throws Exception {
		List<PaperSubjectIdListEntity> ids = u.LoadSubjectIdListForBuildPaper(COURSE, "");
		for (PaperSubjectIdListEntity e : ids)
			e.setScore(e.getSubjecttype() == 0 ? 1 : 2);
		return u.BuildNewPaper(COURSE, 12, 60, paperName, ids);
	}

	private String counts(int totalScore, String filter) throws Exception {
		List<String> s = new ArrayList<String>();
		for (PaperSubjectCountEntity c : u.CalcSubjectCountForBeforeBuildPaper(COURSE, totalScore, filter))
			s.add(c.getSubjecttype() + ":" + c.getCount() + "/" + c.getTotalcount());
		return s.toString();
	}

	private String info(int paperId) {
		SimulationPaperEntity p = u.LoadPaperInfo(paperId);
		return p.getExam() + " " + p.getScore() + " " + p.getDonecount() + "/" + p.getCorrectcount() + "/" + p.getWrongcount();
	}

	@Test
	public void buildAnswerAndSubmitPaper() throws Exception {
		assertEquals(3, u.LoadSubjectTypeListOfCourse(COURSE).size());
		assertEquals("多选题", u.LoadSubjectTypeListOfCourse(COURSE).get(1).getName());
		assertEquals(3, u.LoadChapterListForCreatePaper(COURSE).size());
		// The stem is four digits, then the course name, then a fixed suffix.
		assertTrue(name.matches("\\d{4}税法全真模拟试题"));
		int id = build(u.BuildNewPaperName(COURSE));
		assertEquals(name + "1", u.LoadPaperList(COURSE, 0).get(0).getName());
		assertEquals(8, u.LoadPaperDetail(id, SubjectShowTime.Test).size());

		u.UpdateSubjectMyAnswerInPaper(id, 101, "A", true, 1);
		u.UpdateSubjectMyAnswerInPaper(id, 103, "AB", false, 0);
		assertEquals("增值税的纳税人AB", u.LoadSubjuectInfoOfPaper(id, 103).getTitle() + u.LoadSubjuectInfoOfPaper(id, 103).getMyanswer());
		u.SumitPaper(id, 300);
		// After submitting: exam flag 1 and score 1.0 from 101 alone, with 2 answered, 1 right and
		// 1 wrong.
		assertEquals("1 1.0 2/1/1", info(id));
		assertEquals(0, u.LoadPaperList(COURSE, 0).size());
		assertEquals(1, u.LoadPaperList(COURSE, 1).size());
		// The submitted paper's name still counts as taken, so the next proposal ends in 2.
		assertEquals(name + "2", u.BuildNewPaperName(COURSE));
	}

	/** Even shares from the last type, then filled from the first; all when the total is not reached. */
	@Test
	public void subjectCountsReachTheTotalOrFail() throws Exception {
		// For 7 points, types 2 and 1 take one 2-point question each, which makes 4. The remaining
		// 3 come from three 1-point type 0 questions, so type 0 takes 3 of its 4.
		assertEquals("[0:3/4, 1:1/2, 2:1/2]", counts(7, ""));
		// 20 is more than the 12 points all questions give, so every question of every type is
		// taken.
		assertEquals("[0:4/4, 1:2/2, 2:2/2]", counts(20, ""));
		try {
			// Only the two type 1 questions pass the filter. At 2 points each they give 2 or 4,
			// never 3, so the call throws and the message names the total.
			counts(3, "a.isubjecttype=1");
			fail();
		} catch (Exception x) {
			assertEquals("无法构建试卷达到3分!", x.getMessage());
		}
	}

	@Test
	public void submitScoresWrongCountsThenClearAndDelete() throws Exception {
		int id = build("p");
		// After submitting, wrong answers raise iwrong: 104 goes from 0 to 1 and 103, preset to
		// -2, ends at 3. The right answers 101 and 106 stay at 0.
		u.ExecuteNonQuery("update coursesubject set iwrong=-2 where isubjectid=103");
		u.UpdateSubjectMyAnswerInPaper(id, 101, "A", true, 1);
		u.UpdateSubjectMyAnswerInPaper(id, 106, "AB", true, 2);
		u.UpdateSubjectMyAnswerInPaper(id, 103, "B", false, 0);
		u.UpdateSubjectMyAnswerInPaper(id, 104, "B", false, 0);
		// Recording answers alone leaves the paper's summary empty; only SumitPaper fills it in.
		assertEquals("0 0.0 0/0/0", info(id));
		u.SumitPaper(id, 300);
		// Score 3.0 is 101's 1 plus 106's 2: four answered, two right and two wrong.
		assertEquals("1 3.0 4/2/2", info(id));
		assertEquals(300, u.LoadPaperInfo(id).getUsetime());
		assertEquals("0,0,3,1,0", scalar("select group_concat(iwrong) from (select iwrong from coursesubject where isubjectid in (101,102,103,104,106) order by isubjectid)"));

		u.ClearMyAnswerInPaper(id);
		assertEquals("0 0.0 0/0/0", info(id));
		// Clearing resets every detail row's answer, score and correctness flag, and the paper's
		// used time.
		assertEquals("0", scalar("select count(*) from simulationpaperdetail where cmyanswer>'' or imyscore>0 or bcorrect=1"));
		assertEquals("0", scalar("select iusetime from simulationpaper"));
		u.DeletePaper(id);
		assertNull(u.LoadPaperInfo(id));
		assertEquals("0", scalar("select count(*) from simulationpaperdetail"));
	}

	@Test
	public void paperNameSkipsNamesTaken() throws Exception {
		build(name + "1");
		build(name + "3");
		// With names ending 1 and 3 taken, the proposal ends in 4, not in the free 2.
		assertEquals(name + "4", u.BuildNewPaperName(COURSE));
	}
}
