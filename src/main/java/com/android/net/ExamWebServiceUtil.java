/*
 * Each public method names its parameters in pairs, and res or call writes them into a SOAP
 * envelope, posts it with HttpURLConnection and parses the whole reply into a tree of Node
 * objects. Results are read from that tree as plain text, as int items, or as rows mapped onto
 * entity classes by reflection through entity, list and first. The class holds no instance state;
 * the base URL and credentials are read from CommonSetting on every call. Failures surface as
 * exceptions, except in CheckIsOnline, which turns them into false.
 */
package com.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Xml;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseClassEntity;
import com.android.entity.CourseEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubClassEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CusSettingEntity;
import com.android.entity.DistrictEntity;
import com.android.entity.MessageEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.ServerExchangeItemEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.TableImageEntity;
import com.android.entity.WriteNoteEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * SOAP 1.1 client of the exam web service at CommonSetting.WebServiceUrl + SERVICE.
 * A request carries AuthHeader (User, Password) in soap:Header and the method element in soap:Body,
 * one child per parameter: a value as text (dates "yyyy-MM-dd HH:mm:ss"), a list as &lt;int&gt; items
 * or &lt;row&gt; elements whose children are an entity's properties. The answer is
 * &lt;MethodResponse&gt;&lt;MethodResult&gt; text, &lt;int&gt; items or &lt;row&gt; elements &lt;/MethodResult&gt;
 * (a ref parameter follows the result) &lt;/MethodResponse&gt;; a row's children are mapped onto the
 * entity's setters by name, images travel as base64. A soap:Fault is thrown as an Exception.
 */
public class ExamWebServiceUtil {

	/**
	 * Appended directly to CommonSetting.WebServiceUrl, so that base URL has to end with a slash
	 * for the path to join correctly.
	 */
	public static final String SERVICE = "ExamService.asmx";
	/**
	 * Namespace of the AuthHeader and method elements, and the prefix of the SOAPAction header
	 * value.
	 */
	private static final String NS = "http://tempuri.org/";
	/**
	 * Connect and read timeout in milliseconds; CheckIsOnline replaces it only when given a
	 * positive timeout.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Item names accepted by LoadBaseItemUpdateNewData; the name at index i is decoded with
	 * ITEM_CLASSES[i], so both arrays must keep the same length and order.
	 */
	private static final String[] ITEMS = { "courseclass", "coursesubclass", "course", "district", "sys_cussetting", "serialcodetype", "sys_message" };
	private static final Class<?>[] ITEM_CLASSES = { CourseClassEntity.class, CourseSubClassEntity.class, CourseEntity.class, DistrictEntity.class, CusSettingEntity.class, SerialTypeEntity.class, MessageEntity.class };

	/** An element of the answer. */
	private static class Node {
		/**
		 * Local element name, since namespaces are processed; null only for the root made by parse
		 * and the empty node made by res.
		 */
		String name;
		/**
		 * Concatenation of every text event directly inside this element, so a row element also
		 * collects the whitespace between its children.
		 */
		String text = "";
		/**
		 * Children in document order; list and newItems rely on this order for their results.
		 */
		List<Node> kids = new ArrayList<Node>();

		/**
		 * First child whose name matches ignoring case; later children with the same name are not
		 * reachable through this lookup.
		 */
		Node get(String n) {
			for (Node k : kids)
				if (k.name.equalsIgnoreCase(n))
					return k;
			return null;
		}
	}

	// ---------------------------------------------------------------- transport

	/** Posts the call and gives the method's response element; params are name, value pairs. */
	private Node call(int timeout, String method, Object... params) throws Exception {
		// The two header values go through write like any parameter, so they are escaped the same
		// way.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthHeader xmlns=\"" + NS + "\">");
		write(sb, "User", CommonSetting.WebServiceUser);
		write(sb, "Password", CommonSetting.WebServicePassword);
		sb.append("</AuthHeader></soap:Header><soap:Body><").append(method).append(" xmlns=\"" + NS + "\">");
		// params alternates name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// and a non-String name throws ClassCastException.
		for (int i = 0; i < params.length; i += 2)
			write(sb, (String) params[i], params[i + 1]);
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		// Encoded once so the exact byte length is known before fixed-length streaming is set.
		byte[] body = sb.toString().getBytes("UTF-8");
		// A new connection per call; the finally block disconnects it whether the call returns or
		// throws.
		HttpURLConnection conn = (HttpURLConnection) new URL(CommonSetting.WebServiceUrl + SERVICE).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAP 1.1 routing value: the quoted namespace followed by the method name.
			conn.setRequestProperty("SOAPAction", "\"" + NS + method + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// For status 400 and above the error stream is read, because a SOAP fault comes with
			// an error status such as 500 and getInputStream would throw instead.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new Exception("HTTP " + code);
			Node env;
			try {
				// With namespace processing on, soap:Envelope is matched by its local name
				// Envelope.
				env = parse(in).get("Envelope");
			} finally {
				in.close();
			}
			// The answer element is the first child of Body, such as the method's response element
			// or a Fault; a missing envelope, missing body or empty body gives null.
			Node resp = env == null || env.get("Body") == null || env.get("Body").kids.isEmpty() ? null : env.get("Body").kids.get(0);
			if (resp == null)
				throw new Exception("HTTP " + code + ": no SOAP answer");
			// A fault becomes an exception whose message is the faultstring text, or empty when
			// that child is absent.
			if (resp.name.equals("Fault"))
				throw new Exception(str(resp, "faultstring"));
			return resp;
		} finally {
			conn.disconnect();
		}
	}

	/** The result element of the call. */
	private Node res(String method, Object... params) throws Exception {
		// The first child of the response is the result element; without one an empty Node is
		// returned so callers read empty text and no children rather than null.
		Node resp = call(TIMEOUT, method, params);
		return resp.kids.isEmpty() ? new Node() : resp.kids.get(0);
	}

	/**
	 * Builds the whole document in memory with a stack: a start tag adds a child to the element on
	 * top and is pushed, text joins the top element, an end tag pops. For a containing b with text
	 * 1, followed by text 2, a gets text 2 and child b gets text 1.
	 */
	private static Node parse(InputStream in) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, "UTF-8");
		Node root = new Node();
		ArrayDeque<Node> stack = new ArrayDeque<Node>();
		stack.push(root);
		// The first event is START_DOCUMENT, which matches none of the branches below.
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				Node n = new Node();
				n.name = p.getName();
				stack.peek().kids.add(n);
				stack.push(n);
			} else if (e == XmlPullParser.TEXT)
				stack.peek().text += p.getText();
			else if (e == XmlPullParser.END_TAG)
				stack.pop();
		}
		return root;
	}

	/**
	 * Text of the named child, or an empty string when it is absent, so missing fields read as
	 * empty rather than null.
	 */
	private static String str(Node n, String child) {
		Node k = n.get(child);
		return k == null ? "" : k.text;
	}

	/**
	 * Escapes the three characters that would break element content; quotes stay as they are
	 * because values are written only as element text.
	 */
	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Writes a value: a date as "yyyy-MM-dd HH:mm:ss", a list as int items or entity rows. */
	private static void write(StringBuilder sb, String name, Object v) throws Exception {
		sb.append('<').append(name).append('>');
		// Dates are tested first so they are formatted by TypeConvert rather than by toString.
		if (v instanceof Date)
			sb.append(TypeConvert.toDateTimeString((Date) v));
		else if (v instanceof List) {
			for (Object o : (List<?>) v) {
				if (o instanceof Integer)
					write(sb, "int", o);
				else {
					sb.append("<row>");
					// Each public no-argument get or is method becomes a child named by the
					// property in lower case, e.g. getSubjectid gives subjectid; Object's methods,
					// which include getClass, are skipped, and the order follows getMethods.
					for (Method m : o.getClass().getMethods()) {
						String n = m.getName();
						String prop = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : "";
						if (prop.length() == 0 || m.getParameterTypes().length > 0 || m.getDeclaringClass() == Object.class)
							continue;
						Object pv = m.invoke(o);
						// Null properties are left out and Bitmaps are not sent; the value passes
						// through write again, so a Date property gets the same date format.
						if (pv != null && !(pv instanceof Bitmap))
							write(sb, prop.toLowerCase(Locale.US), pv);
					}
					sb.append("</row>");
				}
			}
		} else if (v != null)
			sb.append(esc(String.valueOf(v)));
		// A null value leaves an empty element; other values such as booleans or doubles are
		// written with String.valueOf, e.g. true or 92.5.
		sb.append("</").append(name).append('>');
	}

	// ---------------------------------------------------------------- entities

	/** Maps the row's children onto the entity's setters of the same name (any case). */
	private static <T> T entity(Node row, Class<T> cls) throws Exception {
		// Needs a no-argument constructor this class can reach; otherwise the reflective call
		// throws and the whole result fails.
		T item = cls.getDeclaredConstructor().newInstance();
		// Only public one-argument setters count; each reads the child named after the setter
		// without its set prefix, ignoring case, so setSubjectid reads subjectid or SubjectId.
		for (Method m : cls.getMethods()) {
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1)
				continue;
			Node f = row.get(m.getName().substring(3));
			// Fields absent from the row keep whatever value the entity's constructor gave them.
			if (f == null)
				continue;
			Class<?> t = m.getParameterTypes()[0];
			String s = f.text;
			Object v;
			// The setter's parameter type picks the conversion; a type not listed here, or a
			// Bitmap with empty text, is skipped and its setter is not called.
			if (t == String.class)
				v = s;
			else if (t == int.class || t == Integer.class)
				v = TypeConvert.ToInt(s);
			else if (t == long.class || t == Long.class)
				v = TypeConvert.ToLng(s);
			else if (t == double.class || t == Double.class)
				v = TypeConvert.toDouble(s);
			else if (t == float.class || t == Float.class)
				v = (float) TypeConvert.toDouble(s);
			else if (t == boolean.class || t == Boolean.class)
				v = TypeConvert.toBool(s);
			else if (t == Date.class)
				v = TypeConvert.toDate(s);
			else if (t == Bitmap.class && s.length() > 0) {
				// Base64.DEFAULT accepts line breaks in the text; if the bytes are not an image,
				// decodeByteArray yields null and the setter receives null.
				byte[] b = Base64.decode(s, Base64.DEFAULT);
				v = BitmapFactory.decodeByteArray(b, 0, b.length);
			} else
				continue;
			// An exception inside the setter arrives wrapped in InvocationTargetException and
			// fails the conversion of the whole result.
			m.invoke(item, v);
		}
		return item;
	}

	/**
	 * One entity per child of the result, in document order; every child is treated as a row
	 * whatever its name.
	 */
	private static <T> ArrayList<T> list(Node result, Class<T> cls) throws Exception {
		ArrayList<T> lst = new ArrayList<T>();
		for (Node row : result.kids)
			lst.add(entity(row, cls));
		return lst;
	}

	/**
	 * Null when the result has no rows; any rows after the first are ignored.
	 */
	private static <T> T first(Node result, Class<T> cls) throws Exception {
		return result.kids.isEmpty() ? null : entity(result.kids.get(0), cls);
	}

	// ---------------------------------------------------------------- base data

	public String GetServerTime() throws Exception {
		// The server's time text is returned unparsed.
		return res("GetServerTime").text;
	}

	/** Whether the server answers GetServerTime within timeout milliseconds; never throws. */
	public boolean CheckIsOnline(int timeout) {
		try {
			// A timeout of zero or less falls back to the 30-second default.
			Node resp = call(timeout > 0 ? timeout : TIMEOUT, "GetServerTime");
			// Online means a result element came back with non-empty text; an empty result counts
			// as offline.
			return !resp.kids.isEmpty() && resp.kids.get(0).text.length() > 0;
		} catch (Throwable e) {
			// Throwable is caught, so runtime exceptions and errors during the call also give
			// false.
			return false;
		}
	}

	/**
	 * Keyed by each row's id; a later row with the same id replaces an earlier one.
	 */
	public HashMap<Integer, ServerExchangeItemEntity> LoadRemoteBaseItemChangeList() throws Exception {
		HashMap<Integer, ServerExchangeItemEntity> hm = new HashMap<Integer, ServerExchangeItemEntity>();
		for (ServerExchangeItemEntity item : list(res("LoadRemoteBaseItemChangeList"), ServerExchangeItemEntity.class))
			hm.put(item.getId(), item);
		return hm;
	}

	/** The item's rows changed after date (all when date is ""), keyed by the row's key. */
	public HashMap<String, Object> LoadBaseItemUpdateNewData(String itemName, String date) throws Exception {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		Node result = res("LoadBaseItemUpdateNewData", "itemName", itemName, "date", date);
		// The item name picks the entity class by its position in ITEMS, ignoring case, e.g.
		// course maps rows to CourseEntity; an unknown name gives an empty map even when rows
		// arrived. Rows are keyed by their key child, so rows without one collide under the empty
		// string.
		for (int i = 0; i < ITEMS.length; i++)
			if (ITEMS[i].equalsIgnoreCase(itemName))
				for (Node row : result.kids)
					hm.put(str(row, "key"), entity(row, ITEM_CLASSES[i]));
		return hm;
	}

	/** The row's image; its image is null when the server has none. */
	public TableImageEntity LoadTableImage(String tableName, String sourceId) throws Exception {
		return first(res("LoadTableImage", "tableName", tableName, "sourceId", sourceId), TableImageEntity.class);
	}

	// ---------------------------------------------------------------- course content

	/** Ids (or subject rows) changed after the date in sblastdatestr, which gets the newest date listed. */
	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> newItems(String method, int courseId, int courseType, String district, StringBuilder sblastdatestr, boolean isReturnEntity) throws Exception {
		// Unlike res, the whole response is kept because the sblastdatestr reference parameter
		// comes back beside the result; the builder's current content is sent as the starting
		// date.
		Node resp = call(TIMEOUT, method, "courseId", courseId, "courseType", courseType, "district", district, "sblastdatestr", sblastdatestr, "isReturnEntity", isReturnEntity);
		ArrayList<Object> lst = new ArrayList<Object>();
		// Children named row become CourseSubjectEntity objects and every other child is read as
		// an int.
		if (!resp.kids.isEmpty())
			for (Node k : resp.kids.get(0).kids)
				lst.add(k.name.equals("row") ? entity(k, CourseSubjectEntity.class) : (Object) TypeConvert.ToInt(k.text));
		String last = str(resp, "sblastdatestr");
		// The caller's builder is replaced only when items were listed and a date came back, so an
		// empty answer leaves the next call's starting point unchanged.
		if (lst.size() > 0 && last.length() > 0) {
			sblastdatestr.setLength(0);
			sblastdatestr.append(last);
		}
		// The element type is not checked here; callers that declare Integer results pass
		// isReturnEntity as false.
		return (ArrayList<T>) lst;
	}

	public ArrayList<Integer> LoadNewCourseChapter_HadDistrice(int courseId, int courseType, String district, StringBuilder sblastdatestr) throws Exception {
		// With isReturnEntity false the server is asked for ids only, each read as an int.
		return newItems("LoadNewCourseChapter_HadDistrice", courseId, courseType, district, sblastdatestr, false);
	}

	public ArrayList<Integer> LoadNewCourseOutline(int courseId, int courseType, String district, StringBuilder sblastdatestr) throws Exception {
		return newItems("LoadNewCourseOutline", courseId, courseType, district, sblastdatestr, false);
	}

	/** Subject ids, or with isReturnEntity CourseSubjectEntity rows (subjectid, chapterid, index, subjecttype, score). */
	public ArrayList<Object> LoadNewCourseSubject_HadDistrict(int courseId, int courseType, String district, StringBuilder sblastdatestr, boolean isReturnEntity) throws Exception {
		// With false the list holds Integer ids; with true, row children become
		// CourseSubjectEntity objects and any other children still become ints.
		return newItems("LoadNewCourseSubject_HadDistrict", courseId, courseType, district, sblastdatestr, isReturnEntity);
	}

	public boolean CheckCourseHadNewUpdate(int courseId, int courseType, int updateobj, String lastdate) throws Exception {
		return TypeConvert.toBool(res("CheckCourseHadNewUpdate", "courseId", courseId, "courseType", courseType, "updateobj", updateobj, "lastdate", lastdate).text);
	}

	public CourseChapterEntity LoadCourseChapterInfo(int chapterId) throws Exception {
		// Null when no row comes back for the id; the outline and subject lookups below behave the
		// same way.
		return first(res("LoadCourseChapterInfo", "chapterId", chapterId), CourseChapterEntity.class);
	}

	public CourseOutlineEntity LoadCourseOutlineInfo(int outlineId) throws Exception {
		return first(res("LoadCourseOutlineInfo", "outlineId", outlineId), CourseOutlineEntity.class);
	}

	public CourseSubjectEntity LoadCourseSubjectInfo(int subjectId) throws Exception {
		return first(res("LoadCourseSubjectInfo", "subjectId", subjectId), CourseSubjectEntity.class);
	}

	public HashMap<Integer, CourseSubjectEntity> LoadCourseSubjectListInfo(int courseId, List<Integer> subjectIds) throws Exception {
		HashMap<Integer, CourseSubjectEntity> hm = new HashMap<Integer, CourseSubjectEntity>();
		// The ids are sent as int items inside subjectIds; the map is keyed by each row's subject
		// id, a later duplicate replacing the earlier one.
		for (CourseSubjectEntity item : list(res("LoadCourseSubjectListInfo", "courseId", courseId, "subjectIds", subjectIds), CourseSubjectEntity.class))
			hm.put(item.getSubjectid(), item);
		return hm;
	}

	/** The subject's images; tblname is "coursesubject" followed by the flag ("0", or "type_index"). */
	public ArrayList<TableImageEntity> LoadSubjectImageList(int subjectId) throws Exception {
		return list(res("LoadSubjectImageList", "subjectId", subjectId), TableImageEntity.class);
	}

	// ---------------------------------------------------------------- user data

	public void UploadWriteNote(long id, int subjectId, String noteText, Date changeDate, String userId) throws Exception {
		// The change date goes in date-time format through write; the answer is read only so that
		// a fault surfaces as an exception.
		res("UploadWriteNote", "id", id, "subjectid", subjectId, "notetext", noteText, "changedate", changeDate, "userid", userId);
	}

	public void UploadWriteError(long id, int subjectId, int errorType, String errorText, Date changeDate, String userId) throws Exception {
		res("UploadWriteError", "id", id, "subjectid", subjectId, "errortype", errorType, "errortext", errorText, "changedate", changeDate, "userid", userId);
	}

	public void UploadSimulationLog(int courseId, String cusCode, String userId, String chapterName, int useTime, double myScore, double totalScore, int testCount, double preScore, Date changeDate) throws Exception {
		// Doubles are written with String.valueOf, e.g. 92.5, and changeDate in date-time format.
		res("UploadSimulationLog", "courseid", courseId, "cuscode", cusCode, "userid", userId, "chaptername", chapterName, "usetime", useTime, "myscore", myScore,
				"totalscore", totalScore, "testcount", testCount, "prescore", preScore, "changedate", changeDate);
	}

	public void ClearSubjectHistory(int cusId) throws Exception {
		res("ClearSubjectHistory", "cusid", cusId);
	}

	public void UploadSubjectHistory(int cusId, String machineId, List<CourseSubjectEntity> subjects) throws Exception {
		// Each subject goes as a row element of its getters' values named in lower case; Bitmap
		// and null properties are left out.
		res("UploadSubjectHistory", "cusid", cusId, "machineid", machineId, "subjects", subjects);
	}

	/** Gives the server's paper id. */
	public long UploadSimulationPaper(int cusId, String machineId, int paperId, int courseId, String paperName, int totalTime, double totalScore, double score, int exam, int fromChapter,
			int subjectCount, int type0Count, int type1Count, int type2Count, int type3Count, int type4Count, int type5Count, String createDate, String examTime, int useTime,
			long serverPaperId, List<SimulationPaperDetailEntity> details) throws Exception {
		// createDate and examTime are sent as text, as given, unlike the Date parameters of the
		// other uploads; details go as row elements and the result text is parsed with ToLng.
		return TypeConvert.ToLng(res("UploadSimulationPaper", "cusid", cusId, "machineid", machineId, "paperid", paperId, "courseid", courseId, "papername", paperName,
				"totaltime", totalTime, "totalscore", totalScore, "score", score, "exam", exam, "fromchapter", fromChapter, "subjectcount", subjectCount,
				"type0count", type0Count, "type1count", type1Count, "type2count", type2Count, "type3count", type3Count, "type4count", type4Count, "type5count", type5Count,
				"createdate", createDate, "examtime", examTime, "usetime", useTime, "serverpaperid", serverPaperId, "details", details).text);
	}

	public List<CourseSubjectEntity> DownloadSubjectHistory(int cusId, String machineId, String startDate) throws Exception {
		return list(res("DownloadSubjectHistory", "cusid", cusId, "machineid", machineId, "startdate", startDate), CourseSubjectEntity.class);
	}

	public List<SimulationPaperEntity> DownloadSimulationPaperHistory(int cusId, String machineId, String startDate) throws Exception {
		return list(res("DownloadSimulationPaperHistory", "cusid", cusId, "machineid", machineId, "startdate", startDate), SimulationPaperEntity.class);
	}

	public List<SimulationPaperDetailEntity> DownloadSimulationPaperDetailHistory(long serverPaperId) throws Exception {
		return list(res("DownloadSimulationPaperDetailHistory", "serverpaperid", serverPaperId), SimulationPaperDetailEntity.class);
	}

	public List<WriteNoteEntity> DownloadWriteNoteHistory(String userId) throws Exception {
		return list(res("DownloadWriteNoteHistory", "userid", userId), WriteNoteEntity.class);
	}

	public boolean CheckWriteNoteIsAudited(String userId, long id) throws Exception {
		return TypeConvert.toBool(res("CheckWriteNoteIsAudited", "userid", userId, "id", id).text);
	}

	public boolean CheckWriteErrorIsAudited(String userId, long id) throws Exception {
		return TypeConvert.toBool(res("CheckWriteErrorIsAudited", "userid", userId, "id", id).text);
	}

	// ---------------------------------------------------------------- licence and orders

	/** [serial id, course type]; a serial id of 0 or less is a refusal. */
	public List<Integer> RegistSerialCode(String serialCode, int courseId, String userId, int cusId) throws Exception {
		List<Integer> lst = new ArrayList<Integer>();
		// Every child of the result is read as an int in order, whatever its name; an empty result
		// gives an empty list, so callers must check its size before indexing.
		for (Node k : res("RegistSerialCode", "serialcode", serialCode, "courseid", courseId, "userid", userId, "cusid", cusId).kids)
			lst.add(TypeConvert.ToInt(k.text));
		return lst;
	}

	/** An error text, empty when the registration is valid. */
	public String CheckSerialCode(int serialId, int courseId, int courseType, String userId) throws Exception {
		return res("CheckSerialCode", "serialid", serialId, "courseid", courseId, "coursetype", courseType, "userid", userId).text;
	}

	public long CreateRegistOrderBySerialCode(int cusId, String serialCode, String userId, String ip) throws Exception {
		// The new order's id is parsed from the result text with ToLng.
		return TypeConvert.ToLng(res("CreateRegistOrderBySerialCode", "cusid", cusId, "serialcode", serialCode, "userid", userId, "ip", ip).text);
	}

	public long CreateRegistOrderByCash(int cusId, String serialTypeCode, String userId, String ip) throws Exception {
		return TypeConvert.ToLng(res("CreateRegistOrderByCash", "cusid", cusId, "typecode", serialTypeCode, "userid", userId, "ip", ip).text);
	}

	/** An error text, empty when the order is paid and granted. */
	public String AuditRegistOrder(long orderId) throws Exception {
		return res("AuditRegistOrder", "orderid", orderId).text;
	}

	public void DeleteRegistOrder(long orderId) throws Exception {
		res("DeleteRegistOrder", "orderid", orderId);
	}
}
