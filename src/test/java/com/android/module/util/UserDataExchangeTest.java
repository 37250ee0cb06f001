/*
 * Checks that a user's answer history, a submitted paper, notes and error reports survive an
 * upload to the local exam web service and a download into a rebuilt database, and that note and
 * error audit flags arrive only after upload. setUp writes two notes and two error reports as
 * "tester", so every test starts with queued exchange tasks; tearDown restores the static
 * CommonSetting values the tests change. userData and paper flatten state into strings so whole
 * before and after states compare in one assertion.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.COURSE;
import static com.android.module.util.CourseFixture.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.TestSupport;
import com.android.common.util.CommonSetting;
import com.android.db.ReleaseDataBase;
import com.android.entity.PaperSubjectIdListEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.module.util.CourseSubjectUtil.SubjectShowTime;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ExamWebServiceStub;

/** The user's data uploaded to the stand-in and downloaded back. */
@RunWith(RobolectricTestRunner.class)
public class UserDataExchangeTest {

	/**
	 * Kept so tearDown can restore the URL after the audit test points it at a closed port.
	 */
	private static final String URL = CommonSetting.WebServiceUrl;
	private static final int CUS = 7;
	private ExamWebServiceStub stub;
	private CourseUtil u;

	@Before
	public void setUp() throws Exception {
		u = CourseFixture.load();
		stub = TestSupport.startServer();
		CommonSetting.loginUserName = "tester";
		// notes 1 and 2, error reports 1 and 2, each queued for upload
		u.WriteSubjectNote(101, "记住税率");
		u.WriteSubjectNote(102, "易错");
		u.WriteSubjectError(101, 1, "答案错");
		u.WriteSubjectError(102, 2, "解析错");
	}

	@After
	public void tearDown() {
		stub.stop();
		CommonSetting.WebServiceUrl = URL;
		CommonSetting.loginUserName = "";
	}

	/** The answer history, the papers with their details, and the notes. */
	private static String userData() {
		// Only questions with an answer or remember date count, and ifnull keeps an empty field
		// from nulling a row's whole string, which group_concat would then skip; an empty database
		// is expected to give "null|null|null|null".
		return scalar("select group_concat(isubjectid||':'||ifnull(cmyanswer,'')||bcorrect||bremember||bcollect||iwrong||ifnull(danswerdate,'')||ifnull(drememberdate,'')) from coursesubject"
				+ " where danswerdate>'' or drememberdate>''") + "|"
				+ scalar("select group_concat(cpapername||iscore||iexam||iusetime||dcreatedate||dexamtime) from simulationpaper") + "|"
				+ scalar("select group_concat(iindex||':'||isubjectid||cmyanswer||bcorrect||iscore||imyscore) from simulationpaperdetail") + "|"
				+ scalar("select group_concat(isubjectid||cnotetext) from cs_writenote");
	}

	/** A paper as the app shows it: its counts and its details. */
	private static String paper(CourseUtil u, int paperId) {
		SimulationPaperEntity info = u.LoadPaperInfo(paperId);
		// Gives "done,correct,wrong", then "|id answer correct score" per detail, e.g. "2,1,1|..."
		// after two answers, one of them right.
		StringBuilder b = new StringBuilder(info.getDonecount() + "," + info.getCorrectcount() + "," + info.getWrongcount());
		for (SimulationPaperDetailEntity d : u.LoadPaperDetail(paperId, SubjectShowTime.View))
			b.append('|').append(d.getSubjectid()).append(d.getMyanswer()).append(d.isCorrect()).append(d.getMyscore());
		return b.toString();
	}

	private static String status(String table) {
		// Ordered by id, so "1,0" means the first row written is flagged and the second is not.
		return scalar("select group_concat(istatus) from (select istatus from " + table + " order by id)");
	}

	@Test
	public void uploadThenDownloadIntoAFreshDatabase() throws Exception {
		u.ExecuteNonQuery("insert into simulationlog(icourseid,ccuscode,cuserid,cchaptername,iusetime,imyscore,itotalscore,itestcount,dprescore)"
				+ " values (1,'C7','tester','第一节',120,8,10,1,6)");
		// Queues the log row so the upload carries it along with the four tasks from setUp.
		u.CreateNewExchangeTask("simulationlog", "1", u.GetDateNow(), 0);
		u.UpdateSubjectMyAnswerAndDate(101, "B", false, 0);
		u.UpdateSubjectMyAnswerAndDate(104, "A", true, 2);
		u.DoRememberSubject(102);
		u.DoCollectSubject(105);
		List<PaperSubjectIdListEntity> ids = u.LoadSubjectIdListForBuildPaper(COURSE, "");
		// Questions of type 0 score 1, all others 2.
		for (PaperSubjectIdListEntity e : ids)
			e.setScore(e.getSubjecttype() == 0 ? 1 : 2);
		int paper = u.BuildNewPaper(COURSE, 12, 60, "模拟一", ids);
		u.UpdateSubjectMyAnswerInPaper(paper, 101, "A", true, 1);
		u.UpdateSubjectMyAnswerInPaper(paper, 103, "AB", false, 0);
		u.SumitPaper(paper, 300);
		String data = userData();
		String shown = paper(u, paper);
		assertTrue(shown, shown.startsWith("2,1,1|"));

		new ClientDataExchange().UploadUserDataToServer(CUS, COURSE, true, "M1");
		// A successful upload is expected to leave no task queued, the log task included.
		assertEquals("0", scalar("select count(*) from sys_exchangeclienttask"));

		File db = new File(ReleaseDataBase.DATABASE_PATH + "ttexam.db");
		// The delete is asserted so the download cannot start from the old file.
		TestSupport.resetDatabase();
		assertTrue(db.delete());
		u = CourseFixture.load();
		assertEquals("null|null|null|null", userData());
		new ClientDataExchange().DownloadUserDataFromServer(CUS);
		assertEquals(data, userData());
		// The paper id may change on download, so it is read from the single simulationpaper row.
		assertEquals(shown, paper(u, Integer.parseInt(scalar("select ipaperid from simulationpaper"))));
		assertEquals("1,0", status("cs_writenote"));
	}

	@Test
	public void auditStatusIsFetchedOnceUploaded() throws Exception {
		ClientDataExchange dao = new ClientDataExchange();
		dao.DownloadWriteNoteAndErrorAuditStatus();
		assertEquals("0,0|0,0", status("cs_writenote") + "|" + status("cs_writeerror"));

		// Nothing is expected to listen on loopback port 1, so the upload must throw.
		CommonSetting.WebServiceUrl = "http://127.0.0.1:1/";
		try {
			dao.UploadUserDataToServer(CUS, COURSE, true, "M1");
			// fail() throws an AssertionError, which catch (Exception) does not take, so an upload
			// that succeeds still fails the test.
			fail();
		} catch (Exception x) {
			// The failed upload must keep all four tasks from setUp queued for the retry.
			assertEquals("4", scalar("select count(*) from sys_exchangeclienttask"));
		}
		CommonSetting.WebServiceUrl = stub.getUrl();
		dao.UploadUserDataToServer(CUS, COURSE, true, "M1");
		// the stand-in has audited note 1 and error report 2
		dao.DownloadWriteNoteAndErrorAuditStatus();
		assertEquals("1,0|0,1", status("cs_writenote") + "|" + status("cs_writeerror"));
	}
}
