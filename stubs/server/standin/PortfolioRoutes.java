package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the watch lists and the IQ portfolio: delayed quotes of a list of codes (portfolio_dl), names of codes
 * (portfolio_rt_for_free), and each user's IQ portfolio kept per product (cpcode 1 = HK, 6 = A-shares): sync, add,
 * update (one or many), reorder and delete. Replies are "true"/"false" lines and, for sync, one line per holding:
 * code,shares,average price,fee,date,remarks,order.
 */
public class PortfolioRoutes {
	/** uid -> cpcode -> code -> {shares, avg, fee, date} in list order */
	static final Map<String, Map<String, LinkedHashMap<String, String[]>>> books = new LinkedHashMap<>();

	public static void register() {
		Http.route("portfolio_dl", r -> multiQuote(r.param("code", "")));
		Http.route("portfolio_rt_for_free", r -> multiQuote(r.param("code", "")));
		Http.route("sync_porfolio", PortfolioRoutes::sync);
		Http.route("add_porfolio", r -> change(r, true));
		Http.route("update_porfolio", r -> change(r, false));
		Http.route("update_order", PortfolioRoutes::reorder);
		Http.route("delete_porfolio", PortfolioRoutes::delete);
	}

	/** [{"Timestamp":..,"MultiQuote":[..]}] for the known codes among a comma list; "-" names for unknown ones */
	static String multiQuote(String codes) {
		List<Object> quotes = new ArrayList<>();
		for (String c : codes.split(",")) {
			if (c.isEmpty()) continue;
			Market.Stock s = Market.stock(c);
			if (s == null) {
				quotes.add(Json.raw(Json.obj("Code", c, "code", c, "stknametc", "-", "stknamesc", "-", "stknameeng", "-", "nominal", "-",
						"Name", "-", "NameEng", "-")));
				continue;
			}
			quotes.add(Json.raw(Json.obj("Code", c, "code", c, "stknametc", s.get("tc"), "stknamesc", s.get("sc"), "stknameeng", s.get("en"),
					"nominal", s.get("last"), "chg", Market.fmt(s.change()), "perchg", Market.fmt(s.changePct()),
					"currency", s.get("currency"), "lotsize", s.get("boardlot"), "spreadtbltype", s.get("spread"),
					"Name", s.get("tc"), "NameEng", s.get("en"))));
		}
		return Json.arr(Json.raw(Json.obj("Timestamp", Market.ymd(System.currentTimeMillis()), "MultiQuote", quotes)));
	}

	/** the user's book for one product, or null when the token is not a logged-in user's */
	static LinkedHashMap<String, String[]> book(Http.Request r, String cpcode) {
		String user = Accounts.tokenUser(r.param("token"));
		if (user == null || !user.equalsIgnoreCase(r.param("uid", ""))) return null;
		synchronized (books) {
			return books.computeIfAbsent(user.toLowerCase(), k -> new LinkedHashMap<>()).computeIfAbsent(cpcode, k -> new LinkedHashMap<>());
		}
	}

	static String sync(Http.Request r) {
		LinkedHashMap<String, String[]> b = book(r, r.param("cpcode", "1"));
		if (b == null) return "";
		StringBuilder out = new StringBuilder();
		synchronized (books) {
			int i = 0;
			for (Map.Entry<String, String[]> e : b.entrySet()) {
				String[] v = e.getValue();
				out.append(String.join(",", e.getKey(), v[0], v[1], v[2], v[3], "-", String.valueOf(i++))).append('\n');
			}
		}
		return out.toString();
	}

	static String[] list(Http.Request r, String name) {
		return r.param(name, "").split(",", -1);
	}

	/** add one holding (not already there) or update one or several (already there) */
	static String change(Http.Request r, boolean add) {
		String[] cp = list(r, "cpcode"), codes = list(r, "ccode"), hld = list(r, "choldingshares"), avg = list(r, "cavgprice"),
				fee = list(r, "chandingfee"), date = list(r, "yyyyMMdd");
		if (codes[0].isEmpty() || hld.length < codes.length || avg.length < codes.length || fee.length < codes.length
				|| date.length < codes.length) return "false";
		synchronized (books) {
			for (int i = 0; i < codes.length; i++) {
				LinkedHashMap<String, String[]> b = book(r, cp[Math.min(i, cp.length - 1)]);
				if (b == null || Market.stock(codes[i]) == null || add == b.containsKey(codes[i])) return "false";
			}
			for (int i = 0; i < codes.length; i++)
				book(r, cp[Math.min(i, cp.length - 1)]).put(codes[i], new String[] {hld[i], avg[i], fee[i], date[i]});
		}
		return "true";
	}

	/** ccode and corderno lists: each code moves to its new place */
	static String reorder(Http.Request r) {
		String[] cp = list(r, "cpcode"), codes = list(r, "ccode"), order = list(r, "corderno");
		LinkedHashMap<String, String[]> b = book(r, cp[0]);
		if (b == null || codes.length != order.length) return "false";
		synchronized (books) {
			String[] sorted = new String[codes.length];
			try {
				for (int i = 0; i < codes.length; i++) sorted[Integer.parseInt(order[i])] = codes[i];
			} catch (RuntimeException e) {
				return "false";
			}
			LinkedHashMap<String, String[]> copy = new LinkedHashMap<>(b);
			b.clear();
			for (String c : sorted) if (c != null && copy.containsKey(c)) b.put(c, copy.remove(c));
			b.putAll(copy);
		}
		return "true";
	}

	static String delete(Http.Request r) {
		LinkedHashMap<String, String[]> b = book(r, r.param("cpcode", "1"));
		if (b == null) return "false";
		synchronized (books) {
			boolean any = false;
			for (String c : list(r, "ccode")) any |= b.remove(c) != null;
			return any ? "true" : "false";
		}
	}
}
