/*
 * Tests SubjectDownloader taking a course's chapters (object 0), outlines (1), questions (2) and
 * question content (11) from the stub service into a fresh database. It also covers the pause,
 * resume and Stop controls and ClientDataExchange's update checks. The downloader reports through
 * a Handler on the main looper: a what-0 message with the item count and name, one what-1 per
 * item, 2 when nothing changed and 9 on failure. The handler records each message in msgs and
 * keeps the highest done count. The download helper waits until the messages show the run has
 * ended, so the database is read only after the work is done.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.TestSupport;
import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.ttexam.StartApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ExamWebServiceStub;

/** A course's download from the stand-in, and the update checks around it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDownloaderTest {

	private static final String URL = CommonSetting.WebServiceUrl;
	private ExamWebServiceStub stub;
	private SubjectDownloader downloader;
	/** What the handler got: "0 total item", "1" for each item done, "2" nothing to do, "9" an error. */
	private final List<String> msgs = new ArrayList<String>();
	private int done;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		stub = TestSupport.startServer();
		new ClientDataExchange().DownloadBaseItem();
		downloader = new SubjectDownloader(TestSupport.context(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				Bundle d = m.getData();
				// A message with no done value reads as 0, so keeping the maximum holds the
				// highest count seen.
				done = Math.max(done, d.getInt("done"));
				// Only a what-0 message carries totalcount and itemname; the other messages are
				// recorded by their code alone.
				msgs.add(m.what + (m.what == 0 ? " " + d.getInt("totalcount") + " " + d.getString("itemname") : ""));
			}
		});
	}

	@After
	public void tearDown() {
		stub.stop();
		CommonSetting.WebServiceUrl = URL;
		CommonSetting.DownloadSubjectType = 0;
	}

	/** Downloads one object of the course as a trial (course type 0); gives the messages and the highest count done once it has ended. */
	private String download(int courseId, int object, boolean rebuild) throws Exception {
		msgs.clear();
		done = 0;
		downloader.download(courseId, 0, "", rebuild, object, "");
		// The wait ends when the first message is not a start, when a 9 arrived, or when the
		// messages after the start equal its total. For "0 5 下载章节" that means five more.
		StartApp.waitFor(() -> !msgs.isEmpty() && (!msgs.get(0).startsWith("0") || msgs.contains("9")
				|| msgs.size() - 1 == Integer.parseInt(msgs.get(0).split(" ")[1])));
		return msgs + " " + done;
	}

	private static String title(int subjectId) {
		return EncryptUtil.Decrypt(scalar("select ctitle from coursesubject where isubjectid=" + subjectId));
	}

	@Test
	public void pausedThreadsWaitUntilResumed() throws Exception {
		downloader.download(1, 0, "", false, 0, "");
		downloader.pause();
		StartApp.waitFor(() -> !msgs.isEmpty());
		// The pause leaves time for any paused thread to move on, so a single start message shows
		// no item was done while paused.
		Thread.sleep(500);
		StartApp.waitFor(() -> true);
		assertEquals("[0 5 下载章节]", msgs.toString());
		// Nothing is written while paused: there are no chapter rows yet.
		assertEquals("0", scalar("select count(*) from coursechapter"));
		downloader.resume();
		// After resume all five chapters arrive.
		StartApp.waitFor(() -> done == 5);
		assertEquals("5", scalar("select count(*) from coursechapter"));
	}

	@Test
	public void stoppingEndsPausedThreadsAndClosesTheDatabase() throws Exception {
		// Server chapters 10 to 14 are moved into course 1 with codes 910 to 914, so the course
		// has ten chapters and items are still left when Stop is called.
		for (int i = 10; i < 15; i++) {
			stub.updateRow("coursechapter", "" + i, "courseid", "1");
			stub.updateRow("coursechapter", "" + i, "chaptercode", "9" + i);
		}
		downloader.download(1, 0, "", false, 0, "");
		downloader.pause();
		StartApp.waitFor(() -> !msgs.isEmpty());
		Thread.sleep(500);
		downloader.Stop();
		SqliteHelper helper = new SqliteHelper();
		// each thread ends at most the item it waited at; the last one closes the database
		StartApp.waitFor(() -> {
			boolean opened = helper.OpenDataBase();
			if (opened)
				helper.CloseDataBase();
			return opened;
		});
		// At most five of the ten items were completed.
		assertTrue(done <= 5);
		// A stopped download does not record the chapter change date.
		assertNull(scalar("select dchapterchange from course where icourseid=1"));
	}

	@Test
	public void aChapterOrOutlineRenumberedOnTheServerReplacesItsLocalRow() throws Exception {
		download(1, 0, false);
		download(1, 1, false);
		// Chapter row 5 and outline row 4 get the new id 9 on the server, keeping their other
		// fields.
		stub.updateRow("coursechapter", "5", "chapterid", "9");
		stub.updateRow("courseoutline", "4", "outlineid", "9");
		// Only the renumbered chapter counts as changed, so a single item is downloaded.
		assertEquals("[0 1 下载章节, 1] 1", download(1, 0, false));
		download(1, 1, false);
		// Old id 5 is gone and id 9 holds that chapter's name; outline 4 is likewise replaced by
		// 9.
		assertEquals("1,2,3,4,9 第一节 货币资金", scalar("select group_concat(ichapterid)||' '||(select cchaptername from coursechapter"
				+ " where ichapterid=9) from (select ichapterid from coursechapter order by 1)"));
		assertEquals("1,2,3,9 资产的确认", scalar("select group_concat(ioutlineid)||' '||(select coutlinename from courseoutline"
				+ " where ioutlineid=9) from (select ioutlineid from courseoutline order by 1)"));
	}

	@Test
	public void downloadsChaptersOutlinesAndQuestions() throws Exception {
		// The course has 5 chapters and 4 outlines, each reported with one message per item.
		assertEquals("[0 5 下载章节, 1, 1, 1, 1, 1] 5", download(1, 0, false));
		assertEquals("[0 4 下载考点, 1, 1, 1, 1] 4", download(1, 1, false));
		// a trial gets the questions of the chapters open to test only
		assertEquals("[0 4 下载题库, 1, 1, 1, 1] 4", download(1, 2, false));
		// Only questions 1 to 4 arrive.
		assertEquals("1,2,3,4", scalar("select group_concat(isubjectid) from (select isubjectid from coursesubject order by 1)"));
		// Each object's change date is stored on the course row once that object's download ends.
		assertEquals("2024-03-02 10:00:00|2024-03-11 10:00:00|2024-03-05 10:00:00",
				scalar("select dchapterchange||'|'||doutlinechange||'|'||dsubjectchange from course where icourseid=1"));
		assertEquals("会计的基本职能是（）。", title(1));
		assertEquals("六大会计要素不包括预算。", EncryptUtil.Decrypt(scalar("select cdescription from coursesubject where isubjectid=2")));
		// The image named in question 4's title is saved under image/1 in the database folder, and
		// the title's img tag points at that local file.
		String image = ReleaseDataBase.DATABASE_PATH + "image/1/4_0.png";
		assertEquals("根据下图，该账户的余额方向是（）。<img border='0' alt='' src='file://" + image + "'/>", title(4));
		assertTrue(new File(image).length() > 0);

		// Run again with nothing changed on the server, the chapter download sends a single 2 and
		// counts no items.
		assertEquals("[2] 0", download(1, 0, false));
	}

	@Test
	public void subjectListFirstThenItsContent() throws Exception {
		// With DownloadSubjectType 1 the question download is split: object 2 fetches the list,
		// and object 11 then fetches the content.
		CommonSetting.DownloadSubjectType = 1;
		assertEquals("[0 4 下载题目列表, 1, 1, 1, 1] 4", download(1, 2, false));
		assertTrue(new CourseUtil().NeedDownloadSubject(1, ""));
		// Until the content arrives, the title is the placeholder 题库未下载！, while the score 2.0 is
		// already stored.
		assertEquals("题库未下载！ 2.0", title(2) + " " + Double.parseDouble(scalar("select iscore from coursesubject where isubjectid=2")));
		assertEquals("[0 4 下载题目内容, 1, 1, 1, 1] 4", download(1, 11, false));
		// Once the content has arrived, no question in the course needs downloading.
		assertFalse(new CourseUtil().NeedDownloadSubject(1, ""));
		assertEquals("下列属于会计要素的有（）。 ABC", title(2) + " " + scalar("select canswer from coursesubject where isubjectid=2"));
	}

	@Test
	public void rebuildDropsWhatTheServerNoLongerListsAndAnUnreachableServerGives9() throws Exception {
		download(1, 0, false);
		// The chapter is deleted on the server; a rebuilding download lists 4 items and removes
		// local row 5.
		stub.deleteRow("coursechapter", "5");
		assertEquals("[0 4 下载章节, 1, 1, 1, 1] 4", download(1, 0, true));
		assertEquals("1,2,3,4", scalar("select group_concat(ichapterid) from (select ichapterid from coursechapter order by 1)"));

		// Nothing answers on loopback port 1, so the download fails with a single 9 and no items.
		CommonSetting.WebServiceUrl = "http://127.0.0.1:1/";
		assertEquals("[9] 0", download(1, 1, false));
	}

	@Test
	public void updateChecksBeforeAndAfterAChangeOnTheServer() throws Exception {
		ClientDataExchange dao = new ClientDataExchange();
		// Course 2 is marked as having district data, course 1 is not.
		assertTrue(dao.CheckHadDistrictInCourse(2));
		assertFalse(dao.CheckHadDistrictInCourse(1));
		// Before any download, course 2 shows a pending update and no download log; after all
		// three objects, the log exists and no update is pending.
		assertTrue(dao.CheckCourseHadNewUpdate(2, 0));
		assertFalse(dao.CheckHadDownloadLog(2, 0));
		for (int object = 0; object < 3; object++)
			download(2, object, false);
		assertTrue(dao.CheckHadDownloadLog(2, 0));
		assertFalse(dao.CheckCourseHadNewUpdate(2, 0));
		// An empty string means no unfinished download was found.
		assertEquals("", dao.CheckCourseHadExceptionDownload(2, 0));

		// Changing one answer on the server makes an update pending, and the next question
		// download fetches just that one item.
		stub.updateRow("coursesubject", "12", "answer", "C");
		assertTrue(dao.CheckCourseHadNewUpdate(2, 0));
		assertEquals("[0 1 下载题库, 1] 1", download(2, 2, false));
		assertEquals("C", scalar("select canswer from coursesubject where isubjectid=12"));
		assertFalse(dao.CheckCourseHadNewUpdate(2, 0));

		// chapters newer than the course's chapter date: a download that did not finish
		dao.ExecuteNonQuery("update course set dchapterchange='2024-01-01' where icourseid=2");
		// Once the course's chapter date is older than its chapters, the check returns that stale
		// date itself.
		assertEquals("2024-01-01", dao.CheckCourseHadExceptionDownload(2, 0));
	}
}
