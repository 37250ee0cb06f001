/*
 * Reads and writes name and value settings in the sys_cussetting table through the SQL helpers
 * inherited from SqliteHelper.
 */
package com.android.module.util;

import com.android.db.SqliteHelper;

public class CusSettingUtil extends SqliteHelper {

	public String getValue(String name) {
		String value = ExecuteScalar("select cvalue from sys_cussetting where cname=?",
				new String[] { name });
		// A null scalar is returned as an empty string, so callers cannot tell a missing setting
		// from an empty one.
		return value == null ? "" : value;
	}

	public void setValue(String name, String value) {
		// Probes for the name first, then updates or inserts; the change date comes from the
		// helper's server-time SQL function.
		if (ExecuteScalar("select 0 from sys_cussetting where cname=?",
				new String[] { name }) != null)
			ExecuteNonQuery("update sys_cussetting set cvalue=?,dchangedate="
					+ ServerTimeFunctionName() + " where cname=?",
					new Object[] { value, name });
		else
			ExecuteNonQuery("insert into sys_cussetting(cname,cvalue,dchangedate) values (?,?,"
					+ ServerTimeFunctionName() + ")",
					new Object[] { name, value });
	}
}
