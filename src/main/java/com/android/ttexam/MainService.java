/*
 * Runs MainActivity's tasks for BaseMainService: doTaskMessage fills the outgoing Message by task
 * number, putting lists in obj and status codes in arg1, and handleTaskMessage passes it to the
 * registered MainActivity through refresh. Initialization loads system data from the raw ttexam
 * resource, and the list tasks read their filters from the task's parameter map.
 */
package com.android.ttexam;

import android.os.Message;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.LogoUtil;

import java.util.Map;

public class MainService extends BaseMainService {

	@Override
	public void doTaskMessage(Task bgTask, Message message) {
		// Null for the initialization and course-check tasks; only the list tasks read it.
		Map<String, Object> param = bgTask.getTaskParam();
		switch (bgTask.getTaskID()) {
		case TaskType.TS_EXAM_GETINITIALIZEDATA:
			try {
				LogoUtil.initSystemData(this, R.raw.ttexam);
				message.arg1 = CommonSetting.Success;
			} catch (Exception x) {
				x.printStackTrace();
				message.arg1 = CommonSetting.InitSystemDataException;
			}
			break;
		case TaskType.TS_EXAM_SEARCH_COURSECLASS:
			message.obj = GetCourseUnit().LoadCourseClassList(null);
			break;
		case TaskType.TS_EXAM_SEARCH_COURSESUBCLASS:
			message.obj = GetCourseUnit().LoadCourseSubClassList(
					(String) param.get("classid"));
			break;
		case TaskType.TS_EXAM_SEARCH_COURSE:
			// Both ids arrive as strings and are parsed with ToInt; the third argument is an empty
			// string.
			message.obj = GetCourseUnit().LoadCourseList(
					TypeConvert.ToInt((String) param.get("classid")),
					TypeConvert.ToInt((String) param.get("subclassid")), "");
			break;
		case TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE:
			// 试用或授权无效的课程按试用下载
			try {
				message.arg1 = GetCourseUnit().GetCourseGrant(
						CommonSetting.CourseId, CommonSetting.DeviceId);
			} catch (Exception x) {
				x.printStackTrace();
				// -1 tells MainActivity the grant lookup failed, which it shows as a missing
				// course.
				message.arg1 = -1;
			}
			break;
		}
	}

	@Override
	public void handleTaskMessage(Message msg) {
		// Looked up by name, so the result is dropped when MainActivity has been destroyed and
		// unregistered.
		TTActivity activity = getActivityByName("MainActivity");
		if (activity != null) {
			activity.refresh(msg);
		}
	}
}
