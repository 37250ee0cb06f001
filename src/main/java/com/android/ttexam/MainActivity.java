/*
 * Drives a drill-down list from the main menu through course class and subclass to a course, then
 * downloads the chosen course's content objects one after another. Each list load is queued as a
 * Task on BaseMainService; MainService sends the answer back through refresh, which sets the
 * adapter and the level. Picking a course stores its id in CommonSetting and asks for the course
 * grant, whose returned type starts SubjectDownloader. The downloader's messages on
 * downloadHandler report progress and move on to the next object, and classId and subClassId
 * persist so back navigation can reload a parent list.
 */
package com.android.ttexam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.adapter.BaseItemAdapter;
import com.android.adapter.MainMenuAdapter;
import com.android.common.util.CommonSetting;
import com.android.common.util.NetUtil;
import com.android.common.util.TypeConvert;
import com.android.entity.BaseItemEntity;
import com.android.logic.BaseMainService;
import com.android.logic.TTActivity;
import com.android.logic.Task;
import com.android.logic.TaskType;
import com.android.module.util.SubjectDownloader;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends TTActivity {

	private TextView statusText;
	private ListView listView;
	/**
	 * Rows currently shown; onRowClick indexes it by position, so it must be the same list given
	 * to the adapter in showList.
	 */
	private List<BaseItemEntity> lstItem;
	// 0主菜单,1课程大类,2课程小类,3课程
	private int level = 0;
	private String classId = "";
	private String subClassId = "";
	// 依次下载章节(0)、考点(1)、题目(2)
	private int downloadObject;
	/**
	 * Lets downloadNext advance only once per object even if several finishing messages arrive.
	 */
	private boolean objectFinished;
	/**
	 * Set by the start message of the current object and compared with each progress count.
	 */
	private int totalCount;
	private String itemName = "";
	private SubjectDownloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		statusText = new TextView(this);
		listView = new ListView(this);
		layout.addView(statusText);
		layout.addView(listView);
		setContentView(layout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onRowClick(position);
			}
		});
		startService(new Intent(this, MainService.class));
		// A missing network only raises an alert; initialization is queued anyway.
		if (!NetUtil.checkNet(this)) {
			BaseMainService.alertNetError(this);
		}
		statusText.setText("正在初始化...");
		BaseMainService.newTask(new Task(TaskType.TS_EXAM_GETINITIALIZEDATA, null));
	}

	private void onRowClick(int position) {
		if (level == 0) {
			// 只有"选择科目"有下一级
			if (position == 0) {
				loadList(TaskType.TS_EXAM_SEARCH_COURSECLASS);
			}
		} else if (level == 1) {
			// The clicked row's key becomes the class filter; subClassId keeps its old value until
			// a subclass is picked.
			classId = lstItem.get(position).getKey();
			loadList(TaskType.TS_EXAM_SEARCH_COURSESUBCLASS);
		} else if (level == 2) {
			subClassId = lstItem.get(position).getKey();
			loadList(TaskType.TS_EXAM_SEARCH_COURSE);
		} else {
			// At level 3 the key is the course id; the check task reads it from CommonSetting
			// rather than from a task parameter.
			CommonSetting.CourseId = TypeConvert.ToInt(lstItem.get(position).getKey());
			statusText.setText(lstItem.get(position).getName());
			BaseMainService.newTask(new Task(TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE, null));
		}
	}

	private void loadList(int taskId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Both filters go with every list task, whichever level is requested.
		param.put("classid", classId);
		param.put("subclassid", subClassId);
		BaseMainService.newTask(new Task(taskId, param));
	}

	@Override
	public void onBackPressed() {
		// 返回上一级列表
		if (level == 0) {
			super.onBackPressed();
		} else if (level == 1) {
			showMenu();
		} else if (level == 2) {
			// Levels 2 and 3 re-query their parent list with the stored ids; level changes only
			// when refresh receives the answer.
			loadList(TaskType.TS_EXAM_SEARCH_COURSECLASS);
		} else {
			loadList(TaskType.TS_EXAM_SEARCH_COURSESUBCLASS);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Message msg) {
		// msg.what is the task number; MainService puts lists in msg.obj and status codes or the
		// course type in msg.arg1.
		switch (msg.what) {
		case TaskType.TS_EXAM_GETINITIALIZEDATA:
			if (msg.arg1 == CommonSetting.Success) {
				statusText.setText("");
				showMenu();
			} else {
				statusText.setText("初始化失败");
			}
			break;
		case TaskType.TS_EXAM_SEARCH_COURSECLASS:
			showList(1, (List<BaseItemEntity>) msg.obj);
			break;
		case TaskType.TS_EXAM_SEARCH_COURSESUBCLASS:
			showList(2, (List<BaseItemEntity>) msg.obj);
			break;
		case TaskType.TS_EXAM_SEARCH_COURSE:
			showList(3, (List<BaseItemEntity>) msg.obj);
			break;
		case TaskType.TS_EXAM_CHECKFORDOWNLOAD_COURSE:
			// -1 is what MainService sets when the grant lookup throws; any other value is kept as
			// the course type.
			if (msg.arg1 == -1) {
				statusText.setText("无此课程");
			} else {
				CommonSetting.CourseType = msg.arg1;
				downloader = new SubjectDownloader(this, downloadHandler);
				// A new downloader for each chosen course; the chain always starts at object 0.
				startDownload(0);
			}
			break;
		}
	}

	private void showMenu() {
		level = 0;
		listView.setAdapter(new MainMenuAdapter(this));
	}

	private void showList(int newLevel, List<BaseItemEntity> lst) {
		level = newLevel;
		lstItem = lst;
		listView.setAdapter(new BaseItemAdapter(this, lst));
	}

	private void startDownload(int object) {
		downloadObject = object;
		objectFinished = false;
		try {
			// An exception thrown here is shown in the status line and no further object is
			// started.
			downloader.download(CommonSetting.CourseId, CommonSetting.CourseType,
					CommonSetting.District, false, object, "");
		} catch (Exception x) {
			statusText.setText("下载出错：" + x.getMessage());
		}
	}

	// 当前内容下载结束后下载下一项
	private void downloadNext() {
		if (objectFinished) {
			return;
		}
		objectFinished = true;
		// Object 2 is the last; after it the status shows completion and no further download
		// starts.
		if (downloadObject < 2) {
			startDownload(downloadObject + 1);
		} else {
			statusText.setText("下载完成");
		}
	}

	/**
	 * Created on the main thread with the activity, so it handles messages there: what 0 starts an
	 * object, 1 reports progress, 2 means nothing to download, 9 reports an error.
	 */
	private final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				totalCount = data.getInt("totalcount");
				itemName = data.getString("itemname");
				statusText.setText(itemName + "：0/" + totalCount);
				break;
			case 1:
				if (data.containsKey("done")) {
					statusText.setText(itemName + "：" + data.getInt("done") + "/" + totalCount);
					// For example with totalcount 40, a done count of 40 advances to the next
					// object; an object with totalcount 0 advances on its first progress message.
					if (data.getInt("done") >= totalCount) {
						downloadNext();
					}
				} else {
					// Progress without a done count means this object had nothing to fetch, so the
					// next one starts.
					statusText.setText(data.getString("itemname") + "：没有需要下载的内容");
					downloadNext();
				}
				break;
			case 2:
				statusText.setText("没有需要下载的内容");
				downloadNext();
				break;
			case 9:
				// An error stops the chain, because downloadNext is not called and later objects
				// are not fetched.
				statusText.setText("下载出错：" + data.getString("error"));
				break;
			}
		}
	};
}
