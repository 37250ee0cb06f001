/*
 * Tests registration calls against the stub web service, after the base data has been downloaded
 * into a fresh database. The stub refuses serial codes, and orders can be created but never
 * audited as paid, so a course's grant stays a trial. error runs a call and returns its exception
 * message, and fails the test if nothing is thrown. tearDown stops the stub and restores the
 * static service URL, because TestSupport.startServer overwrites it.
 */
package com.android.module.util;

import static com.android.module.util.CourseFixture.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.TestSupport;
import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.entity.SerialTypeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ExamWebServiceStub;

/** Registration against the stand-in, which refuses every serial code and leaves orders unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Captured when the class loads, before any test points the URL at the stub.
	 */
	private static final String URL = CommonSetting.WebServiceUrl;
	private static final String USER = "tester", IP = "127.0.0.1";
	private ExamWebServiceStub stub;
	private CourseUtil u;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		stub = TestSupport.startServer();
		// The course rows and serial types come from this download, so they exist before grants
		// are checked.
		new ClientDataExchange().DownloadBaseItem();
		u = new CourseUtil();
	}

	@After
	public void tearDown() {
		stub.stop();
		CommonSetting.WebServiceUrl = URL;
	}

	private static String error(Callable<?> call) {
		try {
			call.call();
		} catch (Exception x) {
			return x.getMessage();
		}
		// The return after fail is never reached, but the method still needs one because fail is
		// an ordinary method call.
		fail("no error");
		return null;
	}

	private static String courses() {
		return scalar("select group_concat(icourseid||':'||ihadbuy||':'||ifnull(cbuykey,'')) from course");
	}

	@Test
	public void serialCodesAreRefusedAndOrdersStayUnpaid() throws Exception {
		assertEquals(0, u.GetCourseGrant(1, USER));
		String courses = courses();
		// An empty code and an unknown code are refused with different messages.
		assertEquals("信息提供不足，无法注册！", error(() -> u.RegistSerialCode("", 1, USER, 7)));
		assertEquals("错误的注册码！", error(() -> u.RegistSerialCode("ABCD-1234", 1, USER, 7)));
		// Order creation reports a refusal as -1 instead of throwing: an unknown card, or the cash
		// type NONE. The listed type M03 gets a positive order id.
		assertEquals(-1, u.CreateRegistOrderBySerialCode(7, "CARD-1234", 1, USER, IP));
		assertEquals(-1, u.CreateRegistOrderByCash(7, "NONE", 1, USER, IP));
		long order = u.CreateRegistOrderByCash(7, "M03", 1, USER, IP);
		assertTrue(order > 0);
		assertEquals("订单未付款，不能开通", error(() -> {
			u.AuditRegistOrder(order);
			return null;
		}));
		u.DeleteRegistOrder(order);
		// Once the order is deleted, the same id is reported as missing instead of unpaid.
		assertEquals("订单不存在", error(() -> {
			u.AuditRegistOrder(order);
			return null;
		}));
		// None of the refused or unpaid steps has changed any course row.
		assertEquals(courses, courses());
		assertEquals(0, u.GetCourseGrant(1, USER));
	}

	@Test
	public void grantIsATrialUnlessTheKeyHolds() throws Exception {
		// -1 for a course that is not present, 0 for a trial grant.
		assertEquals(-1, u.GetCourseGrant(99, USER));
		assertEquals(0, u.GetCourseGrant(1, USER));
		// After the grant check, course 1's ihadbuy reads -2, and asking again still gives 0 with
		// no serial-code message.
		assertEquals("-2", scalar("select ihadbuy from course where icourseid=1"));
		assertEquals(0, u.GetCourseGrant(1, USER));
		assertEquals("", u.CheckSerialCode(1, USER));

		// a bought course whose key was not made here
		u.ExecuteNonQuery("update course set ihadbuy=2,cbuyserial='" + EncryptUtil.Encrypt("5,ABCD-1234") + "',cbuykey='tampered' where icourseid=2");
		// Course 2 claims a purchase whose cbuykey does not match the code it holds. The grant is
		// -2, and CheckSerialCode now gives a reason where the trial course gave an empty string.
		assertEquals(-2, u.GetCourseGrant(2, USER));
		assertEquals("注册码无效：服务器不能确认此注册码", u.CheckSerialCode(2, USER));
		// ClearRegister leaves course 2 at -2, while course 1 stays a trial at 0.
		u.ClearRegister(2);
		assertEquals(-2, u.GetCourseGrant(2, USER));
		u.ClearRegister(1);
		assertEquals(0, u.GetCourseGrant(1, USER));

		List<String> types = new ArrayList<String>();
		for (SerialTypeEntity t : u.LoadSerialType())
			types.add(t.getTypeCode() + ":" + t.getMonth() + ":" + t.getPrice());
		assertEquals("[M03:3:30.0, Y01:12:98.0]", types.toString());
	}
}
