/*
 * Runs a background loop that takes queued Task objects from a shared static list one at a time.
 * For each task the subclass fills an android Message on the worker thread in doTaskMessage. The
 * message is then posted to a Handler, so the subclass's handleTaskMessage runs on the thread that
 * built the service instance. The class also keeps a static registry of TTActivity instances,
 * lazily creates static CourseUtil and UserUtil objects, and offers a network-error dialog.
 */
package com.android.logic;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.module.util.CourseUtil;
import com.android.module.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseMainService extends Service implements Runnable {

	// 服务启动标记
	public static boolean isrun = false;
	/**
	 * The run loop only ever reads index 0, so tasks added through newTask are handled first-in
	 * first-out, one at a time.
	 */
	public static List<Task> allTask = Collections.synchronizedList(new ArrayList<Task>());
	public static ArrayList<TTActivity> allActivity = new ArrayList<TTActivity>(); // 用于保存所有搭建的Activity
	public static CourseUtil dalCourse = null;
	public static UserUtil dalUser = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static void addActivity(TTActivity ia) {
		allActivity.add(ia);
	}

	public static void removeActivity(TTActivity ia) {
		allActivity.remove(ia);
	}

	// 根据Activity类名获得继承于TTActivity的Activity
	public static TTActivity getActivityByName(String aname) {
		// Walks from the newest entry backwards, so the most recently added match wins. The match
		// is any substring of the fully qualified class name. Returns null when nothing matches.
		for (int i = allActivity.size() - 1; i >= 0; i--) {
			if (allActivity.get(i).getClass().getName().indexOf(aname) >= 0)
				return allActivity.get(i);
		}
		return null;
	}
	
	public static void newTask(Task ts) {
		allTask.add(ts);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The flag is set before the thread starts, so the loop condition in run is already true
		// when the thread first checks it.
		isrun = true;
		Thread t = new Thread(this);
		t.start();
		Log.i("Service", "启动Service");
	}

	@Override
	public void run() {
		// The loop ends only after onDestroy clears isrun, and it notices that only between tasks
		// or after a sleep of up to 2000 ms.
		while (isrun) {
			// 有任务时不休眠，直接处理下一个任务
			try {
				if(allTask.size() > 0) {
					doTask(allTask.get(0));
					// Skips the sleep, so a backlog is drained without pausing between tasks.
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Drops the head task after a failure, so the same failing task is not retried on
				// every pass.
				if(allTask.size() > 0)
				{
					allTask.remove(allTask.get(0));
				}
				Log.d("error", "------------------"+e);
				continue;
			}
			
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}

		}
	}

	private void doTask(Task ts) {
		// The message is obtained from hand, so sending it later targets this handler. Its what
		// field carries the task id. doTaskMessage throws before the remove, so a failing task is
		// left for run's catch to drop.
		Message message = hand.obtainMessage();
		message.what = ts.getTaskID();
		doTaskMessage(ts, message);
		allTask.remove(ts);
		hand.sendMessage(message);
	}

	public abstract void doTaskMessage(Task bgTask, Message message);
	
	// 处理响应消息
	public abstract void handleTaskMessage(Message msg);

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the service, so
	 * handleTaskMessage runs there rather than on the worker thread.
	 */
	public final Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleTaskMessage(msg);
		}
	};

// 提示网络异常信息
	public static void alertNetError(final Context context) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("网络异常");
		ab.setMessage("网络连接异常，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context
						.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.cancel();
			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Intent it = new Intent(context, BaseMainService.class);

				context.stopService(it);

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// Without cancel, back or an outside tap cannot dismiss the dialog, so the user must pick
		// either network settings or exiting the process.
		ab.setCancelable(false);
		ab.create().show();
	}	
	
	public CourseUtil GetCourseUnit() {
		// Created on first use and kept in a static field, so every service instance shares the
		// same object.
		if(dalCourse == null) {
			dalCourse = new CourseUtil();
		}
		return dalCourse;
	}
	public UserUtil GetUserUnit() {
		if(dalUser == null) {
			dalUser = new UserUtil();
		}
		return dalUser;
	}
}
