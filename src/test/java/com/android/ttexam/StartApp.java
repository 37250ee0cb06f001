package com.android.ttexam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TestSupport;
import com.android.db.SqliteHelper;
import com.android.logic.BaseMainService;

import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.ExamWebServiceStub;

/**
 * The start: runs the app in Robolectric against the stand-in web service, doing the host's part
 * (starting the service the activity asked for, running the main looper), and prints the screen.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Runs the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Creates and starts the service that the activity asked for, as the host would. */
	public static ServiceController<MainService> startRequestedService(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
	}

	/** Whether a service's task thread is still in its loop. */
	public static boolean serviceThreadRunning() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().equals("run")
						&& f.getClassName().equals(BaseMainService.class.getName())));
	}

	/** Destroys the service and waits until its task thread has ended, so no test shares it. */
	public static void stopService(ServiceController<MainService> service) throws InterruptedException {
		service.destroy();
		BaseMainService.allTask.clear();
		waitFor(() -> !serviceThreadRunning());
	}

	public static TextView status(MainActivity activity) {
		return (TextView) content(activity).getChildAt(0);
	}

	public static ListView list(MainActivity activity) {
		return (ListView) content(activity).getChildAt(1);
	}

	private static ViewGroup content(MainActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The texts of the list's rows, one line a row. */
	public static String rows(MainActivity activity) {
		ListView list = list(activity);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(texts(row).trim()).append('\n');
		}
		return sb.toString();
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** Clicks a row and waits until the list shows something else. */
	public static void click(MainActivity activity, int position) throws InterruptedException {
		ListView list = list(activity);
		Object before = list.getAdapter();
		list.performItemClick(list.getChildAt(position), position, position);
		waitFor(() -> list.getAdapter() != before);
	}

	/**
	 * Waits until the background sync of the base data, started after the threads in before, has
	 * ended. Reading the database meanwhile could close the shared connection under the sync.
	 */
	public static void waitForBaseData(Set<Thread> before) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-") && Arrays.stream(t.getStackTrace())
					.noneMatch(f -> f.getClassName().equals(BaseMainService.class.getName())))
				t.join(60000);
	}

	private static void show(String title, MainActivity activity) {
		System.out.println("== " + title + " ==");
		if (status(activity).getText().length() > 0)
			System.out.println("[" + status(activity).getText() + "]");
		System.out.print(rows(activity));
	}

	@Test
	public void run() throws Exception {
		ExamWebServiceStub stub = TestSupport.startServer();
		TestSupport.resetDatabase();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceController<MainService> service = startRequestedService(activity);
		try {
			waitFor(() -> list(activity).getAdapter() != null);
			waitForBaseData(before);
			show("主菜单", activity);
			click(activity, 0);
			show("课程大类", activity);
			click(activity, 0);
			show("课程小类", activity);
			click(activity, 0);
			show("课程", activity);
			list(activity).performItemClick(null, 0, 0);
			waitFor(() -> status(activity).getText().toString().matches("下载(完成|出错).*"));
			System.out.println("== 下载 ==");
			System.out.println("[" + status(activity).getText() + "]");
			System.out.println("章节 " + new SqliteHelper().ExecuteScalar("select count(*) from coursechapter")
					+ ", 考点 " + new SqliteHelper().ExecuteScalar("select count(*) from courseoutline")
					+ ", 题目 " + new SqliteHelper().ExecuteScalar("select count(*) from coursesubject"));
		} finally {
			stopService(service);
			stub.stop();
		}
	}
}
