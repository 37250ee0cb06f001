/*
 * Runs startup data setup in a fixed order. First it ensures the local database exists and records
 * the device id. Then it creates the SqliteHelper instance. Last, when the network is up and the
 * server answers within the timeout, it starts a background download of base items.
 */
package com.android.module.util;

import android.content.Context;

import com.android.common.util.CommonSetting;
import com.android.common.util.DeviceUtil;
import com.android.common.util.NetUtil;
import com.android.common.util.ParseException;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;

import java.io.IOException;

import org.xml.sax.SAXException;

public class LogoUtil {
	
	public static void initSystemData(Context context, int ttexamDB) throws SAXException, IOException, ParseException, Exception {
		// Uses 60000 as the timeout passed on to the server check.
		initSystemData(context, ttexamDB, 60000);
	}
	
	public static void initSystemData(Context context, int ttexamDB, int timeout) throws SAXException, IOException, ParseException, Exception {
		// 初始化数据
		initializeDB(context, ttexamDB);
		// 下载更新表
		downloadData(context, timeout);
		// 加载表数据
		loadSystemData();
	}
	
	// 初始化数据库
	private static void initializeDB(Context context, int ttexamDB) {
		ReleaseDataBase rdb = new ReleaseDataBase(context);
		if (!rdb.checkDataBase()) {
			try {
				rdb.BuildDataBase(ttexamDB);
			} catch (Exception x) {
				// Rethrows as an Error, so the failure passes through any catch (Exception) in
				// callers. Only the message is kept, not the cause.
				throw new Error(x.getMessage());
			}
		}
		CommonSetting.DeviceId = DeviceUtil.GetDeviceId(context);
		SqliteHelper.getInstance(context);
	}
	
	// 从服务器获取新的数据
	private static void downloadData(Context context, int timeout) throws Exception {
		ClientDataExchange service = new ClientDataExchange();
		try {
			if (NetUtil.checkNet(context)) {
				// 判断待使用的服务器是否是有效的
				CommonSetting.IsOnline = service.CheckIsOnline(timeout);
				if (CommonSetting.IsOnline) {
					BaseItemDownloader baseItemDownloader = new BaseItemDownloader(context);
					baseItemDownloader.download();
				}
			}
		} catch (Exception x) {
			// Network or server failures are printed and swallowed, so startup goes on with
			// whatever local data exists.
			x.printStackTrace();
		}
	}
	
	// 加载系统条目数据
	private static void loadSystemData() {

	}

}
