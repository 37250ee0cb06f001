/*
 * Wraps one SQLite file, ttexam.db, through a static connection shared by all instances. The first
 * constructor call works out the directory: first the saved "dbpath" setting, then external
 * storage if it is mounted, then the app's database directory. It then saves that choice.
 * BuildDataBase copies a raw resource into place when the file is missing, and OpenDataBase opens
 * the file lazily. The query methods close the connection only if they opened it. A transaction
 * counter lets nested BeginTran/CommitTran pairs share one outer transaction.
 */
package com.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.android.common.util.ProfileUtil;
import com.android.common.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sqlite数据库操作类
 */
public class ReleaseDataBase {
	/**
	 * Used both as the database directory name and as the prefix of ProfileUtil's preferences file
	 * name.
	 */
	public	static String DATABASE_SUBPATH = "ttexam"; 
	private static final String DATABASE_FILENAME = "ttexam.db";
	/**
	 * Always ends with "/" once set; it stays empty until the first constructor call.
	 */
	public static String DATABASE_PATH="";
	private Context context;
	/**
	 * Static and shared by every instance, while tranCount below belongs to each instance.
	 */
	private static SQLiteDatabase _db = null;
	/**
	 * Nesting depth of BeginTran calls not yet matched by CommitTran.
	 */
	int tranCount = 0;// 事务个数
	
	public ReleaseDataBase(Context ctx) {
		context = ctx;
		// The path is resolved only once per process, because later constructors see it already
		// set.
		if(DATABASE_PATH.length()==0){
			String dbpathInConfig = getDBPathFromConfig(ctx);
			if(!StringUtil.isEmpty(dbpathInConfig)){
				DATABASE_PATH = dbpathInConfig;
			}else{
				boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
				if(hasSDCard){
					DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/"+DATABASE_SUBPATH+"/";
				}else{
					// getParent of getDatabasePath is the app's databases directory, so the path
					// becomes that directory plus "/ttexam/".
					DATABASE_PATH = ctx.getDatabasePath(DATABASE_FILENAME).getParent()+"/"+DATABASE_SUBPATH+"/";
				}
				// Saving the path lets later launches find the same file even if the storage state
				// changes.
				updateDBPathToConfig(ctx, DATABASE_PATH);
			}
		}
	}	
	
// begin 配置文件
	private String getDBPathFromConfig(Context c){
		return ProfileUtil.getValue(c, "dbpath");
	}
	
	private static void updateDBPathToConfig(Context c,String dbpath){
		ProfileUtil.updateValue(c, "dbpath", dbpath);
	}
// end 配置文件
	
	/**
	 * 打开数据库，如果打开则只开一次
	 * @return true:新开
	 *         false:持续开
	 */
	public boolean OpenDataBase() {
		// Returns true only when this call opened the connection, and callers use that to decide
		// whether they must close it.
		boolean mustClose =false;
		if (_db == null || !_db.isOpen()) {
			_db = SQLiteDatabase.openDatabase(DATABASE_PATH
					+ DATABASE_FILENAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			mustClose=true;
		}
		return mustClose;
	}

	/**
	 * 关闭数据库连接
	 */
	public void CloseDataBase() {
		// The connection is left open while a transaction is counted.
		if (_db != null && tranCount <= 0) {
			if (_db.isOpen())
				_db.close();
		}
	}

	public boolean HasTransaction() {
		return tranCount > 0;
	}

	/**
	 * 事务开始
	 */
	public void BeginTran() {
		// Only the outermost call opens and begins. Example: Begin, Begin gives depth 2; the first
		// CommitTran only lowers it to 1; the second commits, closes and leaves 0.
		if (tranCount <= 0 || _db == null) {
			OpenDataBase();
			_db.beginTransaction();
		}
		tranCount++;
	}

	/**
	 * 事务确定提交
	 */
	public void CommitTran() {
		// Commits only at depth 1, so inner commits mark nothing as successful.
		if (tranCount == 1 && _db != null) {
			_db.setTransactionSuccessful();
			_db.endTransaction();
			_db.close();
		}
		if (tranCount > 0)
			tranCount--;
	}

	/**
	 * 事务回滚
	 */
	public void RollbackTran() {
		// Ending without setTransactionSuccessful discards everything since the outermost
		// BeginTran. The counter resets to 0, so later CommitTran calls do nothing.
		if (tranCount > 0 && _db != null) {
			_db.endTransaction();
			_db.close();
		}
		tranCount = 0;
	}
	
	/**
	 * 数据库执行 update/delete/insert
	 * @param sql
	 */
	public synchronized void ExecuteNonQuery(String sql){
		ExecuteNonQuery(sql, null);
	}
	
	/**
	 * 数据库执行 update/delete/insert
	 * @param sql
	 * @param Args 注意：sql中的？需要被赋值，其顺序按sql中的？的顺序一致
	 */
	public synchronized void ExecuteNonQuery(String sql,
			Object[] Args){
		boolean mustClose =OpenDataBase();
		try {
			if(Args==null){
				_db.execSQL(sql);
			}else{
				_db.execSQL(sql, Args);
			}
		} finally{
			if(mustClose){
				_db.close();
			}
		}
	}
	
	public synchronized String ExecuteScalar(String sql,
			String[] selectionArgs) {
		boolean mustClose =false;
		Cursor cur = null;
		try {
			mustClose =OpenDataBase();
			// Returns column 0 of the first row, or null when the query yields no rows.
			cur = _db.rawQuery(sql, selectionArgs);
			String value=null;
			if (cur.moveToFirst())
				value = cur.getString(0);
			cur.close();
			return value;
		} finally{
			if(cur!=null){
				cur.close();
			}
			if(mustClose){
				_db.close();
			}
		}
	}
	
	public synchronized byte[] ExecuteScalarOfByte(String sql, String[] selectionArgs) {
		boolean mustClose =OpenDataBase();
		Cursor cur = null;
		try {
			cur = _db.rawQuery(sql, selectionArgs);
			byte[] value=null;
			if (cur.moveToFirst())
				value = cur.getBlob(0);
			cur.close();
			return value;
		}finally{
			if(cur!=null){
				cur.close();
			}
			if(mustClose){
				_db.close();
			}
		}
	}
	
	
	/**
	 * Does not open the database, so _db must already be open; the caller closes the cursor and
	 * the connection.
	 */
	public synchronized Cursor ExecuteDataReader(String sql,
			String[] selectionArgs){
		Cursor cur = _db.rawQuery(sql, selectionArgs);
		return cur;
	}
	
	
	/**
	 * Returns true only when the file opens read-only; a SQLiteException is printed and gives
	 * false.
	 */
	public boolean checkDataBase() {
 
		SQLiteDatabase checkDB = null;
		boolean flag=false;

		try {
			String myPath = DATABASE_PATH + DATABASE_FILENAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			
			if(checkDB != null){
				flag = true;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace(); 
		}finally{
			if(checkDB != null){
				checkDB.close();
			}
		}
		return flag;
	}
	
	/**
	 *  创建数据库
	 *  @param ttexamDB 数据库资源id
	 */
	public boolean BuildDataBase(int ttexamDB) { 
		// Returns true when the file already exists or was copied; it returns false on any caught
		// exception.
		boolean success = false;
		try {
			String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
			String databaseDir = DATABASE_PATH;
			File dir = new File(databaseDir);
			if (!dir.exists()) {
				dir.mkdirs();
				Log.i("ReleaseDataBase", "dir made:" + databaseDir);
			} else
				Log.i("ReleaseDataBase", "dir exist:" + databaseDir);
			try {
				File dbf = new File(databaseFilename);
				// An existing file is kept as it is, even if it differs from the resource.
				if (!dbf.exists()) {
					Log.i("ReleaseDataBase", "file not exist:" + databaseFilename);
					InputStream is = context.getResources().openRawResource(ttexamDB);
					int count = 0;
					FileOutputStream fos = new FileOutputStream(databaseFilename);
					byte[] buffer = new byte[8192];
					try {
						// Copies in 8192-byte chunks until read returns -1 at end of stream.
						while((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.flush();
					} finally {
						fos.close();
						is.close();
					}
				}
				success = true;
			} catch (FileNotFoundException e) {
				Log.e("Database", "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "IO exception");
				e.printStackTrace();
				// A partly written copy is removed, so the next call copies the database again.
				new File(databaseFilename).delete();
			}
		} catch (Exception e) {
		}
		return success;
	}
}
