package com.android.module.util;

import static com.android.module.util.CourseFixture.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.TestSupport;
import com.android.common.util.CommonSetting;
import com.android.ttexam.R;

import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ExamWebServiceStub;

/** The base data synced from the stand-in, first in full, then only what changed. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataSyncTest {

	private static final String URL = CommonSetting.WebServiceUrl;
	private ExamWebServiceStub stub;

	@After
	public void tearDown() {
		stub.stop();
		CommonSetting.WebServiceUrl = URL;
		CommonSetting.IsOnline = false;
		CommonSetting.DeviceId = "";
	}

	/** Rows of courseclass (and its images), coursesubclass, course, district, sys_cussetting, serialcodetype, sys_message. */
	private static String counts() {
		StringBuilder sql = new StringBuilder("select ''");
		for (String t : new String[] { "courseclass", "sys_tableimage where ctblname='courseclass'", "coursesubclass", "course", "district",
				"sys_cussetting", "serialcodetype", "sys_message" })
			sql.append("||' '||(select count(*) from ").append(t).append(")");
		return scalar(sql.toString()).trim();
	}

	@Test
	public void initSystemDataSyncsTheBaseTables() throws Exception {
		stub = TestSupport.startServer();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		LogoUtil.initSystemData(TestSupport.resetDatabase(), R.raw.ttexam);
		assertTrue(CommonSetting.IsOnline);
		// joins the sync's thread: polling the database meanwhile can close the connection under it
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(60000);
		assertEquals("2 1 3 3 2 6 2 1", counts());
		assertEquals("经济法基础 -1 1 2025-05-18", scalar("select ccoursename||' '||ihadbuy||' '||bdistrict||' '||cexamdate from course where icourseid=2"));
		assertEquals("欢迎使用考试题库", scalar("select cmsgtitle from sys_message"));
	}

	@Test
	public void laterSyncsTakeOnlyWhatChanged() throws Exception {
		TestSupport.freshDatabase();
		stub = TestSupport.startServer();
		ClientDataExchange dao = new ClientDataExchange();
		assertEquals(7, dao.DownloadBaseItem().size());
		assertNull(dao.DownloadBaseItem());
		assertEquals("2 1 3 3 2 6 2 1", counts());

		// the class is renamed and its image removed on the server
		stub.deleteRow("tableimage", "1");
		stub.updateRow("courseclass", "1", "coursecname", "会计");
		assertEquals(Arrays.asList("courseclass"), dao.DownloadBaseItem());
		assertEquals("会计 0", scalar("select ccoursecname||' '||(select count(*) from sys_tableimage) from courseclass where iclassid=1"));

		// a course deleted on the server goes; the others keep their local state
		dao.ExecuteNonQuery("update course set ihadbuy=-2,cbuykey='k',dchapterchange='2024-03-02 10:00:00' where icourseid=1");
		stub.deleteRow("course", "3");
		assertEquals(Arrays.asList("course"), dao.DownloadBaseItem());
		assertEquals("1 -2 k 2024-03-02 10:00:00,2 -1", scalar("select group_concat(icourseid||' '||ihadbuy||ifnull(' '||cbuykey||' '||dchapterchange,'')) from course"));
	}
}
