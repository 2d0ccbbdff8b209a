package standin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in and account pages of the stand-in: the trade login (versionAdapt, userLogin; the session id is an
 * Accounts token that TradeRoutes accepts), the CAMS quote login (product id, DL timestamp and streaming token of
 * the account; without a known user only a timestamp, as the app asks at start), the menu XML of the TV channel
 * and promotions (menu.txt), the branch XML (branches.txt), the account service, website and about pages, and the
 * monitored stocks of the push choices (monitor_select / monitor_add / monitor_del, kept per uid).
 * Settings: account_config.txt (supported trade API versions, exchanges, good-till days, service page salt).
 */
public class AccountRoutes {
	public static Map<String, String> cfg;
	/** one-time login tokens of versionAdapt -> user */
	static final Map<String, String> loginTokens = new ConcurrentHashMap<>();
	/** monitored stocks per uid */
	public static final Map<String, Set<Integer>> monitored = new ConcurrentHashMap<>();

	public static void register() {
		cfg = Data.props("account_config");
		Http.route("trdVersionAdapt", AccountRoutes::versionAdapt);
		Http.route("trdUserLogin", AccountRoutes::userLogin);
		Http.route("CAMSLogin", r -> cams(r, false));
		Http.route("CAMSLoginQuote", r -> cams(r, true));
		for (String lang : new String[]{"tc", "sc", "en"}) {
			Http.route("menu_" + lang + ".aspx", r -> menu(r, lang));
			Http.route("branch_" + lang + ".aspx", r -> branches(r, lang));
		}
		for (String p : new String[]{"cash_withdrawal", "cash_deposit", "stock_withdrawal", "stock_deposit", "ipo_service", "other_functions"})
			Http.route(p, r -> servicePage(r, r.path.substring(r.path.lastIndexOf('/') + 1)));
		Http.route("website", r -> page(r, "Website", "The broker's website."));
		Http.route("aboutus", r -> page(r, "About us", "About the broker: " + Accounts.all().size() + " accounts are served."));
		Http.route("promo_page", r -> page(r, "Promotion", "Offer " + r.param("id", "") + ": " + r.param("title", "")));
		Http.route("monitor_select", AccountRoutes::monitorSelect);
		Http.route("monitor_add", r -> monitorChange(r, true));
		Http.route("monitor_del", r -> monitorChange(r, false));
	}

	static String json(Http.Request r, String s) {
		r.setContentType("application/json; charset=UTF-8");
		return s;
	}

	/** user|apiVersion: a login token for a trade account; an unsupported version is refused with errorCode */
	static String versionAdapt(Http.Request r) {
		String[] p = r.pipeArgs();
		String user = p[0], version = p.length > 1 ? p[1] : "";
		if (!list(cfg.get("api_versions")).contains(version))
			return json(r, Json.obj("returnCode", "RTN00010", "errorCode", "RTN00010", "errorMessage", Json.enc("API version " + version + " is not supported")));
		Accounts.Account a = Accounts.get(user);
		if (a == null || !a.trade())
			return json(r, Json.obj("returnCode", "RTN00002", "errorMessage", Json.enc("Not a trading account")));
		String t = Accounts.issueToken(a.user());
		loginTokens.put(t, a.user());
		return json(r, Json.obj("returnCode", "RTN00000", "loginToken", t));
	}

	/** loginToken|password|language|deviceId|channel: the trade session */
	static String userLogin(Http.Request r) {
		String[] p = r.pipeArgs();
		String user = loginTokens.remove(p[0]);
		Accounts.revokeToken(p[0]);
		if (user == null)
			return json(r, Json.obj("returnCode", "RTN00003", "errorCode", "RTN00003", "errorMessage", Json.enc("Login token expired")));
		Accounts.Account a = Accounts.check(user, p.length > 1 ? p[1] : "");
		if (a == null)
			return json(r, Json.obj("returnCode", "RTN00004", "errorCode", "RTN00004", "errorMessage", Json.enc("Incorrect login ID or password")));
		List<Object> ex = new ArrayList<>();
		for (Map<String, String> e : Data.table("exchanges")) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[]{"exchangeCode", "disallowOrderInput", "disallowOrderUpdate"}) m.put(k, e.get(k));
			for (String k : new String[]{"defaultName", "enName", "scName", "tcName"}) m.put(k, Json.enc(e.get(k)));
			ex.add(m);
		}
		List<Long> days = Market.tradingDays();
		long today = Market.today();
		StringBuilder gtd = new StringBuilder();
		int n = Integer.parseInt(cfg.getOrDefault("good_till_days", "5"));
		for (long d : days) if (d > today && n-- > 0) gtd.append(gtd.length() > 0 ? "," : "").append(Market.ymd(d));
		return json(r, Json.obj("returnCode", "RTN00000", "sessionId", Accounts.issueToken(a.user()),
				"clientName", Json.enc(a.clientName()), "accountId", a.accountId(), "iqLogin", a.user(), "iqPwd", Json.enc(a.password()),
				"tradeDate", Market.ymd(today) + "000000", "goodTillDates", Json.enc(gtd.toString()), "exchangeList", ex,
				"PUSH_ENABLE_Q", push(a, "Q"), "PUSH_ENABLE_PF", push(a, "PF"), "PUSH_ENABLE_FF", push(a, "FF"), "PUSH_ENABLE_X", push(a, "X")));
	}

	/** a trade push choice of the user (kept by TradeRoutes' user settings), Y by default */
	static String push(Accounts.Account a, String kind) {
		return TradeRoutes.settings.getOrDefault(a.user() + ".PUSH_ENABLE_" + kind, "Y");
	}

	/**
	 * Company, Userid, Digest = MD5(Userid + Company) [, Password for the quote-only login]: [{productid, timestamp,
	 * token}]. A wrong digest or password gives []; an unknown user (the device id at start) only a timestamp.
	 */
	static String cams(Http.Request r, boolean quoteOnly) throws Exception {
		String user = r.param("Userid", ""), company = r.param("Company", "");
		if (!md5(user + company).equalsIgnoreCase(r.param("Digest", ""))) return json(r, "[]");
		Accounts.Account a = quoteOnly ? Accounts.check(user, r.param("Password", "")) : Accounts.get(user);
		if (a == null) return json(r, quoteOnly ? "[]" : Json.arr(Json.raw(Json.obj("timestamp", Accounts.issueToken("")))));
		if (a.productId().isEmpty()) return json(r, "[]");
		return json(r, Json.arr(Json.raw(Json.obj("productid", a.productId(), "timestamp", Accounts.issueToken(a.user()),
				"token", Accounts.issueToken(a.user())))));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	static List<String> list(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
		return out;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** <Menu><MenuItem name="FinTV|Others"><Items><Item><Text/><Content type="video|page|phone"/></Item>..</Items></MenuItem></Menu> */
	static String menu(Http.Request r, String lang) {
		r.setContentType("text/xml; charset=UTF-8");
		Map<String, StringBuilder> lists = new LinkedHashMap<>();
		for (Map<String, String> m : Data.table("menu")) {
			StringBuilder b = lists.computeIfAbsent(m.get("list"), k -> new StringBuilder());
			String value = m.get("value").startsWith("/") ? "http://" + r.header("host") + m.get("value") : m.get("value");
			b.append("<Item><Text>").append(esc(m.get("text_" + lang))).append("</Text><Content type=\"")
					.append(m.get("type")).append("\">").append(esc(value)).append("</Content></Item>");
		}
		StringBuilder x = new StringBuilder("\r\n<?xml version=\"1.0\" encoding=\"utf-8\"?><Menu>");
		for (Map.Entry<String, StringBuilder> e : lists.entrySet())
			x.append("<MenuItem name=\"").append(e.getKey()).append("\"><Items>").append(e.getValue()).append("</Items></MenuItem>");
		return x.append("</Menu>").toString();
	}

	static String branches(Http.Request r, String lang) {
		r.setContentType("text/xml; charset=UTF-8");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Branches>");
		for (Map<String, String> b : Data.table("branches"))
			x.append("<Branch><Name>").append(esc(b.get("name_" + lang))).append("</Name><Tel>").append(esc(b.get("tel")))
					.append("</Tel><Fax>").append(esc(b.get("fax"))).append("</Fax><Address>").append(esc(b.get("address_" + lang)))
					.append("</Address><X>").append(b.get("x")).append("</X><Y>").append(b.get("y")).append("</Y></Branch>");
		return x.append("</Branches>").toString();
	}

	static String page(Http.Request r, String title, String body) {
		r.setContentType("text/html; charset=UTF-8");
		return "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
	}

	/** token = accountId-yyyyMMdd-HHmmss-MD5(accountId + salt + time), lang = big5|eng|gb */
	static String servicePage(Http.Request r, String name) throws Exception {
		String[] t = r.param("token", "").split("-");
		String title = name.replace('_', ' ');
		if (t.length < 4 || !md5(t[0] + cfg.getOrDefault("service_salt", "") + t[1] + "-" + t[2]).equalsIgnoreCase(t[3])) {
			r.setStatus(403);
			return page(r, title, "Invalid token, please log in again.");
		}
		Accounts.Account a = null;
		for (Accounts.Account x : Accounts.all()) if (x.accountId().equals(t[0])) a = x;
		if (a == null) return page(r, title, "Unknown account " + t[0]);
		return page(r, title, "Account " + a.accountId() + " (" + a.clientName() + "), language " + r.param("lang", "")
				+ ", cash " + Market.fmt(a.cash()) + ", " + a.holdings.size() + " holdings.");
	}

	static String monitorSelect(Http.Request r) {
		Set<Integer> s = monitored.getOrDefault(r.param("uid", ""), new TreeSet<>());
		List<Object> res = new ArrayList<>();
		for (int c : s) res.add(Json.raw(Json.obj("stock", String.valueOf(c))));
		return json(r, Json.obj("resultCode", "0", "totalCount", String.valueOf(s.size()), "result", res));
	}

	/** stock = comma list of codes without leading zeros; an unknown code refuses the whole change */
	static String monitorChange(Http.Request r, boolean add) {
		Set<Integer> s = monitored.computeIfAbsent(r.param("uid", ""), k -> new TreeSet<>());
		List<Integer> codes = new ArrayList<>();
		for (String c : r.param("stock", "").split(",")) {
			if (c.trim().isEmpty()) continue;
			try { codes.add(Integer.parseInt(c.trim())); } catch (NumberFormatException e) { return json(r, Json.obj("resultCode", "-1")); }
			if (add && Market.stock(c.trim()) == null) return json(r, Json.obj("resultCode", "-1"));
		}
		synchronized (s) { if (add) s.addAll(codes); else s.removeAll(codes); }
		return json(r, Json.obj("resultCode", "0"));
	}
}
