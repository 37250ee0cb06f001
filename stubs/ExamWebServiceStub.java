/*
 * Stand-in for the exam web service, which can't be had here. It answers the SOAP 1.1 methods that
 * com.android.net.ExamWebServiceUtil calls, computing each answer from tables loaded from an XML data
 * file (stubs/sample-data.xml: one element per row, named after its table, one attribute per field),
 * and keeps what is uploaded in memory to serve it back. Its licence methods always refuse and its
 * order methods answer unpaid. JDK only; listens on 127.0.0.1.
 *   java stubs/ExamWebServiceStub.java stubs/sample-data.xml 18089
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ExamWebServiceStub {

	/** Table and key field; the first eight are the base items 1..8 of LoadRemoteBaseItemChangeList. */
	private static final String[][] TABLES = { { "courseclass", "classid" }, { "coursesubclass", "subclassid" }, { "course", "courseid" }, { "district", "dccode" },
			{ "sys_cussetting", "name" }, { "serialcodetype", "typecode" }, { "sys_message", "msgid" }, { "sys_photoad", "adid" }, { "coursechapter", "chapterid" },
			{ "courseoutline", "outlineid" }, { "coursesubject", "subjectid" }, { "tableimage", "id" }, { "writenoteaudit", "id" }, { "writeerroraudit", "id" },
			{ "registorder", "orderid" } };
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** Table, or table/courseid, to the newest date a row of it was deleted. */
	private final Map<String, String> deleted = new HashMap<>();
	private HttpServer server;
	private ExecutorService pool;
	private long nextId = 1;
	private long lastStamp;

	/** Loads the data file and listens on 127.0.0.1:port (0: a free port). */
	public static ExamWebServiceStub start(File dataFile, int port) throws Exception {
		ExamWebServiceStub s = new ExamWebServiceStub();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		for (Element e : kids(root)) {
			Map<String, String> row = new LinkedHashMap<>();
			NamedNodeMap a = e.getAttributes();
			for (int i = 0; i < a.getLength(); i++)
				row.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
			s.t(e.getTagName()).add(row);
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newFixedThreadPool(8);
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		ExamWebServiceStub s = start(new File(args.length > 0 ? args[0] : "stubs/sample-data.xml"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Exam web service stand-in at " + s.getUrl());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL for CommonSetting.WebServiceUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Sets a field of a row (adding the row when missing) and its changedate to now. */
	public synchronized void updateRow(String table, String key, String field, String value) {
		Map<String, String> row = find(table, key);
		if (row == null) {
			row = new LinkedHashMap<>();
			row.put(keyOf(table), key);
			t(table).add(row);
		}
		row.put(field, value);
		row.put("changedate", stamp());
	}

	/** Removes a row and records the deletion date for its table (and its course). */
	public synchronized void deleteRow(String table, String key) {
		Map<String, String> row = find(table, key);
		if (row == null)
			return;
		t(table).remove(row);
		String d = stamp();
		deleted.put(table, d);
		if (row.containsKey("courseid"))
			deleted.put(table + "/" + row.get("courseid"), d);
	}

	// ---------------------------------------------------------------- SOAP

	private void handle(HttpExchange ex) throws IOException {
		String answer;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(in);
			if (doc.getElementsByTagNameNS("*", "User").getLength() == 0)
				throw new IllegalStateException("缺少身份验证信息");
			Element call = kids((Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0)).get(0);
			String m = call.getLocalName();
			Map<String, Element> p = new HashMap<>();
			for (Element e : kids(call))
				p.put(e.getLocalName().toLowerCase(), e);
			synchronized (this) {
				answer = "<" + m + "Response xmlns=\"http://tempuri.org/\">" + answer(m, p) + "</" + m + "Response>";
			}
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** The content of the method's response element: its result, then any ref parameter. */
	private String answer(String m, Map<String, Element> p) {
		Function<String, String> v = n -> p.containsKey(n) ? p.get(n).getTextContent() : "";
		StringBuilder r = new StringBuilder();
		String extra = "";
		switch (m) {
		case "GetServerTime" -> r.append(fmt(new Date()));
		case "LoadRemoteBaseItemChangeList" -> {
			for (int i = 0; i < 8; i++) {
				String tbl = TABLES[i][0], del = deleted.getOrDefault(tbl, "");
				row(r, Map.of("id", "" + (i + 1), "itemname", tbl, "updatedate", max(newest(t(tbl)), del), "deletedate", del));
			}
		}
		case "LoadBaseItemUpdateNewData" -> {
			String tbl = v.apply("itemname").toLowerCase(), date = v.apply("date");
			int i = 0;
			while (i < 8 && !TABLES[i][0].equals(tbl))
				i++;
			if (i == 8)
				throw new IllegalArgumentException("未知的同步项目：" + tbl);
			for (Map<String, String> row : t(tbl))
				if (row.getOrDefault("changedate", "").compareTo(date) > 0) {
					Map<String, String> out = new LinkedHashMap<>(row);
					out.put("key", row.get(TABLES[i][1]));
					row(r, out);
				}
		}
		case "LoadTableImage" -> {
			Map<String, String> out = new LinkedHashMap<>();
			out.put("tblname", v.apply("tablename"));
			out.put("sourceid", v.apply("sourceid"));
			for (Map<String, String> img : t("tableimage"))
				if (img.get("tblname").equals(out.get("tblname")) && img.get("sourceid").equals(out.get("sourceid")))
					out.putAll(img);
			row(r, out);
		}
		case "LoadNewCourseChapter_HadDistrice", "LoadNewCourseOutline", "LoadNewCourseSubject_HadDistrict" -> {
			String tbl = m.contains("Chapter") ? "coursechapter" : m.contains("Outline") ? "courseoutline" : "coursesubject";
			String last = v.apply("sblastdatestr"), district = v.apply("district"), newest = "";
			boolean subject = tbl.equals("coursesubject"), trial = toInt(v.apply("coursetype")) <= 0, entity = Boolean.parseBoolean(v.apply("isreturnentity"));
			for (Map<String, String> row : course(tbl, v.apply("courseid"), last)) {
				Map<String, String> ch = subject ? find("coursechapter", row.get("chapterid")) : row;
				String dc = ch == null ? "" : ch.getOrDefault("dcname", "");
				if (!district.isEmpty() && !dc.isEmpty() && !dc.equals(district))
					continue;
				if (subject && trial && (ch == null || !"true".equals(ch.get("allowtest"))))
					continue;
				newest = max(newest, row.get("changedate"));
				if (subject && entity) {
					Map<String, String> full = full(tbl, row), out = new LinkedHashMap<>();
					for (String f : new String[] { "subjectid", "chapterid", "index", "subjecttype", "score" })
						out.put(f, full.get(f));
					row(r, out);
				} else
					r.append("<int>").append(row.get(keyOf(tbl))).append("</int>");
			}
			extra = "<sblastdatestr>" + (newest.isEmpty() ? last : newest) + "</sblastdatestr>";
		}
		case "CheckCourseHadNewUpdate" -> {
			String id = v.apply("courseid"), last = v.apply("lastdate");
			boolean b = false;
			for (String tbl : new String[] { "coursechapter", "courseoutline", "coursesubject" })
				b |= !course(tbl, id, last).isEmpty() || deleted.getOrDefault(tbl + "/" + id, "").compareTo(last) > 0;
			r.append(b);
		}
		case "LoadCourseChapterInfo" -> info(r, "coursechapter", v.apply("chapterid"), null);
		case "LoadCourseOutlineInfo" -> info(r, "courseoutline", v.apply("outlineid"), null);
		case "LoadCourseSubjectInfo" -> info(r, "coursesubject", v.apply("subjectid"), null);
		case "LoadCourseSubjectListInfo" -> {
			for (Element e : kids(p.get("subjectids")))
				info(r, "coursesubject", e.getTextContent(), v.apply("courseid"));
		}
		case "LoadSubjectImageList" -> {
			for (Map<String, String> img : t("tableimage"))
				if (img.get("tblname").startsWith("coursesubject") && img.get("sourceid").equals(v.apply("subjectid")))
					row(r, img);
		}
		case "UploadWriteNote", "UploadWriteError" -> {
			List<Map<String, String>> lst = t(m.equals("UploadWriteNote") ? "writenote" : "writeerror");
			Map<String, String> row = params(p);
			lst.removeIf(x -> x.get("id").equals(row.get("id")) && x.get("userid").equals(row.get("userid")));
			lst.add(row);
		}
		case "UploadSimulationLog" -> t("simulationlog").add(params(p));
		case "ClearSubjectHistory" -> t("subjecthistory").removeIf(x -> x.get("cusid").equals(v.apply("cusid")));
		case "UploadSubjectHistory" -> {
			for (Element e : kids(p.get("subjects"))) {
				Map<String, String> row = new LinkedHashMap<>();
				for (Element f : kids(e))
					row.put(f.getLocalName(), f.getTextContent());
				row.put("cusid", v.apply("cusid"));
				row.put("machineid", v.apply("machineid"));
				t("subjecthistory").removeIf(x -> x.get("cusid").equals(row.get("cusid")) && x.get("subjectid").equals(row.get("subjectid")));
				t("subjecthistory").add(row);
			}
		}
		case "UploadSimulationPaper" -> {
			Map<String, String> paper = params(p), old = null;
			for (Map<String, String> x : t("simulationpaper"))
				if (x.get("cusid").equals(paper.get("cusid")) && (x.get("serverpaperid").equals(paper.get("serverpaperid"))
						|| x.get("machineid").equals(paper.get("machineid")) && x.get("paperid").equals(paper.get("paperid"))))
					old = x;
			final String id = old != null ? old.get("serverpaperid") : String.valueOf(nextId++);
			t("simulationpaper").remove(old);
			t("simulationpaperdetail").removeIf(x -> x.get("serverpaperid").equals(id));
			paper.put("serverpaperid", id);
			t("simulationpaper").add(paper);
			for (Element e : kids(p.get("details"))) {
				Map<String, String> d = new LinkedHashMap<>();
				for (Element f : kids(e))
					d.put(f.getLocalName(), f.getTextContent());
				d.put("serverpaperid", id);
				t("simulationpaperdetail").add(d);
			}
			r.append(id);
		}
		case "DownloadSubjectHistory", "DownloadSimulationPaperHistory" -> {
			boolean papers = m.contains("Paper");
			String start = v.apply("startdate"), machine = v.apply("machineid");
			for (Map<String, String> x : t(papers ? "simulationpaper" : "subjecthistory"))
				if (x.get("cusid").equals(v.apply("cusid")) && (machine.isEmpty() || machine.equals(x.get("machineid"))) && (start.isEmpty()
						|| max(x.getOrDefault(papers ? "createdate" : "answerdate", ""), x.getOrDefault(papers ? "examtime" : "rememberdate", "")).compareTo(start) >= 0))
					row(r, x);
		}
		case "DownloadSimulationPaperDetailHistory" -> {
			for (Map<String, String> x : t("simulationpaperdetail"))
				if (x.get("serverpaperid").equals(v.apply("serverpaperid")))
					row(r, x);
		}
		case "DownloadWriteNoteHistory" -> {
			for (Map<String, String> x : t("writenote"))
				if (x.get("userid").equals(v.apply("userid"))) {
					Map<String, String> out = new LinkedHashMap<>(x);
					out.put("status", audited("writenoteaudit", x.get("userid"), x.get("id")) ? "1" : "0");
					row(r, out);
				}
		}
		case "CheckWriteNoteIsAudited" -> r.append(audited("writenoteaudit", v.apply("userid"), v.apply("id")));
		case "CheckWriteErrorIsAudited" -> r.append(audited("writeerroraudit", v.apply("userid"), v.apply("id")));
		case "RegistSerialCode" -> r.append("<int>0</int><int>0</int>");
		case "CheckSerialCode" -> r.append("注册码无效：服务器不能确认此注册码");
		case "CreateRegistOrderBySerialCode" -> r.append(0);
		case "CreateRegistOrderByCash" -> {
			Map<String, String> type = find("serialcodetype", v.apply("typecode"));
			if (type == null)
				r.append(0);
			else {
				Map<String, String> order = params(p);
				order.put("orderid", String.valueOf(nextId++));
				order.put("price", type.get("price"));
				order.put("paid", "false");
				order.put("createdate", fmt(new Date()));
				t("registorder").add(order);
				r.append(order.get("orderid"));
			}
		}
		case "AuditRegistOrder" -> r.append(find("registorder", v.apply("orderid")) == null ? "订单不存在" : "订单未付款，不能开通");
		case "DeleteRegistOrder" -> t("registorder").removeIf(x -> x.get("orderid").equals(v.apply("orderid")));
		default -> throw new IllegalArgumentException("未知的方法：" + m);
		}
		return "<" + m + "Result>" + r + "</" + m + "Result>" + extra;
	}

	// ---------------------------------------------------------------- tables

	private List<Map<String, String>> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private static String keyOf(String table) {
		for (String[] tk : TABLES)
			if (tk[0].equals(table))
				return tk[1];
		return "id";
	}

	private Map<String, String> find(String table, String key) {
		for (Map<String, String> row : t(table))
			if (String.valueOf(key).equals(row.get(keyOf(table))))
				return row;
		return null;
	}

	/** The course's rows changed after the date. */
	private List<Map<String, String>> course(String table, String courseId, String after) {
		List<Map<String, String>> lst = new ArrayList<>();
		for (Map<String, String> row : t(table))
			if (courseId.equals(row.get("courseid")) && row.getOrDefault("changedate", "").compareTo(after) > 0)
				lst.add(row);
		return lst;
	}

	/** A copy of the row with its computed fields: a chapter's question count, a question's default score. */
	private Map<String, String> full(String table, Map<String, String> row) {
		Map<String, String> out = new LinkedHashMap<>(row);
		if (table.equals("coursechapter") && !row.containsKey("count")) {
			int n = 0;
			for (Map<String, String> s : t("coursesubject")) {
				Map<String, String> ch = find("coursechapter", s.get("chapterid"));
				if (ch != null && ch.get("courseid").equals(row.get("courseid")) && ch.get("type").equals(row.get("type"))
						&& ch.get("chaptercode").startsWith(row.get("chaptercode")))
					n++;
			}
			out.put("count", String.valueOf(n));
		}
		if (table.equals("coursesubject") && !row.containsKey("score")) {
			Map<String, String> set = find("sys_cussetting", "isubjectscore" + row.get("subjecttype"));
			out.put("score", set == null ? "0" : set.get("value"));
		}
		return out;
	}

	private void info(StringBuilder r, String table, String key, String courseId) {
		Map<String, String> row = find(table, key);
		if (row != null && (courseId == null || courseId.equals(row.get("courseid"))))
			row(r, full(table, row));
	}

	private boolean audited(String table, String userId, String id) {
		for (Map<String, String> a : t(table))
			if (a.get("id").equals(id) && (a.getOrDefault("userid", "").isEmpty() || a.get("userid").equals(userId)))
				return true;
		return false;
	}

	private static Map<String, String> params(Map<String, Element> p) {
		Map<String, String> row = new LinkedHashMap<>();
		for (Map.Entry<String, Element> e : p.entrySet())
			if (kids(e.getValue()).isEmpty())
				row.put(e.getKey(), e.getValue().getTextContent());
		return row;
	}

	private static String newest(List<Map<String, String>> rows) {
		String d = "";
		for (Map<String, String> row : rows)
			d = max(d, row.getOrDefault("changedate", ""));
		return d;
	}

	// ---------------------------------------------------------------- helpers

	private static List<Element> kids(Element e) {
		List<Element> lst = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				lst.add((Element) n);
		return lst;
	}

	private static void row(StringBuilder r, Map<String, String> row) {
		r.append("<row>");
		for (Map.Entry<String, String> e : row.entrySet())
			r.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		r.append("</row>");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String max(String a, String b) {
		return a.compareTo(b) >= 0 ? a : b;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** Now, but always later than the previous stamp, so each change is seen as newer. */
	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, lastStamp + 1000);
		return fmt(new Date(lastStamp));
	}
}
