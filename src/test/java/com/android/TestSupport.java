package com.android;

import android.content.Context;

import com.android.common.util.CommonSetting;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.ttexam.R;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import stubs.ExamWebServiceStub;

/**
 * Shared set-up: a fresh copy of the bundled database for each test, and the stand-in web service.
 */
public class TestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Closes the last test's database and forgets its path, so that the next start copies a new one. */
	public static Context resetDatabase() {
		Context context = context();
		SqliteHelper.getInstance(context).RollbackTran();
		SqliteHelper.getInstance(context).CloseDataBase();
		ReleaseDataBase.DATABASE_PATH = "";
		return context;
	}

	/** Copies raw/ttexam.db to a new path, as the first run does, and points SqliteHelper at it. */
	public static Context freshDatabase() {
		Context context = resetDatabase();
		ReleaseDataBase rdb = new ReleaseDataBase(context);
		rdb.BuildDataBase(R.raw.ttexam);
		SqliteHelper.getInstance(context);
		return context;
	}

	/** Starts the stand-in on a free loopback port and points the client at it. */
	public static ExamWebServiceStub startServer() throws Exception {
		ExamWebServiceStub stub = ExamWebServiceStub.start(new File("stubs/sample-data.xml"), 0);
		CommonSetting.WebServiceUrl = stub.getUrl();
		return stub;
	}
}
