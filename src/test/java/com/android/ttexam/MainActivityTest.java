/*
 * Drives MainActivity under Robolectric against the local exam web service: startup with its
 * database copy and base-data sync, the no-network alert, navigation from classes down to courses,
 * and downloading a picked course. startToMenu runs the shared setup in order: server and clean
 * database, activity registry cleared, and a thread snapshot taken just before the activity starts
 * so that only threads created afterward are joined, then the service is started and the menu
 * awaited. tearDown stops the service thread and the server and empties BaseMainService.allTask so
 * nothing carries into the next test.
 */
package com.android.ttexam;

import static com.android.ttexam.StartApp.click;
import static com.android.ttexam.StartApp.rows;
import static com.android.ttexam.StartApp.status;
import static com.android.ttexam.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.TestSupport;
import com.android.common.util.CommonSetting;
import com.android.common.util.ProfileUtil;
import com.android.db.SqliteHelper;
import com.android.entity.BaseTreeItemEntity;
import com.android.logic.BaseMainService;
import com.android.module.util.CourseUtil;

import java.io.File;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ExamWebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String CLASS_NAME = "会计职称";
	private static final String SUBCLASS_NAME = "初级会计";
	private static final String COURSE_NAME = "初级会计实务";

	private ExamWebServiceStub stub;
	private ActivityController<MainActivity> controller;
	private ServiceController<MainService> service;
	private MainActivity activity;

	private void startToMenu() throws Exception {
		stub = TestSupport.startServer();
		TestSupport.resetDatabase();
		// Cleared so the registry lookup in the first test can only find this test's activity.
		BaseMainService.allActivity.clear();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Robolectric records the service intent without running the service, so MainService is
		// started by hand from it.
		service = StartApp.startRequestedService(activity);
		waitFor(() -> StartApp.list(activity).getAdapter() != null);
		// Tests read the database right after this, so the base-data sync must have ended first.
		StartApp.waitForBaseData(before);
	}

	@After
	public void tearDown() throws Exception {
		// Null in tests that never call startToMenu, such as the no-network one.
		if (service != null)
			StartApp.stopService(service);
		if (stub != null)
			stub.stop();
		BaseMainService.allTask.clear();
	}

	private String scalar(String sql) {
		return new SqliteHelper().ExecuteScalar(sql);
	}

	@Test
	public void startCopiesTheDatabaseSyncsTheBaseDataAndShowsTheMenu() throws Exception {
		startToMenu();
		String dbpath = ProfileUtil.getValue(activity, "dbpath");
		assertTrue(new File(dbpath + "ttexam.db").exists());
		assertEquals("2", scalar("select count(*) from courseclass"));
		// Two classes and one image row for courseclass show that the base data was synced.
		assertEquals("1", scalar("select count(*) from sys_tableimage where ctblname='courseclass'"));
		assertEquals("选择科目\n软件设置\n软件更新\n关于软件\n", rows(activity));
		assertSame(activity, BaseMainService.getActivityByName("MainActivity"));
		// The activity is expected to drop out of the registry once destroyed.
		controller.destroy();
		assertNull(BaseMainService.getActivityByName("MainActivity"));
	}

	@Test
	public void noNetworkShowsTheAlert() {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is set before the activity is built, so its setup must raise the
		// alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void courseListsShowClassesThenSubclassesThenCourses() throws Exception {
		startToMenu();
		click(activity, 0);
		assertTrue(rows(activity), rows(activity).contains(CLASS_NAME));
		click(activity, 0);
		assertTrue(rows(activity), rows(activity).contains(SUBCLASS_NAME));
		click(activity, 0);
		assertTrue(rows(activity), rows(activity).contains(COURSE_NAME));
		activity.onBackPressed();
		waitFor(() -> rows(activity).contains(SUBCLASS_NAME));
		StringBuilder tree = new StringBuilder();
		// Grade 1 rows are classes and grade 2 rows are courses; subclasses do not appear in the
		// tree.
		for (BaseTreeItemEntity item : new CourseUtil().LoadCourseTreeList())
			tree.append(item.getGrade()).append(item.getName()).append(' ');
		assertEquals("1会计职称 2初级会计实务 2经济法基础 1计算机等级 2二级C语言程序设计 ", tree.toString());
	}

	@Test
	public void pickingACourseDownloadsItsChaptersOutlinesAndQuestions() throws Exception {
		startToMenu();
		click(activity, 0);
		click(activity, 0);
		click(activity, 0);
		// Clicks the first course with no view; the wait is on the status text because the list
		// need not change.
		StartApp.list(activity).performItemClick(null, 0, 0);
		waitFor(() -> status(activity).getText().toString().matches("下载(完成|出错).*"));
		// The wait also ends on an error status, so a failed download fails here with the text
		// shown.
		assertEquals("下载完成", status(activity).getText().toString());
		assertTrue(Integer.parseInt(scalar("select count(*) from coursechapter")) > 0);
		assertTrue(Integer.parseInt(scalar("select count(*) from courseoutline")) > 0);
		assertTrue(Integer.parseInt(scalar("select count(*) from coursesubject")) > 0);
		// 未购买的课程按试用下载
		assertEquals("-2", scalar("select ihadbuy from course where icourseid=" + CommonSetting.CourseId));
	}
}
