/*
 * Base for activities that take background task results: each registers with BaseMainService when
 * created and unregisters when destroyed, and a subclass receives results through refresh.
 */
package com.android.logic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

/**
 * Activity基类：创建时登记到BaseMainService，销毁时移除，接收后台任务的结果
 */
public abstract class TTActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainService.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		BaseMainService.removeActivity(this);
		super.onDestroy();
	}

	// 处理后台任务的结果，msg.what为任务号
	public abstract void refresh(Message msg);
}
