/*
 * Checks that BaseMainService runs the tasks in its static queue on a worker thread, in the order
 * they were added. It passes each task's result to handleTaskMessage on the main thread, goes on
 * past a task that throws, and leaves the queue empty. The two static lists record what ran and on
 * which thread, found by comparing the current looper with the main one.
 */
package com.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.android.ttexam.StartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMainServiceTest {

	/**
	 * Synchronized because the worker thread appends while the test thread reads.
	 */
	static final List<String> done = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

	public static class RecordingService extends BaseMainService {
		@Override
		public void doTaskMessage(Task bgTask, Message message) {
			if (bgTask.getTaskID() == 2)
				throw new IllegalStateException("task 2 fails");
			done.add(bgTask.getTaskID() + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
		}

		@Override
		public void handleTaskMessage(Message msg) {
			handled.add(msg.what + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
		}
	}

	@Test
	public void tasksRunInOrderOnTheWorkerAndResultsReachTheMainThread() throws Exception {
		// allTask is static and outlives each test, so it is emptied before tasks are queued.
		BaseMainService.allTask.clear();
		BaseMainService.newTask(new Task(1, null));
		BaseMainService.newTask(new Task(2, null));
		BaseMainService.newTask(new Task(3, null));
		RecordingService service = Robolectric.buildService(RecordingService.class).create()
				.startCommand(0, 1).get();
		// Task 2 throws, so only two results are handled: those of tasks 1 and 3.
		StartApp.waitFor(() -> handled.size() == 2);
		assertEquals(Arrays.asList("1 worker", "3 worker"), done);
		assertEquals(Arrays.asList("1 main", "3 main"), handled);
		assertTrue(BaseMainService.allTask.isEmpty());
		service.onDestroy();
		// Waits for the service thread to end so it cannot run on into the next test.
		StartApp.waitFor(() -> !StartApp.serviceThreadRunning());
	}
}
