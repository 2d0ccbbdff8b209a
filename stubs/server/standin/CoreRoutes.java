package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the platform core: the quote vendor's token and trade-day servlets, the version and company checks,
 * the BMP static data fetched at start (A-share list 60, industries 63, connect state 61, SH trading days 65),
 * the ssip servlet (host:port of the streaming server), stock names and the futures trading months.
 * Data: versions.txt (platform, version, status ok/optional/forced/expired), companies.txt (company, status,
 * mobile), accounts.txt (Accounts), tradingdays.txt, futuremonths.txt (Market).
 */
public class CoreRoutes {
	static final long NOON = 12 * 3600 * 1000L;

	public static void register() {
		// token servlet: "<product codes>|<token>" when uid/pwd match an account, else ""
		Http.route("TokenServlet", CoreRoutes::token);
		// trade-day servlet: the current trading day as one epoch-ms value, for a valid token only
		Http.route("TradeDateServlet", r -> Accounts.validToken(r.param("token")) ? String.valueOf(Market.today()) : "");
		Http.route("verifyCompany", CoreRoutes::verifyCompany);
		Http.route("checkVersion", CoreRoutes::checkVersion);
		for (String p : new String[]{"ah_code_list", "ah_code_industry_list", "sh_code_list_north", "ashare_trade_day"})
			Http.route(p, r -> Bmp.reply(r, null));
		Http.route("SSIPServlet", CoreRoutes::ssip);
		Http.route("futures_trading_month", r -> futuresMonths());
		// trading-day lists (HK 17, SH 65): MQS.getToday_HK/getToday_SH read the sixth entry from the end as today
		Resources.define("17", CoreRoutes::tradingDayWindow);
		Resources.define("65", CoreRoutes::tradingDayWindow);
	}

	/**
	 * the trading days up to the current one and the five after it (weekdays added past the end of tradingdays.txt),
	 * each as epoch ms of noon HK time: DataLoadScreen formats them in the device's time zone
	 */
	static String tradingDayWindow() {
		List<Long> days = Market.tradingDays();
		long today = Market.today();
		List<String> l = new ArrayList<>();
		long last = today;
		int after = 0;
		for (long d : days) {
			if (d <= today) l.add(String.valueOf(d + NOON));
			else if (after < 5) { l.add(String.valueOf(d + NOON)); after++; last = d; }
		}
		java.util.Calendar c = java.util.Calendar.getInstance(Market.HK);
		c.setTimeInMillis(last);
		while (after < 5) {
			c.add(java.util.Calendar.DAY_OF_MONTH, 1);
			int wd = c.get(java.util.Calendar.DAY_OF_WEEK);
			if (wd == java.util.Calendar.SATURDAY || wd == java.util.Calendar.SUNDAY) continue;
			l.add(String.valueOf(c.getTimeInMillis() + NOON));
			after++;
		}
		return String.join("|", l);
	}

	static String token(Http.Request r) {
		Accounts.Account a = Accounts.check(r.param("uid", ""), r.param("pwd", ""));
		if (a == null) return "";
		return a.get("iqproducts") + "|" + Accounts.issueToken(a.user());
	}

	/** company=...: {"status","mobile"} of companies.txt; an unknown company is suspended ("T") */
	static String verifyCompany(Http.Request r) {
		String c = r.param("company", "");
		for (Map<String, String> row : Data.table("companies"))
			if (row.get("company").equalsIgnoreCase(c)) return Json.obj("status", row.get("status"), "mobile", row.get("mobile"));
		return Json.obj("status", "T", "mobile", "T");
	}

	/** body "platform|version|imei": current RTN00000, optional update RTN00006, forced update RTN00005, unknown or expired RTN00008 */
	static String checkVersion(Http.Request r) {
		String[] p = r.body.split("\\|", -1);
		String platform = p[0].trim(), v = p.length > 1 ? p[1].trim() : "";
		String state = "expired";
		for (Map<String, String> row : Data.table("versions"))
			if (row.get("platform").equals(platform) && row.get("version").equals(v)) state = row.containsKey("status") ? row.get("status") : row.get("state");
		switch (state) {
		case "ok": case "current": return Json.obj("errorCode", "", "returnCode", "RTN00000");
		case "optional": return Json.obj("errorCode", "", "returnCode", "RTN00006");
		case "forced": return Json.obj("errorCode", "RTN00005", "returnCode", "");
		default: return Json.obj("errorCode", "RTN00008", "returnCode", "");
		}
	}

	/** uid & token of a streaming login: "127.0.0.1:18900"; other tokens get an error text (not host:port) */
	static String ssip(Http.Request r) {
		String user = Accounts.tokenUser(r.param("token"));
		Accounts.Account a = user == null ? null : Accounts.get(user);
		if (a == null || !"streaming".equals(a.product())) return "error";
		return StandIn.HOST + ":" + StandIn.TCP_PORT;
	}

	/** {"content":[{"FutCode","TradeMthList":[...]}]} from futuremonths.txt */
	static String futuresMonths() {
		Map<String, List<String>> m = new LinkedHashMap<>();
		for (Map<String, String> row : Data.table("futuremonths"))
			m.computeIfAbsent(row.get("future"), k -> new ArrayList<>()).add(row.get("month"));
		List<Object> l = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : m.entrySet()) l.add(Json.raw(Json.obj("FutCode", e.getKey(), "TradeMthList", e.getValue())));
		return Json.obj("content", l);
	}
}
