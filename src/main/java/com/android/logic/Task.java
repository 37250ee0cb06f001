/*
 * Pairs a task number with its parameter map; the map may be null, as MainActivity passes for
 * tasks that take no filters.
 */
package com.android.logic;

import java.util.Map;

/**
 * 后台任务：任务号及其参数
 */
public class Task {

	private int taskID;
	private Map<String, Object> taskParam;

	public Task(int taskID, Map<String, Object> taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map<String, Object> getTaskParam() {
		return taskParam;
	}
}
