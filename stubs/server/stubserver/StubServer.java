// Replacement of the app's backend servers, which can't be had (stubs/server): the account calls under
// /api/authors/v1/, the REST API under /api/grown345/{session}/v1/, the message server (msgServiceUrl
// of the login answer), upload.aspx in both upload styles and the downloads of stored files. Written from
// the app's calls (notes/server-api.md); plain JDK HTTP server + Jackson 1.9, data in memory, seeded at
// start from seed.json. REST answers: {"resultCode","resultText","resultNote": Base64(gzip(JSON))};
// message-server answers: the whole body Base64(gzip({"resultCode","resultText"})), tables as String[][]
// with a header row. Request values the app encodes with StringHelper.stressCode are decoded in reverse.
// Message-server parameters of ChatCommonBiz's calls: JsonGodLogin {"sessionID"}; JsonGtGrown345RegisterClientID
// {"sessionID","clientID"} (JSON or form); JsonMsgDataGet {"messageStamp"}; JsonGroupSet createGroupAndMembers
// {"group_id"?,"group_name","group_type","members":[{"members_user"} or ids]}, addMember {"members_groupid",
// "members":[...]}, modifyMember [{"members_id",fields}].
// Run alone: see README (java -cp <jackson jars> stubs/server/stubserver/StubServer.java [seed.json]).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unchecked")
public final class StubServer implements HttpHandler {
	public static final String BASE = "http://app.edu-service.example:345";
	public static final String MSG = BASE + "/msgsrv";
	static final ObjectMapper JSON = new ObjectMapper();
	static final String TEACHER = "teacher", PARENT = "parent", EXPERT = "expert";
	static final int OPEN = 1, UNSUBMISS = 0, SUBMISS = 1, PAST = 2, UNPAST = 3;
	static final String REC_CLOSE = "0", REC_LOOK = "2", KIND_ARTICLE = "100", KIND_QUESTION = "200";
	static final String[] GROUP_COLS = {"group_id", "group_name", "group_alias", "group_type", "group_flag",
			"group_qrcode", "group_limit", "group_photo", "group_microcommunity", "group_project", "group_own",
			"group_org", "group_memberscount", "group_isown", "group_anonymous", "group_lastcustomer", "group_city",
			"group_communitytype", "group_public", "group_sta", "group_local_img", "group_thum_img",
			"group_firstdate", "group_lastdate"};
	static final String[] MEMBER_COLS = {"members_id", "members_groupid", "members_user", "members_name",
			"members_photo", "members_type", "members_remark", "members_sta", "members_org", "members_system",
			"members_wechatkey", "members_firstdate", "members_lastdate"};
	static final String[] MSG_COLS = {"message_id", "message_from", "message_fromname", "message_fromtype",
			"message_fromorg", "message_body", "message_type", "message_sta", "msg_send_sta", "message_websrv",
			"message_ext", "message_important", "message_groupid", "message_to", "message_fromphoto",
			"message_totype", "message_toorg", "message_stamp", "msg_local_path", "message_firstdate",
			"message_lastdate"};
	private static HttpServer http;

	final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), articles = new LinkedHashMap<>(),
			exps = new LinkedHashMap<>(), questions = new LinkedHashMap<>(), answers = new LinkedHashMap<>(),
			comments = new LinkedHashMap<>(), portfolios = new LinkedHashMap<>(), scores = new LinkedHashMap<>(),
			evals = new LinkedHashMap<>(), sets = new LinkedHashMap<>(), videos = new LinkedHashMap<>(),
			vcomments = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>(), clientIds = new HashMap<>(), reads = new HashMap<>(),
			favorites = new LinkedHashMap<>(), mimes = new HashMap<>();
	final Set<String> follows = new LinkedHashSet<>(), likes = new HashSet<>(), friends = new HashSet<>(),
			msgLogins = new HashSet<>();
	final List<Map<String, Object>> res = new ArrayList<>(), members = new ArrayList<>(),
			messages = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Object> school, upgrade;
	final List<Object> kpis, paper, words;
	long lastStamp;

	/**
	 * Starts the server on port once per JVM (later calls, from any class loader, do nothing), on the
	 * address that the JVM's hosts file gives the app's host (so runs side by side can each take a
	 * loopback address of their own), else on 127.0.0.1.
	 */
	public static synchronized void start(int port, String seedPath) throws Exception {
		if (http != null || System.getProperty("stubserver.port") != null) return;
		byte[] seed = seedPath != null ? Files.readAllBytes(new File(seedPath).toPath()) : null;
		if (seed == null) {
			InputStream in = StubServer.class.getResourceAsStream("/seed.json");
			seed = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/seed.json").toPath());
		}
		String host = System.getProperty("jdk.net.hosts.file") != null ? BASE.substring(7, BASE.lastIndexOf(':'))
				: "127.0.0.1";
		http = HttpServer.create(new InetSocketAddress(host, port), 50);
		http.createContext("/", new StubServer(JSON.readValue(seed, Map.class)));
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		System.setProperty("stubserver.port", String.valueOf(port));
	}

	public static void main(String[] args) throws Exception {
		start(345, args.length > 0 ? args[0] : null);
		System.out.println("Replacement server on 127.0.0.1:345 (" + BASE + ")");
	}

	StubServer(Map<String, Object> seed) throws Exception {
		school = M(seed.get("school"));
		for (Object o : L(seed.get("users"))) {
			Map<String, Object> u = M(o);
			users.put(s(u, "id"), u);
			u.put("photo", BASE + "/photo/" + s(u, "id") + ".png");
			store("/photo/" + s(u, "id") + ".png", "image/png", png(s(u, "id")));
		}
		for (Object o : L(seed.get("files"))) {
			Map<String, Object> f = M(o);
			addRes(s(f, "noteid"), s(f, "gres_id"), s(f, "title"), s(f, "type"), png(s(f, "gres_id")));
		}
		fill(articles, seed.get("articles"), "itemID");
		for (Map<String, Object> a : articles.values()) a.put("itemBody", s(a, "itemBody").replace("{upload}", BASE));
		fill(exps, seed.get("experiences"), "itemID");
		fill(questions, seed.get("questions"), "itemID");
		fill(answers, seed.get("answers"), "itemID");
		fill(comments, seed.get("expertComments"), "itemBlogID");
		fill(portfolios, seed.get("portfolios"), "itemID");
		fill(scores, seed.get("scores"), "itemID");
		// the seed's records and scores move by whole months, so that its "seedMonth" is this month
		long months = ChronoUnit.MONTHS.between(YearMonth.parse(s(seed, "seedMonth")), YearMonth.now());
		for (Map<String, Object> pf : portfolios.values()) shift(pf, months);
		for (Map<String, Object> sc : scores.values()) shift(sc, months);
		fill(sets, seed.get("videoSets"), "itemID");
		fill(videos, seed.get("videos"), "itemID");
		fill(vcomments, seed.get("videoComments"), "itemBlogID");
		for (Object o : L(seed.get("follows"))) follows.add(L(o).get(0) + "|" + L(o).get(1));
		for (Object o : L(seed.get("likes"))) likes.add(L(o).get(0) + "|" + L(o).get(1));
		for (Object o : L(seed.get("favorites"))) favorites.put(L(o).get(0) + "|" + L(o).get(1), now());
		kpis = L(seed.get("kpis"));
		paper = L(seed.get("paper"));
		words = L(seed.get("sensitiveWords"));
		upgrade = M(seed.get("upgrade"));
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("version " + s(upgrade, "ver")).getBytes(StandardCharsets.UTF_8));
		}
		store("/download/" + s(upgrade, "file"), "application/vnd.android.package-archive", apk.toByteArray());
		for (Object o : L(seed.get("groups"))) {
			Map<String, Object> g = M(o);
			List<Object> ids = L(g.remove("members"));
			Map<String, Object> group = newGroup(s(g, "group_id"), s(g, "group_name"), s(g, "group_type"),
					s(g, "group_own"));
			group.put("group_photo", s(g, "group_photo"));
			for (Object id : ids) addMember(group, S(id));
		}
		for (Object o : L(seed.get("messages"))) {
			Map<String, Object> m = M(o);
			Map<String, Object> msg = newMessage(s(m, "from"), s(m, "group"), s(m, "type"), s(m, "body"), "", "0");
			msg.put("message_stamp", s(m, "date").replaceAll("\\D", "") + "000_" + s(msg, "message_id"));
			msg.put("message_firstdate", s(m, "date"));
			msg.put("message_lastdate", s(m, "date"));
		}
	}

	// ---------------------------------------------------------------- HTTP
	@Override
	public void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String verb = x.getRequestMethod();
			synchronized (this) {
				if (path.startsWith("/api/authors/v1/")) account(x, path.substring(16), body);
				else if (path.startsWith("/api/grown345/")) rest(x, verb, path.substring(14), q, body);
				else if (path.startsWith("/msgsrv/")) msgServer(x, path.substring(8), body);
				else if (path.endsWith("/upload.aspx")) upload(x, q, body);
				else if (stored(path) != null) send(x, 200, mimes.get(stored(path)), files.get(stored(path)));
				else send(x, 404, "text/plain", ("No file " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// the answer had already begun
			}
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] data) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		x.getResponseBody().write(data);
	}

	/** REST envelope; the payload (a JSON value, or text) travels as Base64 of gzip in resultNote. */
	static void envelope(HttpExchange x, int code, String text, Object payload) throws Exception {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("resultCode", code);
		env.put("resultText", text);
		if (payload != null) env.put("resultNote", pack(payload instanceof String ? (String) payload : JSON.writeValueAsString(payload)));
		send(x, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(env));
	}

	/** Message-server envelope: the whole body is Base64 of gzip of {"resultCode","resultText"}. */
	static void msgReply(HttpExchange x, int code, String text) throws Exception {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("resultCode", code);
		env.put("resultText", text);
		send(x, 200, "text/plain", pack(JSON.writeValueAsString(env)).getBytes(StandardCharsets.US_ASCII));
	}

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	static Fail fail(String text) {
		return new Fail(-1, text);
	}

	// ---------------------------------------------------------------- accounts
	void account(HttpExchange x, String path, byte[] body) throws Exception {
		String[] p = path.split("/+");
		try {
			if (p[0].equals("login")) {
				Map<String, Object> login = M(JSON.readValue(unstress(s(M(JSON.readValue(body, Map.class)), "login")), Map.class));
				Map<String, Object> u = users.get(s(login, "userID"));
				if (u == null || !s(u, "pwd").equals(s(login, "userPwd"))) throw fail("Wrong user ID or password");
				String sid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sid, s(u, "id"));
				envelope(x, 1, "", userEntity(u, sid));
			} else if (p[0].equals("relogin") && p.length > 1) {
				String uid = sessions.get(p[1]);
				if (uid == null) throw new Fail(-100, "Session ended, please log in again");
				envelope(x, 1, "", userEntity(users.get(uid), p[1]));
			} else if (p[0].equals("querygod") && p.length > 2) {
				List<Object> found = new ArrayList<>();
				for (Map<String, Object> u : users.values()) if (s(u, "phone").equals(p[2])) found.add(person(s(u, "id"), null));
				envelope(x, 1, "", found);
			} else if (p[0].equals("logout") && p.length > 1) {
				msgLogins.remove(p[1]);
				clientIds.remove(p[1]);
				envelope(x, 1, "", sessions.remove(p[1]) != null ? "1" : "0");
			} else throw fail("Unknown account call " + path);
		} catch (Fail f) {
			envelope(x, f.code, f.getMessage(), null);
		}
	}

	Map<String, Object> userEntity(Map<String, Object> u, String sid) {
		return map("userID", s(u, "id"), "userName", s(u, "name"), "userPhoto", s(u, "photo"), "userPhone",
				s(u, "phone"), "userType", s(u, "type"), "userIsAdmin", s(u, "admin"), "orgID",
				s(school, "orgID"), "sessionID", sid, "msgServiceUrl", MSG, "uploadUrl", BASE, "msgUploadUrl", BASE,
				"userClass", EXPERT.equals(s(u, "type")) ? "" : s(school, "classID"), "userClassName",
				EXPERT.equals(s(u, "type")) ? "" : s(school, "className"));
	}

	// ---------------------------------------------------------------- REST
	void rest(HttpExchange x, String verb, String path, Map<String, String> q, byte[] raw) throws Exception {
		Matcher m = Pattern.compile("^([^/]*)/v1/?(.*)$").matcher(path);
		try {
			if (!m.matches()) throw fail("Unknown path " + path);
			List<String> p = new ArrayList<>(Arrays.asList(m.group(2).split("/+")));
			p.removeIf(String::isEmpty);
			String me = sessions.get(m.group(1));
			if (p.equals(List.of("admin", "upgrade", "android")))
				envelope(x, 1, "", map("ver", s(upgrade, "ver"), "fileUrl", BASE + "/download/" + s(upgrade, "file")));
			else if (me == null) throw new Fail(-100, "Session ended, please log in again");
			else {
				Object body = raw.length == 0 ? null : JSON.readValue(raw, Object.class);
				envelope(x, 1, "", route(new Req(verb, p, q, body, me)));
			}
		} catch (Fail f) {
			envelope(x, f.code, f.getMessage(), null);
		}
	}

	static final class Req {
		final String verb;
		final List<String> p;
		final Map<String, String> q;
		final Map<String, Object> b;
		final Object body;
		final String me;

		Req(String verb, List<String> p, Map<String, String> q, Object body, String me) {
			this.verb = verb;
			this.p = p;
			this.q = q;
			this.body = body;
			this.b = body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>();
			this.me = me;
		}

		/** Verb and path pattern ("*" = any one segment). */
		boolean is(String v, String... pat) {
			if (!verb.equals(v) || p.size() != pat.length) return false;
			for (int i = 0; i < pat.length; i++) if (!pat[i].equals("*") && !pat[i].equals(p.get(i))) return false;
			return true;
		}

		String p(int i) {
			return p.get(i);
		}
	}

	Object route(Req r) throws Exception {
		String me = r.me;
		Map<String, Object> meU = users.get(me);
		boolean admin = "1".equals(s(meU, "admin"));
		// users
		if (r.is("GET", "users", "scores", "detail")) return kpis;
		if (r.is("GET", "users", "scores", "*")) {
			List<Object> out = new ArrayList<>();
			for (String st : students(me)) {
				int par = 0, tea = 0;
				for (Map<String, Object> sc : scores.values())
					if (s(sc, "itemRoot").equals(st) && s(sc, "itemMonth").equals(r.p(2))) {
						if (PARENT.equals(s(users.get(s(sc, "itemOwn")), "type"))) par++; else tea++;
					}
				Map<String, Object> u = users.get(st);
				out.add(map("itemID", st, "itemName", s(u, "name"), "itemPhoto", s(u, "photo"),
						"itemParentsevalution", par, "itemTeacherevalution", tea));
			}
			return out;
		}
		if (r.is("GET", "users", "*")) return person(user(r.p(1)), me);
		if (r.is("POST", "users", "*", "likes", "*") || r.is("DELETE", "users", "*", "likes", "*")) {
			if (!articles.containsKey(r.p(3)) && !exps.containsKey(r.p(3))) throw fail("No such item");
			return toggle(likes, me + "|" + r.p(3), r.verb.equals("POST"));
		}
		if (r.is("GET", "users", "*", "foci") || r.is("GET", "users", "*", "fans")) {
			boolean foci = r.p(2).equals("foci");
			List<Object> out = new ArrayList<>();
			for (String f : follows) {
				String[] ab = f.split("\\|");
				if (ab[foci ? 0 : 1].equals(user(r.p(1)))) out.add(person(ab[foci ? 1 : 0], me));
			}
			return page(out, r.q);
		}
		if (r.is("POST", "users", "*", "foci", "*") || r.is("DELETE", "users", "*", "foci", "*")) {
			if (user(r.p(3)).equals(me)) throw fail("You cannot follow yourself");
			return toggle(follows, me + "|" + r.p(3), r.verb.equals("POST"));
		}
		if (r.is("GET", "users", "*", "favorites")) {
			List<Object> out = new ArrayList<>();
			List<String> keys = new ArrayList<>(favorites.keySet());
			Collections.reverse(keys);
			for (String k : keys) if (k.startsWith(user(r.p(1)) + "|")) out.add(favorite(k.substring(k.indexOf('|') + 1), favorites.get(k)));
			return page(out, r.q);
		}
		if (r.is("POST", "users", "*", "favorites", "*")) {
			if (!articles.containsKey(r.p(3)) && !questions.containsKey(r.p(3))) throw fail("No such item");
			favorites.put(me + "|" + r.p(3), now());
			return "1";
		}
		if (r.is("DELETE", "users", "*", "favorites", "*")) return favorites.remove(me + "|" + r.p(3)) != null ? "1" : "0";
		if (r.is("GET", "users", "*", "scores", "*")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> sc : scores.values())
				if (s(sc, "itemRoot").equals(r.p(1)) && s(sc, "itemMonth").equals(r.p(3))) out.add(kpiScore(sc));
			return out;
		}
		if (r.is("POST", "users", "*", "scores")) {
			Map<String, Object> sc = keep(r.b, "itemID", "itemMonth", "itemFirstDate", "itemLastDate");
			List<Object> items = new ArrayList<>();
			for (Object o : L(r.b.get("itemScores"))) items.add(map("dbKey", s(M(o), "dbKey"), "value", I(M(o).get("value"))));
			sc.putAll(map("itemRoot", user(r.p(1)), "itemOwn", me, "itemScores", items));
			return put(scores, sc, "itemID");
		}
		// admin
		if (r.is("GET", "admin", "mask")) return words;
		if (r.is("GET", "admin", "mask", "md5")) return md5(JSON.writeValueAsString(words));
		if (r.is("GET", "admin", "adimg")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : resOf("adimg")) out.add(BASE + s(f, "gres_url"));
			return out;
		}
		// articles and experiences
		if (r.is("GET", "articles")) {
			String type = S(r.q.get("type")), uid = S(r.q.get("userID")), search = S(r.q.get("search")).toLowerCase();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : articles.values()) {
				boolean open = I(a.get("itemSta")) == OPEN, mine = s(a, "itemOwn").equals(me);
				boolean ok = switch (type) {
					case "expert" -> open && (EXPERT.equals(s(users.get(s(a, "itemOwn")), "type")) || I(a.get("itemPublic")) == PAST);
					case "mine" -> mine && open;
					case "draft" -> mine && !open;
					case "myexam" -> I(a.get("itemPublic")) == SUBMISS;
					case "other" -> open && s(a, "itemOwn").equals(uid);
					default -> open && (uid.isEmpty() || s(a, "itemOwn").equals(uid));
				};
				if (ok && (search.isEmpty() || (s(a, "itemName") + " " + s(a, "itemBody")).toLowerCase().contains(search)))
					out.add(article(a, me));
			}
			out.sort((a, b) -> s(b, "itemLastDate").compareTo(s(a, "itemLastDate")));
			return page(out, r.q);
		}
		if (r.is("GET", "articles", "exps") || r.is("GET", "articles", "exps", "*")) {
			String uid = r.p.size() > 2 ? r.p(2) : me;
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> e : exps.values()) if (s(e, "itemOwn").equals(uid)) out.add(experience(e, me));
			return page(newest(out), r.q);
		}
		if (r.is("DELETE", "articles", "exps", "*")) {
			Map<String, Object> e = item(exps, r.p(2));
			if (!s(e, "itemOwn").equals(me) && !admin) throw fail("Only the author may delete this");
			return exps.remove(r.p(2)) != null ? "1" : "0";
		}
		if (r.is("GET", "articles", "*")) {
			Map<String, Object> a = item(articles, r.p(1));
			if (I(a.get("itemSta")) != OPEN && !s(a, "itemOwn").equals(me)) throw fail("This article is private");
			a.put("readNum", String.valueOf(I(a.get("readNum")) + 1));
			return article(a, me);
		}
		if (r.is("GET", "articles", "*", "exps")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> e : exps.values()) if (s(e, "itemArticle").equals(r.p(1))) out.add(experience(e, me));
			return page(newest(out), r.q);
		}
		if (r.is("POST", "articles", "*", "exps") || r.is("PUT", "articles", "*", "exps")) {
			Map<String, Object> e = keep(r.b, "itemID", "itemBody", "itemGps", "itemGpsName", "itemFirstDate", "itemLastDate");
			Map<String, Object> old = exps.get(s(e, "itemID"));
			if (old != null && !s(old, "itemOwn").equals(me)) throw fail("Only the author may change this");
			e.put("itemArticle", r.p(1));
			e.put("itemOwn", me);
			return put(exps, e, "itemID");
		}
		if (r.is("POST", "articles")) {
			Map<String, Object> a = keep(r.b, "itemID", "itemName", "itemBody", "articleText", "itemFirstDate", "itemLastDate");
			a.put("itemSta", I(r.b.get("itemSta")));
			a.put("itemPublic", I(r.b.get("itemPublic")));
			a.put("itemOwn", me);
			return put(articles, a, "itemID");
		}
		if (r.is("PUT", "articles")) {
			Map<String, Object> a = item(articles, s(r.b, "itemID"));
			if (r.b.containsKey("itemPublic")) {
				int st = I(r.b.get("itemPublic"));
				boolean review = (st == PAST || st == UNPAST) && st != I(a.get("itemPublic"));
				if (review && !admin) throw fail("Only an administrator may review articles");
				if (!review && !s(a, "itemOwn").equals(me) && !(admin && st == 4)) // 4: an admin undoes a recommendation
					throw fail("Only the author may change this");
				a.put("itemPublic", st);
			}
			if (r.b.containsKey("itemName") || r.b.containsKey("itemSta")) {
				if (!s(a, "itemOwn").equals(me)) throw fail("Only the author may change this");
				a.putAll(keep(r.b, "itemName", "itemBody", "articleText", "itemLastDate"));
				if (r.b.containsKey("itemSta")) a.put("itemSta", I(r.b.get("itemSta")));
			}
			a.put("itemLastDate", now());
			return s(a, "itemID");
		}
		if (r.is("DELETE", "articles", "*")) {
			Map<String, Object> a = item(articles, r.p(1));
			if (!s(a, "itemOwn").equals(me) && !admin) throw fail("Only the author may delete this");
			exps.values().removeIf(e -> s(e, "itemArticle").equals(r.p(1)));
			return articles.remove(r.p(1)) != null ? "1" : "0";
		}
		// questions and answers
		if (r.is("GET", "questions")) {
			String uid = S(r.q.get("userID")), type = S(r.q.get("type"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> qu : questions.values())
				if (!uid.isEmpty() ? s(qu, "itemOwn").equals(uid) : !type.equals("2") || s(qu, "itemOwn").equals(me))
					out.add(question(qu, me));
			return page(newest(out), r.q);
		}
		if (r.is("GET", "questions", "answers", "*")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> an : answers.values()) if (s(an, "itemOwn").equals(r.p(2))) out.add(answer(an));
			return page(newest(out), r.q);
		}
		if (r.is("DELETE", "questions", "answers", "*")) {
			Map<String, Object> an = item(answers, r.p(2));
			if (!s(an, "itemOwn").equals(me) && !admin) throw fail("Only the author may delete this");
			return answers.remove(r.p(2)) != null ? "1" : "0";
		}
		if (r.is("GET", "questions", "*")) return question(item(questions, r.p(1)), me);
		if (r.is("DELETE", "questions", "*")) {
			Map<String, Object> qu = item(questions, r.p(1));
			if (!admin && !(s(qu, "itemOwn").equals(me) && !accepted(r.p(1)))) throw fail("This question can no longer be deleted");
			answers.values().removeIf(an -> s(an, "itemQuestion").equals(r.p(1)));
			return questions.remove(r.p(1)) != null ? "1" : "0";
		}
		if (r.is("POST", "questions")) {
			Map<String, Object> qu = keep(r.b, "itemID", "itemBody", "itemFirstDate", "itemLastDate");
			qu.put("itemOwn", me);
			return put(questions, qu, "itemID");
		}
		if (r.is("GET", "questions", "*", "answers")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> an : answers.values()) if (s(an, "itemQuestion").equals(r.p(1))) out.add(answer(an));
			out.sort(Comparator.comparing(a -> s(a, "itemFirstDate")));
			return page(out, r.q);
		}
		if (r.is("POST", "questions", "*", "answers")) {
			item(questions, r.p(1));
			Map<String, Object> an = keep(r.b, "itemID", "itemBody", "itemFirstDate", "itemLastDate");
			an.putAll(map("itemQuestion", r.p(1), "itemOwn", me, "itemIsAccept", "0"));
			return put(answers, an, "itemID");
		}
		if (r.is("PUT", "questions", "*", "answers")) {
			Map<String, Object> an = item(answers, s(r.b, "itemID"));
			if (!s(an, "itemOwn").equals(me)) throw fail("Only the author may change this");
			an.putAll(keep(r.b, "itemBody"));
			an.put("itemLastDate", now());
			return s(an, "itemID");
		}
		if (r.is("PUT", "questions", "*", "answers", "*", "allow") || r.is("PUT", "questions", "*", "answers", "*", "disallow")) {
			Map<String, Object> qu = item(questions, r.p(1)), an = item(answers, r.p(3));
			if (!s(qu, "itemOwn").equals(me) && !admin) throw fail("Only the asker may accept an answer");
			if (!s(an, "itemQuestion").equals(r.p(1))) throw fail("This answer belongs to another question");
			an.put("itemIsAccept", r.p(4).equals("allow") ? "1" : "0");
			return s(an, "itemID");
		}
		// experts
		if (r.is("GET", "experts")) {
			String search = S(r.q.get("search")).toLowerCase();
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : users.values())
				if (EXPERT.equals(s(u, "type")) && (s(u, "name") + " " + s(u, "about")).toLowerCase().contains(search))
					out.add(person(s(u, "id"), me));
			return page(out, r.q);
		}
		if (r.is("GET", "experts", "*")) {
			if (!EXPERT.equals(s(users.get(r.p(1)), "type"))) throw fail("No such expert");
			return person(r.p(1), me);
		}
		if (r.is("GET", "experts", "*", "comments")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : comments.values()) if (s(c, "itemBlogItem").equals(r.p(1))) out.add(withAuthor(c));
			out.sort((a, b) -> s(b, "itemBlogDate").compareTo(s(a, "itemBlogDate")));
			return page(out, r.q);
		}
		if (r.is("POST", "experts", "*", "comments")) {
			if (!EXPERT.equals(s(users.get(r.p(1)), "type"))) throw fail("No such expert");
			Map<String, Object> c = keep(r.b, "itemBlogID", "itemBlogName", "itemBlogScore", "itemBlogDate");
			c.putAll(map("itemBlogItem", r.p(1), "itemBlogUserID", me));
			return put(comments, c, "itemBlogID");
		}
		// growth records
		if (r.is("GET", "portfolios", "count", "*")) {
			List<Object> out = new ArrayList<>();
			for (String st : students(me)) {
				int n = 0;
				for (Map<String, Object> pf : portfolios.values())
					if (s(pf, "itemStudent").equals(st) && inMonth(pf, r.p(2)) && visible(pf, me)) n++;
				Map<String, Object> u = users.get(st);
				out.add(map("itemID", st, "itemName", s(u, "name"), "itemPhoto", s(u, "photo"), "itemPortfolioCount", n));
			}
			return out;
		}
		if (r.is("GET", "portfolios", "*", "*")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> pf : portfolios.values())
				if (s(pf, "itemStudent").equals(r.p(1)) && inMonth(pf, r.p(2)) && visible(pf, me)) out.add(record(pf));
			return page(newest(out), r.q);
		}
		if (r.is("POST", "portfolios") || r.is("PUT", "portfolios")) {
			Map<String, Object> old = portfolios.get(s(r.b, "itemID"));
			if (old != null && !s(old, "itemOwn").equals(me)) throw fail("Only the author may change this");
			Map<String, Object> pf = keep(r.b, "itemID", "itemBody", "itemGps", "itemGpsName", "itemSta", "itemFirstDate", "itemLastDate");
			pf.put("itemStudent", s(r.b, "itemStudent").isEmpty() ? me : user(s(r.b, "itemStudent")));
			pf.put("itemOwn", me);
			if (old != null) old.putAll(pf);
			return put(portfolios, old != null ? old : pf, "itemID");
		}
		if (r.is("DELETE", "portfolios", "*")) {
			if (!s(item(portfolios, r.p(1)), "itemOwn").equals(me)) throw fail("Only the author may delete this");
			return portfolios.remove(r.p(1)) != null ? "1" : "0";
		}
		// evaluation
		if (r.is("GET", "tests", "answer") || r.is("GET", "tests", "answer", "*")) {
			String uid = r.p.size() > 2 ? user(r.p(2)) : me;
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> ev : evals.values()) if (s(ev, "itemOwn").equals(uid)) out.add(0, ev); // later made first on equal dates
			if (out.isEmpty()) out.add(map("itemID", UUID.randomUUID().toString().replace("-", ""), "itemOwn", uid,
					"itemBody", JSON.writeValueAsString(paper), "itemFirstDate", now(), "itemLastDate", now()));
			for (Map<String, Object> ev : out)
				ev.putAll(map("itemOwnName_r", s(users.get(uid), "name"), "itemPhoto_r", s(users.get(uid), "photo")));
			return newest(out);
		}
		if (r.is("GET", "tests") || r.is("GET", "tests", "*")) return JSON.writeValueAsString(paper);
		if (r.is("POST", "tests", "answer") || r.is("PUT", "tests", "answer")) {
			if (r.body instanceof List) {
				// a bare TestSubject[]: the caller's latest evaluation takes it as its answers
				Map<String, Object> ev = null;
				for (Map<String, Object> e : evals.values()) if (s(e, "itemOwn").equals(me)) ev = e;
				if (ev == null) ev = map("itemID", UUID.randomUUID().toString().replace("-", ""), "itemFirstDate", now());
				ev.putAll(map("itemOwn", me, "itemBody", JSON.writeValueAsString(r.body), "itemLastDate", now()));
				return put(evals, ev, "itemID");
			}
			Map<String, Object> old = evals.get(s(r.b, "itemID"));
			if (old != null && !s(old, "itemOwn").equals(me)) throw fail("This evaluation belongs to another user");
			Map<String, Object> ev = old != null ? old : map("itemFirstDate", now());
			ev.putAll(keep(r.b, "itemID", "itemBody"));
			ev.putAll(map("itemOwn", me, "itemLastDate", now()));
			return put(evals, ev, "itemID");
		}
		if (r.is("DELETE", "tests", "answer", "*")) {
			if (!s(item(evals, r.p(2)), "itemOwn").equals(me)) throw fail("This evaluation belongs to another user");
			return evals.remove(r.p(2)) != null ? "1" : "0";
		}
		// videos
		if (r.is("GET", "videos")) {
			String type = S(r.q.get("type")), search = S(r.q.get("search")).toLowerCase();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> v : sets.values())
				if ((type.isEmpty() || Arrays.asList(type.split(",")).contains(s(v, "itemVideoKind")))
						&& (s(v, "itemName") + " " + s(v, "itemAbout")).toLowerCase().contains(search)) {
					Map<String, Object> o = new LinkedHashMap<>(v);
					o.put("itemVideoCount", (int) videos.values().stream().filter(e -> s(e, "itemRoot").equals(s(v, "itemID"))).count());
					o.put("itemRes_r", resOf(s(v, "itemID")));
					out.add(o);
				}
			return page(newest(out), r.q);
		}
		if (r.is("GET", "videos", "*", "detail")) {
			item(sets, r.p(1));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> v : videos.values()) if (s(v, "itemRoot").equals(r.p(1))) out.add(v);
			out.sort(Comparator.comparingInt(v -> I(v.get("itemOrder"))));
			return page(out, r.q);
		}
		if (r.is("GET", "videos", "*", "comments")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : vcomments.values()) if (s(c, "itemBlogItem").equals(r.p(1))) out.add(withAuthor(c));
			out.sort((a, b) -> s(b, "itemBlogDate").compareTo(s(a, "itemBlogDate")));
			return page(out, r.q);
		}
		if (r.is("POST", "videos", "*", "comments")) {
			item(sets, r.p(1));
			Map<String, Object> c = keep(r.b, "itemBlogID", "itemBlogName", "itemBlogDate");
			c.putAll(map("itemBlogItem", r.p(1), "itemBlogUserID", me));
			return put(vcomments, c, "itemBlogID");
		}
		if (r.is("DELETE", "videos", "comments", "*")) {
			if (!s(item(vcomments, r.p(2)), "itemBlogUserID").equals(me) && !admin) throw fail("Only the author may delete this");
			return vcomments.remove(r.p(2)) != null ? "1" : "0";
		}
		throw fail("Unknown call " + r.verb + " " + String.join("/", r.p));
	}

	// ---------------------------------------------------------------- REST entities (as the caller sees them)
	Map<String, Object> person(String id, String me) {
		Map<String, Object> u = users.get(id);
		int fans = 0, foci = 0, articleCount = 0, own = 0, expCount = 0, answerCount = 0, sum = 0, n = 0;
		for (String f : follows) {
			if (f.endsWith("|" + id)) fans++;
			if (f.startsWith(id + "|")) foci++;
		}
		for (Map<String, Object> a : articles.values()) if (s(a, "itemOwn").equals(id)) {
			own++;
			if (I(a.get("itemSta")) == OPEN) articleCount++;
		}
		for (Map<String, Object> e : exps.values()) if (s(e, "itemOwn").equals(id)) expCount++;
		for (Map<String, Object> a : answers.values()) if (s(a, "itemOwn").equals(id)) answerCount++;
		for (Map<String, Object> c : comments.values()) if (s(c, "itemBlogItem").equals(id)) {
			sum += I(c.get("itemBlogScore"));
			n++;
		}
		int focus = follows.contains(me + "|" + id) ? 1 : 0;
		boolean inClass = !EXPERT.equals(s(u, "type"));
		return map("itemID", id, "itemName", s(u, "name"), "itemPhoto", s(u, "photo"), "mobilePhone", s(u, "phone"),
				"userType", s(u, "type"), "itemUserType", s(u, "type"), "userIsAdmin", s(u, "admin"),
				"itemSchool", s(school, "orgID"), "itemSchoolName", s(school, "schoolName"),
				"itemClass", inClass ? s(school, "classID") : "", "itemClassName", inClass ? s(school, "className") : "",
				"itemAbout", s(u, "about"), "itemBody", s(u, "body"), "itemIsOnline_r", s(u, "online").isEmpty() ? "0" : s(u, "online"),
				"itemIsFocus", focus, "itemIsFocus_r", focus, "itemFansCount", fans, "itemFansCount_r", fans,
				"itemFocusCount", foci, "itemFociCount", foci, "itemArticlesCount", articleCount, "itemSubmitCount", own,
				"itemExpsCount", expCount, "itemAnswersCount", answerCount,
				"itemScores_r", n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) sum / n));
	}

	Map<String, Object> article(Map<String, Object> a, String me) {
		Map<String, Object> o = new LinkedHashMap<>(a), u = users.get(s(a, "itemOwn"));
		List<Map<String, Object>> fl = resOf(s(a, "itemID"));
		String first = "";
		for (Map<String, Object> f : fl) if (first.isEmpty() && s(f, "gres_type").startsWith("image")) first = s(f, "gres_miniurl");
		long exCount = exps.values().stream().filter(e -> s(e, "itemArticle").equals(s(a, "itemID"))).count();
		o.putAll(map("itemOwnName_r", s(u, "name"), "itemPhoto_r", s(u, "photo"), "itemIdentifytags_r", s(u, "type"),
				"itemLikesCount_r", String.valueOf(likeCount(s(a, "itemID"))), "itemCommentsCount_r", String.valueOf(exCount),
				"itemIsLikes_r", likes.contains(me + "|" + s(a, "itemID")) ? 1 : 0,
				"itemIsfavorite_r", favorites.containsKey(me + "|" + s(a, "itemID")) ? 1 : 0,
				"itemFirstPicture_r", first, "fileList", fl, "readNum", String.valueOf(I(a.get("readNum")))));
		return o;
	}

	Map<String, Object> experience(Map<String, Object> e, String me) {
		Map<String, Object> o = new LinkedHashMap<>(e), u = users.get(s(e, "itemOwn"));
		o.putAll(map("itemCommentsCount_r", "0", "itemLikesCount_r", likeCount(s(e, "itemID")), "itemOwnName_r",
				s(u, "name"), "itemPhoto_r", s(u, "photo"), "itemUserType_r", s(u, "type"), "itemArticleTitle_r",
				s(articles.get(s(e, "itemArticle")), "itemName"), "itemIsLike_r",
				likes.contains(me + "|" + s(e, "itemID")) ? "1" : "0", "itemRes_r", resOf(s(e, "itemID"))));
		return o;
	}

	Map<String, Object> question(Map<String, Object> qu, String me) {
		Map<String, Object> o = new LinkedHashMap<>(qu), u = users.get(s(qu, "itemOwn"));
		long n = answers.values().stream().filter(a -> s(a, "itemQuestion").equals(s(qu, "itemID"))).count();
		o.putAll(map("itemOwnName_r", s(u, "name"), "itemPhoto", s(u, "photo"), "itemIdentifytags_r", s(u, "type"),
				"itemRes_r", resOf(s(qu, "itemID")), "itemIsAccept_r", accepted(s(qu, "itemID")) ? "1" : "0",
				"itemIsfavorite_r", favorites.containsKey(me + "|" + s(qu, "itemID")) ? "1" : "0", "itemTotalAnswer_r", (int) n));
		return o;
	}

	Map<String, Object> answer(Map<String, Object> an) {
		Map<String, Object> o = new LinkedHashMap<>(an), u = users.get(s(an, "itemOwn"));
		String qBody = s(questions.get(s(an, "itemQuestion")), "itemBody");
		o.putAll(map("itemOwnName_r", s(u, "name"), "itemPhoto_r", s(u, "photo"), "itemOwnType_r", s(u, "type"),
				"itemQuestionBody", qBody, "itemQuestionBody_r", qBody));
		return o;
	}

	Map<String, Object> favorite(String id, String date) {
		Map<String, Object> a = articles.get(id), qu = questions.get(id), it = a != null ? a : qu;
		if (it == null) return map("itemID", id, "itemKind", KIND_QUESTION, "itemBody", "", "itemLastDate", date);
		Map<String, Object> u = users.get(s(it, "itemOwn"));
		return map("itemID", id, "itemKind", a != null ? KIND_ARTICLE : KIND_QUESTION, "itemName", s(it, "itemName"),
				"itemBody", s(it, "itemBody"), "itemOwn", s(it, "itemOwn"), "itemOwnName", s(u, "name"), "itemOwnPhoto",
				s(u, "photo"), "item_identifytags_r", s(u, "type"), "item_isaccept_r", accepted(id) ? 1 : 0,
				"item_firstdate", s(it, "itemFirstDate"), "itemLastDate", date, "itemRes", resOf(id), "commentsNum",
				String.valueOf(exps.values().stream().filter(e -> s(e, "itemArticle").equals(id)).count()
						+ answers.values().stream().filter(e -> s(e, "itemQuestion").equals(id)).count()));
	}

	Map<String, Object> record(Map<String, Object> pf) {
		Map<String, Object> o = new LinkedHashMap<>(pf);
		o.putAll(map("itemOwnName_r", s(users.get(s(pf, "itemOwn")), "name"), "itemPhoto_r",
				s(users.get(s(pf, "itemOwn")), "photo"), "itemStudentName_r", s(users.get(s(pf, "itemStudent")), "name"),
				"itemRes_r", resOf(s(pf, "itemID"))));
		return o;
	}

	Map<String, Object> kpiScore(Map<String, Object> sc) {
		Map<String, Object> o = new LinkedHashMap<>(sc);
		List<Object> items = new ArrayList<>();
		for (Object i : L(sc.get("itemScores"))) {
			Map<String, Object> k = new LinkedHashMap<>(M(i));
			for (Object d : kpis) if (s(M(d), "dbKey").equals(s(k, "dbKey"))) k.put("displayName", s(M(d), "displayName"));
			items.add(k);
		}
		o.putAll(map("itemScores", items, "itemOwnName_r", s(users.get(s(sc, "itemOwn")), "name"), "itemOwnType_r",
				s(users.get(s(sc, "itemOwn")), "type")));
		return o;
	}

	Map<String, Object> withAuthor(Map<String, Object> c) {
		Map<String, Object> o = new LinkedHashMap<>(c), u = users.get(s(c, "itemBlogUserID"));
		o.putAll(map("itemBlogUserName", s(u, "name"), "itemBlogUserPhoto_r", s(u, "photo"), "itemIdentifytags_r", s(u, "type")));
		return o;
	}

	int likeCount(String item) {
		int n = 0;
		for (String l : likes) if (l.endsWith("|" + item)) n++;
		return n;
	}

	boolean accepted(String questionId) {
		for (Map<String, Object> a : answers.values())
			if (s(a, "itemQuestion").equals(questionId) && "1".equals(s(a, "itemIsAccept"))) return true;
		return false;
	}

	/** The students a user sees: a teacher or administrator the parents' children of the class, a parent the own child. */
	List<String> students(String me) {
		List<String> out = new ArrayList<>();
		String type = s(users.get(me), "type");
		for (Map<String, Object> u : users.values())
			if (PARENT.equals(s(u, "type")) && (TEACHER.equals(type) || s(u, "id").equals(me))) out.add(s(u, "id"));
		return out;
	}

	/** CLOSE: the author only; LOOK: the author, teachers and the student's family; OPEN: everyone. */
	boolean visible(Map<String, Object> pf, String me) {
		String sta = s(pf, "itemSta");
		if (s(pf, "itemOwn").equals(me)) return true;
		if (REC_CLOSE.equals(sta)) return false;
		return !REC_LOOK.equals(sta) || TEACHER.equals(s(users.get(me), "type")) || s(pf, "itemStudent").equals(me);
	}

	static boolean inMonth(Map<String, Object> m, String yyyyMM) {
		return s(m, "itemFirstDate").replace("-", "").startsWith(yyyyMM);
	}

	String user(String id) {
		if (!users.containsKey(id)) throw fail("No such user");
		return id;
	}

	static Map<String, Object> item(Map<String, Map<String, Object>> table, String id) {
		Map<String, Object> m = table.get(id);
		if (m == null) throw fail("This item no longer exists");
		return m;
	}

	/** Stores a row under its id (made when the client sent none) and answers the id. */
	static String put(Map<String, Map<String, Object>> table, Map<String, Object> row, String key) {
		if (s(row, key).isEmpty()) row.put(key, UUID.randomUUID().toString().replace("-", ""));
		if (s(row, "itemFirstDate").isEmpty() && !key.startsWith("itemBlog")) row.put("itemFirstDate", now());
		if (s(row, "itemLastDate").isEmpty() && !key.startsWith("itemBlog")) row.put("itemLastDate", now());
		if (key.startsWith("itemBlog") && s(row, "itemBlogDate").isEmpty()) row.put("itemBlogDate", now());
		table.put(s(row, key), row);
		return s(row, key);
	}

	static String toggle(Set<String> set, String key, boolean on) {
		if (on) set.add(key); else set.remove(key);
		return "1";
	}

	static <T extends Map<String, Object>> List<T> newest(List<T> l) {
		l.sort((a, b) -> s(b, "itemLastDate").compareTo(s(a, "itemLastDate")));
		return l;
	}

	/** limit/offset paging; offset is a page index, a negative one means all rows. */
	static <T> List<T> page(List<T> l, Map<String, String> q) {
		if (!q.containsKey("limit") || I(q.get("offset")) < 0) return l;
		int limit = I(q.get("limit")), from = I(q.get("offset")) * limit;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + limit)));
	}

	// ---------------------------------------------------------------- files
	void addRes(String note, String id, String title, String type, byte[] data) {
		String url = "/data/" + s(school, "orgID") + "/" + id + "/" + title;
		res.removeIf(f -> s(f, "gres_id").equals(id));
		int no = (int) res.stream().filter(f -> s(f, "gres_noteid").equals(note)).count();
		res.add(map("gres_id", id, "gres_noteid", note, "gres_title", title, "gres_type", type, "gres_url", url,
				"gres_miniurl", url, "gres_no", String.valueOf(no), "gres_flag", 0));
		store(url, type, data);
	}

	List<Map<String, Object>> resOf(String note) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : res) if (s(f, "gres_noteid").equals(note)) out.add(new LinkedHashMap<>(f));
		return out;
	}

	/** The stored file's path for the asked one, whatever its case (the app lower-cases some URLs), or null. */
	String stored(String path) {
		if (files.containsKey(path)) return path;
		for (String p : files.keySet()) if (p.equalsIgnoreCase(path)) return p;
		return null;
	}

	void store(String path, String type, byte[] data) {
		files.put(path, data);
		mimes.put(path, type.isEmpty() ? "application/octet-stream" : type);
	}

	/** upload.aspx: with grown345=1 the REST style (REST envelope), else the message style (raw "part:path:thumb" list). */
	void upload(HttpExchange x, Map<String, String> q, byte[] body) throws Exception {
		boolean rest = "1".equals(q.get("grown345"));
		String uid = sessions.get(S(q.get("sid")));
		if (uid == null) {
			if (rest) envelope(x, -100, "Session ended, please log in again", null);
			else send(x, 403, "text/plain", "Session ended".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ct = S(x.getRequestHeaders().getFirst("Content-Type"));
		List<String[]> out = new ArrayList<>();
		for (Part part : multipart(ct, body)) {
			if (part.file == null) continue;
			String name = part.file.replaceAll(".*[/\\\\]", "").replaceAll(rest ? ":" : "[:\\s]", "_");
			if (rest) {
				addRes(S(q.get("tid")), part.name, name, part.type, part.data);
				out.add(new String[]{part.name, "/data/" + s(school, "orgID") + "/" + part.name + "/" + name});
			} else {
				String path = "/msg/" + uid + "/" + part.name + "/" + name;
				store(path, part.type, part.data);
				out.add(new String[]{part.name, path});
			}
		}
		if (out.isEmpty()) {
			if (rest) envelope(x, -1, "No file received", null);
			else send(x, 400, "text/plain", "No file received".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<String> list = new ArrayList<>();
		for (String[] o : out) list.add(o[0] + ":" + o[1] + ":" + o[1]);
		if (rest) envelope(x, 1, "", list);
		else send(x, 200, "application/json", JSON.writeValueAsBytes(list));
	}

	static final class Part {
		String name, file, type = "application/octet-stream";
		byte[] data;
	}

	/** multipart/form-data; the boundary is taken from the header, else from the first body line. */
	static List<Part> multipart(String contentType, byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		String boundary = bm.find() ? bm.group(1) : text.startsWith("--") ? text.substring(2, text.indexOf("\r\n")) : "";
		List<Part> parts = new ArrayList<>();
		if (boundary.isEmpty()) return parts;
		String sep = "--" + boundary;
		int at = text.indexOf(sep);
		while (at >= 0) {
			int start = at + sep.length();
			if (text.startsWith("--", start)) break;
			int next = text.indexOf("\r\n" + sep, start);
			if (next < 0) break;
			String chunk = text.substring(start + 2, next);
			int split = chunk.indexOf("\r\n\r\n");
			if (split >= 0) {
				String head = chunk.substring(0, split);
				Part p = new Part();
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head),
						t = Pattern.compile("(?i)Content-Type:\\s*([^\\s;]+)").matcher(head);
				p.name = n.find() ? n.group(1) : "";
				p.file = f.find() ? new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
				if (t.find()) p.type = t.group(1);
				p.data = chunk.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
				parts.add(p);
			}
			at = next + 2;
		}
		return parts;
	}

	// ---------------------------------------------------------------- message server
	void msgServer(HttpExchange x, String method, byte[] raw) throws Exception {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		Map<String, Object> b = text.startsWith("{") ? M(JSON.readValue(text, Map.class)) : new LinkedHashMap<>(form(text));
		String sid = s(b, "sessionID"), me = sessions.get(sid);
		Object params = b.containsKey("jsonParamters") ? JSON.readValue(unstress(s(b, "jsonParamters")), Object.class) : null;
		Map<String, Object> pm = params instanceof Map ? M(params) : new LinkedHashMap<>();
		try {
			if (me == null) throw new Fail(-100, "Session ended, please log in again");
			msgReply(x, 1, switch (method) {
				case "JsonGodLogin" -> {
					msgLogins.add(sid);
					yield "";
				}
				case "JsonGtGrown345RegisterClientID" -> {
					clientIds.put(sid, s(b, "clientID"));
					yield "";
				}
				case "JsonGodLogout" -> {
					msgLogins.remove(sid);
					clientIds.remove(sid);
					yield "";
				}
				case "JsonGroupSet" -> groupSet(me, s(b, "action"), params, pm);
				case "JsonFriendSet" -> friendSet(me, s(b, "action"), pm);
				case "JsonPushMessage" -> s(newMessage(me, s(pm, "groupID"), s(pm, "msgType"), s(pm, "msgTxt"), s(pm, "extTxt"),
						s(pm, "important"), s(pm, "userID")), "message_stamp");
				case "JsonPushMessageToList" -> s(newMessage(me, s(b, "groupID"), "1", s(b, "msgTxt"), "", s(b, "important")), "message_stamp");
				case "JsonGetMessage" -> getMessages(me, s(pm, "groupID"), s(pm, "messageStamp"));
				case "JsonMsgDataGet" -> getMessages(me, "", s(pm, "messageStamp"));
				case "JsonSetMessageHaveRead" -> {
					for (Map<String, Object> m : messages)
						if (s(m, "message_id").equals(s(b, "messageID")) && member(s(m, "message_groupid"), me) != null)
							markRead(me, s(m, "message_groupid"), s(m, "message_stamp"));
					yield "";
				}
				default -> throw fail("Unknown method " + method);
			});
		} catch (Fail f) {
			msgReply(x, f.code, f.getMessage());
		}
	}

	String groupSet(String me, String action, Object params, Map<String, Object> pm) throws Exception {
		switch (action) {
			case "queryGroup", "queryGroupFromUser" -> {
				String gid = s(pm, "group_id"), uid = action.equals("queryGroup") ? me : s(pm, "members_user");
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> g : groups.values())
					if ((gid.isEmpty() || gid.equals(s(g, "group_id"))) && member(s(g, "group_id"), uid) != null) out.add(groupRow(g, me));
				return table(GROUP_COLS, out);
			}
			case "createCustGroup" -> {
				String other = user(s(pm, "item_id"));
				Map<String, Object> g = findGroup("10", me, other);
				if (g == null) {
					g = newGroup(null, s(pm, "item_name").isEmpty() ? s(users.get(other), "name") : s(pm, "item_name"), "10", me);
					addMember(g, me);
					addMember(g, other);
				}
				return table(GROUP_COLS, List.of(groupRow(g, me)));
			}
			case "createGroupAndMembers" -> {
				Map<String, Object> gp = pm.get("aog_group") != null ? M(obj(pm.get("aog_group"))) : pm;
				List<String> ids = memberIds(params);
				ids.remove(me);
				for (String id : ids) user(id);
				String type = s(gp, "group_type").isEmpty() ? "1" : s(gp, "group_type");
				Map<String, Object> g = ids.size() == 1 && type.equals("1") ? findGroup("1", me, ids.get(0)) : groups.get(s(gp, "group_id"));
				if (g != null) {
					for (String id : ids) if (member(s(g, "group_id"), id) == null) addMember(g, id);
					if (member(s(g, "group_id"), me) == null) addMember(g, me);
				} else {
					StringBuilder name = new StringBuilder(s(users.get(me), "name"));
					for (String id : ids) name.append(", ").append(s(users.get(id), "name"));
					g = newGroup(s(gp, "group_id").isEmpty() ? null : s(gp, "group_id"),
							s(gp, "group_name").isEmpty() ? name.toString() : s(gp, "group_name"), type, me);
					if (!s(gp, "group_photo").isEmpty()) g.put("group_photo", s(gp, "group_photo"));
					addMember(g, me);
					for (String id : ids) addMember(g, id);
				}
				return table(GROUP_COLS, List.of(groupRow(g, me)));
			}
			case "addMember" -> {
				Map<String, Object> g = myGroup(s(pm, "group_id").isEmpty() ? s(pm, "members_groupid") : s(pm, "group_id"), me);
				for (String id : memberIds(params)) if (member(s(g, "group_id"), user(id)) == null) addMember(g, id);
				return table(GROUP_COLS, List.of(groupRow(g, me)));
			}
			case "modifyMember" -> {
				for (Object o : params instanceof List ? L(params) : List.of(pm))
					for (Map<String, Object> m : members)
						if (s(m, "members_id").equals(s(M(o), "members_id"))) {
							myGroup(s(m, "members_groupid"), me);
							for (String k : List.of("members_name", "members_remark", "members_type", "members_sta"))
								if (M(o).containsKey(k)) m.put(k, s(M(o), k));
							m.put("members_lastdate", now());
						}
				return "";
			}
			case "queryMembers" -> {
				Map<String, Object> g = myGroup(s(pm, "members_groupid"), me);
				return table(MEMBER_COLS, membersOf(s(g, "group_id")));
			}
			case "deleteMember" -> {
				for (Object o : params instanceof List ? L(params) : List.of(pm)) {
					Map<String, Object> g = myGroup(s(M(o), "members_groupid"), me);
					Map<String, Object> target = null;
					for (Map<String, Object> m : members) if (s(m, "members_id").equals(s(M(o), "members_id"))) target = m;
					if (target == null || !s(target, "members_groupid").equals(s(g, "group_id"))) throw fail("No such member");
					if (!s(target, "members_user").equals(me) && !s(g, "group_own").equals(me)) throw fail("Only the group owner may remove members");
					members.remove(target);
				}
				return "";
			}
			case "modifyGroup" -> {
				Map<String, Object> gp = pm.get("aog_group") != null ? M(obj(pm.get("aog_group"))) : pm;
				Map<String, Object> g = myGroup(s(gp, "group_id"), me);
				for (String k : List.of("group_name", "group_photo", "group_alias"))
					if (gp.containsKey(k)) g.put(k, s(gp, k));
				g.put("group_lastdate", now());
				return "";
			}
			default -> throw fail("Unknown group action " + action);
		}
	}

	String friendSet(String me, String action, Map<String, Object> pm) throws Exception {
		String id = s(pm, "goodID");
		switch (action) {
			case "goodInfo", "search" -> {
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> u : users.values())
					if (s(u, "id").equals(id) || action.equals("search") && !id.isEmpty() && (s(u, "phone").equals(id) || s(u, "name").contains(id)))
						out.add(map("item_id", s(u, "id"), "item_name", s(u, "name"), "item_org", s(school, "orgID"),
								"item_photo", s(u, "photo"), "item_type", s(u, "type"), "item_phone", s(u, "phone")));
				if (out.isEmpty() && action.equals("goodInfo")) throw fail("No such user");
				return table(new String[]{"item_id", "item_name", "item_org", "item_photo", "item_type", "item_phone"}, out);
			}
			case "addPre" -> {
				return friends.contains(me + "|" + user(id)) ? "1" : "0";
			}
			case "add" -> {
				friends.add(me + "|" + user(id));
				friends.add(id + "|" + me);
				return "1";
			}
			default -> throw fail("Unknown friend action " + action);
		}
	}

	Map<String, Object> newGroup(String id, String name, String type, String owner) {
		String d = now();
		Map<String, Object> g = new LinkedHashMap<>();
		for (String c : GROUP_COLS) g.put(c, "");
		g.putAll(map("group_id", id == null ? UUID.randomUUID().toString().replace("-", "") : id, "group_name", name,
				"group_type", type, "group_own", owner, "group_org", s(school, "orgID"), "group_limit", "500",
				"group_sta", "1", "group_public", "0", "group_firstdate", d, "group_lastdate", d));
		groups.put(s(g, "group_id"), g);
		return g;
	}

	void addMember(Map<String, Object> g, String uid) {
		Map<String, Object> u = users.get(uid), m = new LinkedHashMap<>();
		for (String c : MEMBER_COLS) m.put(c, "");
		m.putAll(map("members_id", UUID.randomUUID().toString().replace("-", ""), "members_groupid", s(g, "group_id"),
				"members_user", uid, "members_name", s(u, "name"), "members_photo", s(u, "photo"), "members_type",
				uid.equals(s(g, "group_own")) ? "1" : "2", "members_sta", "1", "members_org", s(school, "orgID"),
				"members_firstdate", now(), "members_lastdate", now()));
		members.add(m);
	}

	Map<String, Object> member(String gid, String uid) {
		for (Map<String, Object> m : members) if (s(m, "members_groupid").equals(gid) && s(m, "members_user").equals(uid)) return m;
		return null;
	}

	List<Map<String, Object>> membersOf(String gid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : members) if (s(m, "members_groupid").equals(gid)) out.add(m);
		return out;
	}

	Map<String, Object> myGroup(String gid, String me) {
		Map<String, Object> g = groups.get(gid);
		if (g == null || member(gid, me) == null) throw fail("You are not a member of this group");
		return g;
	}

	/** The group of the given type whose members are exactly these two users. */
	Map<String, Object> findGroup(String type, String a, String b) {
		for (Map<String, Object> g : groups.values())
			if (s(g, "group_type").equals(type) && membersOf(s(g, "group_id")).size() == 2 && member(s(g, "group_id"), a) != null
					&& member(s(g, "group_id"), b) != null) return g;
		return null;
	}

	Map<String, Object> groupRow(Map<String, Object> g, String me) {
		Map<String, Object> o = new LinkedHashMap<>(g);
		o.put("group_memberscount", String.valueOf(membersOf(s(g, "group_id")).size()));
		o.put("group_isown", s(g, "group_own").equals(me) ? "1" : "0");
		return o;
	}

	/** User ids from the member parameters: a list (or comma text) of ids or of objects naming a user. */
	List<String> memberIds(Object params) throws Exception {
		Object src = params;
		if (params instanceof Map) {
			src = null;
			for (String k : List.of("members", "aog_members", "members_user", "friendIds", "userIDs"))
				if (M(params).get(k) != null) src = obj(M(params).get(k));
		}
		List<String> out = new ArrayList<>();
		for (Object o : src instanceof List ? L(src) : src == null ? List.of() : List.of(S(src).split(","))) {
			String id = o instanceof Map ? first(M(o), "members_user", "friendId", "item_id", "userID", "goodID") : S(o).trim();
			if (!id.isEmpty() && !out.contains(id)) out.add(id);
		}
		return out;
	}

	Map<String, Object> newMessage(String from, String gid, String type, String body, String ext, String important, String... to) {
		Map<String, Object> u = users.get(from);
		if (gid.isEmpty() && to.length > 0 && !to[0].isEmpty()) {
			Map<String, Object> g = findGroup("1", from, user(to[0]));
			if (g == null) {
				g = newGroup(null, s(u, "name") + ", " + s(users.get(to[0]), "name"), "1", from);
				addMember(g, from);
				addMember(g, to[0]);
			}
			gid = s(g, "group_id");
		}
		myGroup(gid, from);
		long t = Math.max(System.currentTimeMillis(), lastStamp + 1);
		lastStamp = t;
		String id = UUID.randomUUID().toString().replace("-", ""), d = now();
		Map<String, Object> m = new LinkedHashMap<>();
		for (String c : MSG_COLS) m.put(c, "");
		m.putAll(map("message_id", id, "message_from", from, "message_fromname", s(u, "name"), "message_fromtype",
				s(u, "type"), "message_fromorg", s(school, "orgID"), "message_fromphoto", s(u, "photo"), "message_body", body,
				"message_type", type.isEmpty() ? "1" : type, "message_sta", "0", "msg_send_sta", "1", "message_websrv", BASE,
				"message_ext", ext, "message_important", important, "message_groupid", gid, "message_to",
				to.length > 0 ? to[0] : "", "message_toorg", s(school, "orgID"), "message_stamp",
				new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(t)) + "_" + id, "message_firstdate", d,
				"message_lastdate", d));
		messages.add(m);
		groups.get(gid).put("group_lastdate", d);
		markRead(from, gid, s(m, "message_stamp"));
		return m;
	}

	void markRead(String uid, String gid, String stamp) {
		if (stamp.compareTo(S(reads.get(uid + "|" + gid))) > 0) reads.put(uid + "|" + gid, stamp);
	}

	/**
	 * A group's newest 20 messages, or the 20 before a stamp. No group: the messages of all the caller's groups
	 * newer than the stamp, or with no stamp those newer than what the caller has read.
	 */
	String getMessages(String me, String gid, String stamp) throws Exception {
		List<Map<String, Object>> out = new ArrayList<>();
		if (gid.isEmpty()) {
			for (Map<String, Object> m : messages) {
				String g = s(m, "message_groupid");
				if (member(g, me) != null && s(m, "message_stamp").compareTo(stamp.isEmpty() ? S(reads.get(me + "|" + g)) : stamp) > 0)
					out.add(m);
			}
			return table(MSG_COLS, out);
		}
		myGroup(gid, me);
		for (Map<String, Object> m : messages)
			if (s(m, "message_groupid").equals(gid) && (stamp.isEmpty() || s(m, "message_stamp").compareTo(stamp) < 0)) out.add(m);
		out.sort(Comparator.comparing(m -> s(m, "message_stamp")));
		return table(MSG_COLS, out.subList(Math.max(0, out.size() - 20), out.size()));
	}

	/** String[][] with a header row; never "[]". */
	static String table(String[] cols, List<Map<String, Object>> rows) throws Exception {
		List<String[]> t = new ArrayList<>();
		t.add(cols);
		for (Map<String, Object> r : rows) {
			String[] row = new String[cols.length];
			for (int i = 0; i < cols.length; i++) row[i] = s(r, cols[i]);
			t.add(row);
		}
		return JSON.writeValueAsString(t);
	}

	// ---------------------------------------------------------------- encoding helpers
	static String pack(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Reverse of the app's StringHelper.stressCode (Base64 of gzip); plain text is taken as it is. */
	static String unstress(String value) {
		try {
			return new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(value))).readAllBytes(),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}

	static Map<String, String> form(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** A plain one-colour 48x48 PNG placeholder, its colour taken from the name. */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Object obj(Object o) throws Exception {
		return o instanceof String && (((String) o).startsWith("{") || ((String) o).startsWith("[")) ? JSON.readValue((String) o, Object.class) : o;
	}

	/** Moves a seed row's dates (the day cut to the month's length) and its month, if it has one, by whole months. */
	static void shift(Map<String, Object> row, long months) {
		DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), month = DateTimeFormatter.ofPattern("yyyyMM");
		for (String k : new String[] {"itemFirstDate", "itemLastDate"})
			row.put(k, LocalDateTime.parse(s(row, k), date).plusMonths(months).format(date));
		if (row.containsKey("itemMonth")) row.put("itemMonth", YearMonth.parse(s(row, "itemMonth"), month).plusMonths(months).format(month));
	}

	static void fill(Map<String, Map<String, Object>> table, Object rows, String key) {
		for (Object o : L(rows)) table.put(s(M(o), key), M(o));
	}

	static Map<String, Object> keep(Map<String, Object> from, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) if (from.get(k) != null) m.put(k, S(from.get(k)));
		return m;
	}

	static String first(Map<String, Object> m, String... keys) {
		for (String k : keys) if (!s(m, k).isEmpty()) return s(m, k);
		return "";
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> M(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	static List<Object> L(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static String S(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static String s(Map<String, Object> m, String k) {
		return m == null ? "" : S(m.get(k));
	}

	static int I(Object o) {
		try {
			return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(S(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
