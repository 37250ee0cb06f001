/*
 * Exercises SqliteHelper against a fresh copy of the bundled database, made before each test:
 * scalar queries, statements with and without bound values, the open and close steps around
 * readers, and nested transactions. The transaction tests show depth counting. Only the outermost
 * CommitTran commits. A single RollbackTran at any depth discards everything and ends the
 * transaction, so a later CommitTran has nothing left to commit.
 */
package com.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.TestSupport;
import com.android.common.util.ProfileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

	private SqliteHelper helper;

	@Before
	public void setUp() {
		// freshDatabase closes the previous test's connection and copies the bundled file again,
		// so rows inserted by one test never reach the next.
		TestSupport.freshDatabase();
		helper = new SqliteHelper();
	}

	private String count() {
		return helper.ExecuteScalar("select count(*) from sys_cussetting");
	}

	@Test
	public void bundledDatabaseIsCopiedAndQueried() {
		assertTrue(new ReleaseDataBase(TestSupport.context()).checkDataBase());
		// Building the database records its path under the dbpath profile key, and that value must
		// equal the static path ReleaseDataBase now uses.
		assertEquals(ReleaseDataBase.DATABASE_PATH,
				ProfileUtil.getValue(TestSupport.context(), "dbpath"));
		assertEquals("8", helper.ExecuteScalar("select count(*) from sys_serverexchangeitem"));
		helper.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values (?,?)",
				new Object[] { "a", "1" });
		// The returned flag tells the caller whether to close afterwards, and the cursor is read
		// and closed before that close.
		boolean mustClose = helper.OpenDataBase();
		Cursor cur = helper.ExecuteDataReader("select cvalue from sys_cussetting where cname=?",
				new String[] { "a" });
		assertTrue(cur.moveToNext());
		assertEquals("1", cur.getString(0));
		cur.close();
		if (mustClose)
			helper.CloseDataBase();
		// a reader that opened the database itself leaves it open for its cursor
		cur = helper.ExecuteDataReader("select cvalue from sys_cussetting", null);
		assertTrue(cur.moveToNext());
		cur.close();
		helper.CloseDataBase();
		// After the explicit close the scalar query still runs, and a query matching no row gives
		// null.
		assertNull(helper.ExecuteScalar("select cvalue from sys_cussetting where cname='none'"));
	}

	@Test
	public void nestedTransactionCommitsOnlyAtTheOutermostCommit() {
		helper.BeginTran();
		helper.BeginTran();
		helper.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values ('a','1')");
		helper.CommitTran();
		assertTrue(helper.HasTransaction());
		helper.CommitTran();
		assertFalse(helper.HasTransaction());
		// count() returns the count as a string, so one committed row reads "1".
		assertEquals("1", count());
	}

	@Test
	public void rollbackAtAnyDepthUndoesAll() {
		helper.BeginTran();
		helper.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values ('a','1')");
		helper.BeginTran();
		helper.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values ('b','2')");
		helper.RollbackTran();
		assertFalse(helper.HasTransaction());
		// Rows removed by the rollback stay removed: this commit finds nothing, and the count
		// remains "0".
		helper.CommitTran();
		assertEquals("0", count());
	}

	@Test
	public void aFailedStatementReachesTheCallerWhichRollsBack() {
		helper.BeginTran();
		try {
			helper.ExecuteNonQuery("insert into sys_cussetting(cname,cvalue) values ('a','1')");
			helper.ExecuteNonQuery("insert into sys_cussetting(nosuchcolumn) values ('b')");
			helper.CommitTran();
		} catch (Exception x) {
			// The unknown column makes ExecuteNonQuery throw to the caller, and the rollback here
			// also undoes the first, successful insert.
			helper.RollbackTran();
		}
		assertFalse(helper.HasTransaction());
		assertEquals("0", count());
	}
}
