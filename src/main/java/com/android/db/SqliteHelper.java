/*
 * Offers one shared ReleaseDataBase, created on the first getInstance call, and delegates to it
 * from instance methods. Each query opens the connection if needed and closes it afterwards only
 * when it did the opening. getInstance must run before any instance method, because db starts
 * null. ExecuteNonQuery rethrows errors, ExecuteScalar turns them into "", and ExecuteScalarOfByte
 * and ExecuteDataReader turn them into null.
 */
package com.android.db;

import android.content.Context;
import android.database.Cursor;

import com.android.common.util.TypeConvert;

import java.util.Date;

public class SqliteHelper {

	/**
	 * Overwritten on every getInstance call, but only the first call's context builds db.
	 */
	protected static Context context;
	
	private static ReleaseDataBase db; //将db的存取放在单列类里面，避免其他类的重复使用
	
	public static ReleaseDataBase getInstance(Context _context) {
		context = _context;
		// INSTANCE_LOCK is declared lower down, but static initializers run in textual order
		// before any method call, so it is never null here.
		synchronized (INSTANCE_LOCK) {
			if (db == null) {
				db = new ReleaseDataBase(context);
			}
		}
		return db;
	}
	
	private static Object INSTANCE_LOCK = new Object();

		
	public boolean OpenDataBase() {
		return db.OpenDataBase();
	}

	//接下来的几个方法是加入关闭，开启数据库等方法的
	public void CloseDataBase() {
		db.CloseDataBase();
	}
	public void BeginTran() {
		db.BeginTran();
	}
	public void CommitTran() {
		db.CommitTran();
	}
	public void RollbackTran() {
		db.RollbackTran();
	}
	public boolean HasTransaction() {
		return db.HasTransaction();
	}
	
	/**
	 * 数据库执行 update/delete/insert,通过BeginTran()支持事务
	 * 
	 * @param sql
	 */
	public void ExecuteNonQuery(String sql) {
		ExecuteNonQuery(sql, null);
	}

	/**
	 * 数据库执行 update/delete/insert
	 * @param sql
	 * @param Args 注意：sql中的？需要被赋值，其顺序按sql中的？的顺序一致
	 */
	public void ExecuteNonQuery(String sql, Object[] Args) {
		// Because this call opens first, ReleaseDataBase's own open returns false and leaves
		// closing to this method. CloseDataBase still skips closing while a transaction is
		// counted.
		boolean mustClose = db.OpenDataBase();
		try {
			try{
				db.ExecuteNonQuery(sql,Args);
			}catch (Exception x) {
				// Errors are printed and rethrown, so a caller in a transaction rolls it back.
				x.printStackTrace();
				throw x;
			}

		} finally {
			if (mustClose) {
				db.CloseDataBase();
			}
		}
	}
	
	/**
	 * 数据库select类似的sql通过它执行
	 */
	public String ExecuteScalar(String sql) {
		return ExecuteScalar(sql,null);
	}
	
	/**
	 * 数据库select类似的sql通过它执行
	 */
	public String ExecuteScalar(String sql,String[] selectionArgs) {
		// A null result means the query returned no row, while "" means an exception was printed.
		boolean mustClose = db.OpenDataBase();
		try {
			try{
				return db.ExecuteScalar(sql, selectionArgs);
			}catch (Exception x) {
				x.printStackTrace();
			}

		} finally {
			if (mustClose) {
				db.CloseDataBase();
			}
		}
		return "";
	}

	public byte[] ExecuteScalarOfByte(String sql,String[] selectionArgs) {
		boolean mustClose = db.OpenDataBase();
		try {
			try{
				return db.ExecuteScalarOfByte(sql, selectionArgs);
			}catch (Exception x) {
				x.printStackTrace();
			}

		} finally {
			if (mustClose) {
				db.CloseDataBase();
			}
		}
		return null;
	}
	
	public Cursor ExecuteDataReader(String sql) {
		return ExecuteDataReader(sql,null);
	}
	
	/**
	 * 数据库select类似的sql通过它执行,注意：结束后手工关闭数据库
	 */
	public Cursor ExecuteDataReader(String sql, String[] selectionArgs) {
		boolean mustClose = db.OpenDataBase();
		Cursor cur = null;
		try {
			try{
				cur = db.ExecuteDataReader(sql,selectionArgs);
				return cur;
			}catch (Exception x) {
				x.printStackTrace();
			}

		} finally {
			if (mustClose && cur == null) {
				// The connection is closed here only when this call opened it and gives no
				// cursor. Otherwise the caller closes it after reading the cursor.
				db.CloseDataBase();
			}
		}
		// Reached only after an exception, once any connection this call opened has been closed.
		return null;
	}

	public String GetBooleanValueInSql(boolean value) {
		// SQLite has no boolean type, so true and false become the integer literals 1 and 0.
		return value ? "1" : "0";
	}

	public String GetDateStringInSql(Date value) {
		// A null date becomes an unquoted SQL null; otherwise the formatted text is wrapped in
		// single quotes for use as a literal.
		if (value == null)
			return "null";
		String strdate = TypeConvert.toDateTimeString(value);
		return "'" + strdate + "'";
	}

	public String GetDateStringInSql(String value) {
		// An empty string is treated like null.
		if (value == null || value.length() == 0)
			return "null";
		String strdate = TypeConvert.toDateTimeString(value);
		return "'" + strdate + "'";
	}

	
	public String ServerTimeFunctionName(){
		// Asks SQLite for the current local time instead of UTC.
		return "datetime('now','localtime')";
	}
	
	public String GetDateNow(){
		// The time comes from SQLite through a query on the open database. If the query fails, ""
		// is passed on to TypeConvert.toDateTimeString.
		return TypeConvert.toDateTimeString(ExecuteScalar("select "+ServerTimeFunctionName()));
	}
}
