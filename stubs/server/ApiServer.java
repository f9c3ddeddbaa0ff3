// Stand-in for the app's API server (api.service.example:80 in ApiClient) and its file host; data in memory.
//
// Run: java stubs/server/ApiServer.java [apiPort] [filePort]   (or -DapiPort= -DfilePort=; defaults 80 and 8110)
// apiPort answers ApiClient's POSTs (multipart/form-data) and serves the stored files by GET;
// filePort serves the same files (what -Drentavel.fileHost points the app at). Both bind 127.0.0.1.
// SMS and mail codes are printed here: "SMS <mobile> <code>", "MAIL <email> <code>".
//
// The carrier's part (a call forwarded to the service, i.e. a missed call), no token:
//   POST /Carrier/ForwardCall  multipart fields: called (one of an account's numbers), caller,
//   type (2 busy, 3 no reply, 4 unreachable), optional wait (seconds waited, default 12), optional
//   area (caller's region), optional file part LeaveWord (the voice message left).
//   curl -F called=13800000001 -F caller=13900000002 -F type=3 -F LeaveWord=@msg.wav http://127.0.0.1/Carrier/ForwardCall
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class ApiServer {
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Random RND = new Random();
	static final Map<String, Account> accounts = new HashMap<>(); // by mobile
	static final Map<String, Account> tokens = new HashMap<>();
	static final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code sent
	/**
	 * Uploads and generated files live only in this map, so nothing reaches disk and all of them
	 * are lost when the process stops.
	 */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>(); // GET path -> bytes
	static final List<Map<String, Object>> manVoices = new ArrayList<>(), sysVoices = new ArrayList<>(), ads = new ArrayList<>();
	static final int[] PRICES = { 0, 0, 200, 500, 1000 }, MONTHS = { 0, 0, 1, 3, 12 }; // by membership Type
	static int nextId = 10000;

	static class Account {
		String mobile, password, weixin = "", lastSync;
		boolean ownPassword;
		int balance;
		long duration;
		Map<String, Object> card = new LinkedHashMap<>(); // membershipCard as Login answers it
		List<Map<String, Object>> phones = new ArrayList<>(), voices = new ArrayList<>(), missed = new ArrayList<>(), coins = new ArrayList<>();
		Map<String, String> mailCodes = new HashMap<>();
	}

	public static void main(String[] args) throws Exception {
		int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("apiPort", 80);
		int filePort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("filePort", 8110);
		seed();
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
		api.createContext("/", ex -> serve(ex, true));
		HttpServer fileHost = HttpServer.create(new InetSocketAddress("127.0.0.1", filePort), 0);
		fileHost.createContext("/", ex -> serve(ex, false));
		for (HttpServer s : new HttpServer[] { api, fileHost }) {
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("ApiServer on 127.0.0.1:" + apiPort + ", files also on 127.0.0.1:" + filePort);
	}

	// system voices (3901-3906 among ManVoice, one SysVoice group) and ads, with generated files
	static void seed() throws IOException {
		String[] names = { "不方便接听", "关机", "开车中", "会议中", "飞行中", "出国中" };
		for (int i = 0; i < names.length; i++)
			manVoices.add(sysVoice(3901 + i, names[i]));
		sysVoices.add(obj("ID", 1, "Name", "节日问候", "Records", List.of(sysVoice(3911, "新年快乐"), sysVoice(3912, "生日快乐"))));
		String[] adNames = { "开通会员，提醒不漏接", "录一段自己的提示音" };
		for (int i = 1; i <= adNames.length; i++) {
			// Ad pictures are plain one-colour 640 by 240 images drawn at start-up.
			files.put("/Upload/Ad/" + i + ".png", png(i == 1 ? 0xF08A24 : 0x2A8BD6));
			files.put("/Ad/" + i + ".html", ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + adNames[i - 1]
					+ "</h3><img src=\"/Upload/Ad/" + i + ".png\"></body></html>").getBytes(StandardCharsets.UTF_8));
			ads.add(obj("type", 5, "name", adNames[i - 1], "url", "http://api.app.example:80/Ad/" + i + ".html", "img_url", "/Upload/Ad/" + i + ".png"));
		}
	}

	static Map<String, Object> sysVoice(int id, String name) {
		// Each system voice is half a second of generated silence rather than a recording.
		files.put("/Upload/SysVoice/" + id + ".wav", silentWav(500));
		return obj("ID", id, "OldFileName", name + ".wav", "NewFileName", id + ".wav", "FilePath", "Upload/SysVoice/", "AddTime", "2015-01-01 00:00:00");
	}

	static void serve(HttpExchange ex, boolean withApi) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
		try {
			String path = ex.getRequestURI().toString().split("\\?")[0]; // raw: "//x" is no authority here
			if (ex.getRequestMethod().equals("GET")) {
				path = path.replaceAll("/+", "/");
				body = files.get(path);
				if (body == null) {
					status = 404;
					body = new byte[0];
				} else {
					type = mime(path);
				}
			} else if (withApi && ex.getRequestMethod().equals("POST")) {
				Map<String, Object> form = parseMultipart(ex);
				Object answer;
				synchronized (ApiServer.class) {
					answer = route(path, form);
				}
				if (answer == null) {
					status = 404;
				} else if (answer instanceof Number) {
					type = "text/plain; charset=utf-8";
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				} else {
					body = json(answer).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}

	// string parts become Strings; a file part becomes its bytes, its file name under "<name>.filename"
	static Map<String, Object> parseMultipart(HttpExchange ex) throws IOException {
		Map<String, Object> form = new HashMap<>();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.contains("boundary="))
			return form;
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head), data = part.substring(head + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null)
				continue;
			if (fileName != null) {
				form.put(name, bytes);
				form.put(name + ".filename", fileName);
			} else {
				form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static Object route(String path, Map<String, Object> f) {
		String[] p = path.substring(1).split("/", -1);
		if (p.length == 2) {
			switch (p[0] + "/" + p[1]) {
			case "VerificationCode/GetMobileVerCode":
				return mobileCode(s(f, "mobile"));
			case "Account/Login":
				return login(s(f, "account"), s(f, "password"));
			case "MissedCall/GetUnReadCount": {
				Account a = accounts.get(s(f, "account"));
				return a == null ? 0 : (int) a.missed.stream().filter(m -> !(boolean) m.get("IsRead")).count();
			}
			case "Carrier/ForwardCall":
				return forwardCall(f);
			}
			return null;
		}
		if (p.length != 3)
			return null;
		Account a = tokens.get(p[0]);
		if (a == null)
			return error("invalid_token", -996, "登录已失效，请重新登录");
		String r = p[1] + "/" + p[2];
		switch (r) {
		case "Account/SetPassword":
			if (!s(f, "OldPassword").equals(a.password))
				return result(false, "原密码错误");
			a.password = s(f, "NewPassword");
			a.ownPassword = true;
			return result(true, "密码修改成功");
		case "Account/ModifyUserInfo":
			for (String k : new String[] { "Name", "Email", "Address", "HeadImg" })
				a.card.put(k, s(f, k));
			a.card.put("Sex", i(f, "Sex"));
			a.card.put("RemindType", i(f, "RemindType"));
			return result(true, "修改成功");
		case "Account/BindWeiXin":
			a.weixin = s(f, "WeiXin");
			return result(true, "绑定成功");
		case "Account/OpenMembership": {
			int type = i(f, "Type");
			if (type < 2 || type > 4)
				return result(false, "会员类型错误");
			if (a.balance < PRICES[type])
				return result(false, "金币不足，请先充值");
			// Membership is paid only from the in-memory coin balance; no payment service takes
			// part.
			a.balance -= PRICES[type];
			a.coins.add(obj("ID", ++nextId, "Money", -PRICES[type], "Remarks", "开通" + MONTHS[type] + "个月会员", "Time", now()));
			LocalDateTime end = LocalDateTime.parse((String) card(a).get("EndDate"), FMT);
			if ((int) a.card.get("Type") == 1 || end.isBefore(LocalDateTime.now())) {
				a.card.put("StartDate", now());
				end = LocalDateTime.now();
			}
			a.card.put("Type", type);
			a.card.put("EndDate", end.plusMonths(MONTHS[type]).format(FMT));
			return result(true, "开通成功");
		}
		case "FeedBack/Add":
			// Feedback is only printed to the console, neither stored nor forwarded.
			System.out.println("FEEDBACK " + a.mobile + " " + s(f, "Title") + ": " + s(f, "Content"));
			return result(true, "感谢您的反馈");
		case "VerificationCode/GetEmailVerCode": {
			String code = String.format("%06d", RND.nextInt(1000000));
			a.mailCodes.put(s(f, "Email"), code);
			System.out.println("MAIL " + s(f, "Email") + " " + code);
			// Reports the mail as sent, although the code exists only in the console line above
			// and in mailCodes.
			return result(true, "验证码已发送到邮箱");
		}
		case "VerificationCode/ValidateEmailCode":
			if (!s(f, "Code").equals(a.mailCodes.get(s(f, "Email"))))
				return result(false, "验证码错误");
			a.mailCodes.remove(s(f, "Email"));
			a.card.put("Email", s(f, "Email"));
			return result(true, "邮箱绑定成功");
		case "UserPhone/AddPhone": { // adding opens the number (a listed closed one too); at most three numbers
			if (!s(f, "code").equals(smsCodes.get(s(f, "phone"))))
				return result(false, "验证码错误");
			Map<String, Object> ph = phone(a, s(f, "phone"));
			if (ph == null && a.phones.size() >= 3)
				return result(false, "最多只能添加三个号码");
			if (ph != null && (boolean) ((List<Map<String, Object>>) ph.get("Configs")).get(0).get("IsOpen"))
				return result(false, "该号码已添加");
			if (ph == null)
				a.phones.add(ph = newPhone(s(f, "phone")));
			for (Map<String, Object> c : (List<Map<String, Object>>) ph.get("Configs"))
				c.put("IsOpen", true);
			return result(true, "添加成功");
		}
		case "UserPhone/GetPhone":
			return a.phones;
		case "UserPhone/GetConfig": {
			Map<String, Object> ph = phone(a, s(f, "phone"));
			return ph != null ? ph : error("not_found", -1, "号码不存在");
		}
		case "UserPhone/Delete": {
			Map<String, Object> ph = byId(a.phones, i(f, "ids[0]"));
			if (ph == null)
				return result(false, "号码不存在");
			if (a.phones.size() == 1)
				return result(false, "至少保留一个号码");
			a.phones.remove(ph);
			return result(true, "删除成功");
		}
		case "UserPhone/SaveConfig":
		case "UserPhone/SaveAllConfig": {
			// IsOpen is the number's; the prompt and leave-word switch go to that Type (all when none)
			Map<String, Object> ph = phone(a, s(f, "phone"));
			if (ph == null)
				return result(false, "号码不存在");
			int type = i(f, "Type");
			for (Map<String, Object> c : (List<Map<String, Object>>) ph.get("Configs")) {
				c.put("IsOpen", b(f, "IsOpen"));
				if (type < 2 || type > 4 || c.get("Type").equals(type)) {
					c.put("VoiceRecordID", i(f, "VoiceRecordID"));
					if (f.containsKey("IsLeaveWord"))
						c.put("IsLeaveWord", b(f, "IsLeaveWord"));
				}
			}
			return result(true, "设置成功");
		}
		case "VoiceRecord/GetVoice":
			return obj("UserVoice", a.voices, "ManVoice", manVoices, "SysVoice", sysVoices);
		case "VoiceRecord/AddUserVoice": {
			if (!(f.get("VoiceFile") instanceof byte[]))
				return result(false, "没有录音文件");
			String name = ++nextId + ext(f.get("VoiceFile.filename"), ".wav");
			files.put("/Upload/Voice/" + name, (byte[]) f.get("VoiceFile"));
			a.voices.add(obj("ID", nextId, "OldFileName", s(f, "FileName"), "NewFileName", name, "FilePath", "Upload/Voice/", "AddTime", now()));
			return result(true, "上传成功");
		}
		case "VoiceRecord/DeleteUserVoice": {
			Map<String, Object> v = byId(a.voices, i(f, "ID"));
			if (v == null)
				return result(false, "录音不存在");
			a.voices.remove(v);
			files.remove("/Upload/Voice/" + v.get("NewFileName"));
			return result(true, "删除成功");
		}
		case "Image/Upload": {
			if (!(f.get("ImageFile") instanceof byte[]))
				return result(false, "没有图片文件");
			String name = ++nextId + ext(f.get("ImageFile.filename"), ".png");
			files.put("/Upload/Image/" + name, (byte[]) f.get("ImageFile"));
			return obj("result", true, "newFilePath", "/Upload/Image/", "newFileName", name);
		}
		case "MissedCall/GetList": { // the read ones: the unread come from GetUnReadList
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : a.missed)
				if ((boolean) m.get("IsRead"))
					l.add(m);
			return obj("Data", page(l, i(f, "page"), i(f, "rows")));
		}
		case "MissedCall/GetListByCaller": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : a.missed)
				if (m.get("Caller").equals(s(f, "phone")))
					l.add(m);
			return obj("Data", page(l, i(f, "page"), i(f, "rows")));
		}
		case "MissedCall/GetUnReadList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : a.missed)
				if (!(boolean) m.get("IsRead")) {
					m.put("IsRead", true);
					l.add(0, m);
				}
			return l;
		}
		case "MissedCall/Delete": {
			Map<String, Object> m = byId(a.missed, i(f, "ids[0]"));
			if (m == null)
				return result(false, "记录不存在");
			a.missed.remove(m);
			return result(true, "删除成功");
		}
		case "Consumption/GetList":
			return obj("Data", page(a.coins, i(f, "page"), i(f, "rows")));
		case "UserCallStatus/Get": {
			int rank = 1;
			for (Account o : accounts.values())
				if (o.duration > a.duration)
					rank++;
			return obj("DurationOfCall", a.duration, "Ranking", rank, "LastSyncTime", a.lastSync);
		}
		case "UserCallStatus/Sync":
			try {
				a.duration += Long.parseLong(s(f, "DurationOfCall"));
			} catch (NumberFormatException e) {
				return result(false, "通话时长错误");
			}
			a.lastSync = now();
			return result(true, "同步成功");
		case "Advertisement/GetList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> ad : ads)
				if (ad.get("type").equals(i(f, "type")))
					l.add(ad);
			return l;
		}
		}
		return null;
	}

	// a new mobile gets an account whose first number it is and whose password is this first code;
	// the last code sent also logs in, and is what AddPhone checks
	static Object mobileCode(String mobile) {
		if (!mobile.matches("1\\d{10}"))
			return result(false, "请输入正确的手机号码");
		String code = String.format("%06d", RND.nextInt(1000000));
		smsCodes.put(mobile, code);
		if (!accounts.containsKey(mobile)) {
			Account a = new Account();
			a.mobile = mobile;
			a.password = code;
			a.lastSync = now();
			a.card.putAll(obj("Type", 1, "Sex", 1, "RemindType", 1, "ID", ++nextId, "Account", mobile, "Name", "", "Email", "", "Address", "",
					"HeadImg", "", "PhoneCount", 1, "StartDate", now(), "EndDate", now(), "IsNewUser", true));
			a.phones.add(newPhone(mobile));
			accounts.put(mobile, a);
		}
		System.out.println("SMS " + mobile + " " + code);
		return result(true, "验证码已发送");
	}

	static Object login(String mobile, String password) {
		Account a = accounts.get(mobile);
		if (a == null || !(password.equals(a.password) || password.equals(smsCodes.get(mobile))))
			return obj("error", "invalid_grant", "error_description", "帐号或密码错误"); // a token endpoint's refusal
		// Tokens are random and held only in memory: nothing here removes one, so each stays valid
		// until the process stops, and a restart voids them all.
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		Map<String, Object> card = new LinkedHashMap<>(card(a));
		a.card.put("IsNewUser", false);
		return obj("access_token", token, "Account", mobile, "membershipCard", card, "membershipBalance", a.balance);
	}

	// the membership card, with the phone count and an expired membership back to Type 1
	static Map<String, Object> card(Account a) {
		if ((int) a.card.get("Type") > 1 && LocalDateTime.parse((String) a.card.get("EndDate"), FMT).isBefore(LocalDateTime.now()))
			a.card.put("Type", 1);
		a.card.put("PhoneCount", a.phones.size());
		return a.card;
	}

	// the carrier forwarded a call to the service: a missed call for each account holding that number,
	// which is open from then on
	static Object forwardCall(Map<String, Object> f) {
		String called = s(f, "called"), caller = s(f, "caller");
		int type = i(f, "type"), wait = f.containsKey("wait") ? i(f, "wait") : 12;
		if (type < 2 || type > 4 || caller.isEmpty())
			return result(false, "type 须为 2、3、4，caller 不能为空");
		String file = null;
		if (f.get("LeaveWord") instanceof byte[]) {
			file = ++nextId + ext(f.get("LeaveWord.filename"), ".wav");
			files.put("/Upload/LeaveWord/" + file, (byte[]) f.get("LeaveWord"));
		}
		int n = 0;
		for (Account a : accounts.values()) {
			Map<String, Object> ph = phone(a, called);
			if (ph == null)
				continue;
			n++;
			ph.put("RemindCount", (int) ph.get("RemindCount") + 1);
			ph.put("LastRemindTime", now());
			for (Map<String, Object> c : (List<Map<String, Object>>) ph.get("Configs"))
				c.put("IsOpen", true);
			a.missed.add(obj("ID", ++nextId, "Type", type, "TelecomOperator", 0, "Called", called, "Caller", caller, "CallTime", now(),
					"WaitLong", wait + ".0", "LeaveWordPath", file == null ? null : "Upload/LeaveWord/", "LeaveWordFile", file,
					"Server", 0, "Area", f.containsKey("area") ? s(f, "area") : "未知", "IsRead", false));
		}
		return n == 0 ? result(false, "号码未登记: " + called) : result(true, "已记录 " + n + " 条未接来电");
	}

	static Map<String, Object> newPhone(String phone) {
		List<Map<String, Object>> configs = new ArrayList<>();
		for (int t = 2; t <= 4; t++)
			configs.add(obj("Type", t, "IsOpen", false, "IsLeaveWord", false, "VoiceRecordID", 0));
		return obj("ID", ++nextId, "Phone", phone, "AddTime", now(), "RemindCount", 0, "LastRemindTime", "", "Configs", configs);
	}

	static Map<String, Object> phone(Account a, String phone) {
		for (Map<String, Object> p : a.phones)
			if (p.get("Phone").equals(phone))
				return p;
		return null;
	}

	static Map<String, Object> byId(List<Map<String, Object>> l, int id) {
		for (Map<String, Object> m : l)
			if (m.get("ID").equals(id))
				return m;
		return null;
	}

	// newest first, 1-based pages
	static List<Object> page(List<Map<String, Object>> l, int page, int rows) {
		List<Object> r = new ArrayList<>();
		for (int k = Math.max(page - 1, 0) * rows; k < l.size() && k < page * rows; k++)
			r.add(l.get(l.size() - 1 - k));
		return r;
	}

	static Map<String, Object> result(boolean ok, String text) {
		return obj("result", ok, "result_text", text);
	}

	static Map<String, Object> error(String error, int code, String text) {
		return obj("error", error, "error_code", code, "error_description", text);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static String s(Map<String, Object> f, String k) {
		return f.get(k) instanceof String ? (String) f.get(k) : "";
	}

	static int i(Map<String, Object> f, String k) {
		try {
			return Integer.parseInt(s(f, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean b(Map<String, Object> f, String k) {
		return s(f, k).equalsIgnoreCase("true");
	}

	static String now() {
		return LocalDateTime.now().format(FMT);
	}

	static String ext(Object fileName, String def) {
		String n = fileName == null ? "" : fileName.toString().toLowerCase();
		return n.matches(".*\\.[a-z0-9]{1,5}") ? n.substring(n.lastIndexOf('.')) : def;
	}

	static String mime(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
				: path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
	}

	static String json(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				j.add(json(e.getKey()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object e : (List<?>) o)
				j.add(json(e));
			return j.toString();
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	// ms milliseconds of 8 kHz 16-bit mono silence
	static byte[] silentWav(int ms) {
		int n = 16 * ms;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n);
		return b.array();
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
