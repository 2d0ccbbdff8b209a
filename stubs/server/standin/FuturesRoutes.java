package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes of the futures, forex, industry, broker-transaction and price-alert screens: industry leaders and laggards
 * and an industry's stocks sorted by a column, forex rates, the futures market status, broker transactions by
 * stock or by broker, and price alerts kept per user (search, add, modify, delete; an alert whose threshold the
 * market reaches is marked as sent).
 */
public class FuturesRoutes {
	/** alert records per user id, each a map of the fields the alert search answers with */
	static final Map<String, List<Map<String, String>>> alerts = new LinkedHashMap<>();
	static final AtomicInteger nextAlert = new AtomicInteger(1);
	/** the securities brokers trade */
	static final List<String> HK_TYPES = java.util.Arrays.asList("stock", "etf", "warrant", "cbbc");

	public static void register() {
		for (String p : new String[] {"rt", "dl"}) {
			Http.route("industry_" + p + "_up", r -> industryUpDown(true));
			Http.route("industry_" + p + "_down", r -> industryUpDown(false));
			Http.route("industry_" + p + "_name", r -> industryNames());
			Http.route("industry_" + p + "_clicklistview", FuturesRoutes::industryStocks);
		}
		Http.route("forex_url", r -> forex());
		Http.route("futures_market_status", r -> Json.obj("futMktStatus", marketState()));
		Http.route("broker_trans", FuturesRoutes::brokerTrans);
		Http.route("free_quote", FuturesRoutes::freeQuote);
		Http.route("alert_searchMsg", FuturesRoutes::alertSearch);
		Http.route("alert_url_add", FuturesRoutes::alertAdd);
		Http.route("alert_url_modify", FuturesRoutes::alertModify);
		Http.route("alert_url_del", FuturesRoutes::alertDel);
		Market.addListener(FuturesRoutes::checkAlerts);
		// futures quote fields: queue sizes "ask|bid" (119), five-level depth (120), market state (292); trades (39) in QuoteRoutes
		Market.computed.put("119", s -> qty(s, "A", 0) + "|" + qty(s, "B", 0));
		Market.computed.put("120", FuturesRoutes::depth);
		Market.computed.put("292", s -> marketState());
	}

	/** number of trades of a futures contract (field 39): a seventh of its volume */
	static String tradeCount(Market.Stock s) { return String.valueOf((long) (s.num("volume") / 7)); }

	/** "1" in the after-hours (T+1) futures session, 17:15 to 03:00 Hong Kong time, else "0" */
	static String marketState() {
		java.util.Calendar c = java.util.Calendar.getInstance(Market.HK);
		int min = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
		return min >= 1035 || min < 180 ? "1" : "0";
	}

	/** a queue size at one level of one side, fixed by the code, level and price */
	static long qty(Market.Stock s, String side, int level) {
		return Math.abs((s.code() + side + level + s.get("last")).hashCode()) % 40 + 1;
	}

	/** price|qty|A or B|level for five levels each side, '#' separated; the price steps by the last digit */
	static String depth(Market.Stock s) {
		double step = s.get("last").contains(".") ? 0.05 : 1;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			b.append(Market.fmt(s.num("ask") + i * step)).append('|').append(qty(s, "A", i)).append("|A|").append(i).append('#');
			b.append(Market.fmt(s.num("bid") - i * step)).append('|').append(qty(s, "B", i)).append("|B|").append(i).append('#');
		}
		return b.substring(0, b.length() - 1);
	}

	static List<Market.Stock> industryStocks(String industry) {
		List<Market.Stock> l = new ArrayList<>();
		for (Market.Stock s : Market.all())
			if (industry.equals(s.get("industry")) && "HK".equals(s.market())) l.add(s);
		return l;
	}

	static String industryName(Map<String, String> row) {
		return row.get("en");
	}

	/** industries by the average change % of their stocks, best first (up) or worst first (down), with the leader */
	static String industryUpDown(boolean up) {
		List<Object[]> rows = new ArrayList<>();
		for (Map<String, String> ind : Data.table("industries")) {
			if (!"HK".equals(ind.get("market"))) continue;
			List<Market.Stock> l = industryStocks(ind.get("code"));
			if (l.isEmpty()) continue;
			double sum = 0;
			Market.Stock lead = l.get(0);
			for (Market.Stock s : l) {
				sum += s.changePct();
				if (up ? s.changePct() > lead.changePct() : s.changePct() < lead.changePct()) lead = s;
			}
			rows.add(new Object[] {sum / l.size(), Json.obj("IndustryName", industryName(ind), "IndustryCode", ind.get("code"),
					"Average", Market.fmt(Market.round3(sum / l.size())), "LeadName", lead.get("en"),
					"PercentChange", Market.fmt(lead.changePct()), "Code", lead.code())});
		}
		rows.sort(Comparator.comparingDouble(o -> up ? -(Double) o[0] : (Double) o[0]));
		List<Object> content = new ArrayList<>();
		for (Object[] o : rows) content.add(Json.raw((String) o[1]));
		return Json.obj("timestamp", Market.ymd(System.currentTimeMillis()), "content", content);
	}

	static String industryNames() {
		List<Object> content = new ArrayList<>();
		for (Map<String, String> ind : Data.table("industries"))
			if ("HK".equals(ind.get("market")))
				content.add(Json.raw(Json.obj("IndustryCode", ind.get("code"), "IndustryName", industryName(ind))));
		return Json.obj("content", content);
	}

	/** the stocks of industrycode sorted by column (Code, Nominal, PercentChange, Turnover...) and order A or D */
	static String industryStocks(Http.Request r) {
		List<Market.Stock> l = industryStocks(r.param("industrycode", ""));
		String column = r.param("column", "Code");
		Map<String, String> cols = new LinkedHashMap<>();
		cols.put("Nominal", "last");
		cols.put("Turnover", "turnover");
		cols.put("Volume", "volume");
		Comparator<Market.Stock> c;
		if ("PercentChange".equals(column)) c = Comparator.comparingDouble(Market.Stock::changePct);
		else if ("Change".equals(column)) c = Comparator.comparingDouble(Market.Stock::change);
		else if (cols.containsKey(column)) c = Comparator.comparingDouble(s -> s.num(cols.get(column)));
		else c = Comparator.comparing(Market.Stock::code);
		l.sort("D".equals(r.param("order")) ? c.reversed() : c);
		List<Object> content = new ArrayList<>();
		for (Market.Stock s : l)
			content.add(Json.raw(Json.obj("Code", s.code(), "Name", s.get("en"), "Nominal", s.get("last"),
					"Change", Market.fmt(s.change()), "PercentChange", Market.fmt(s.changePct()), "Turnover", s.get("turnover"),
					"Volume", s.get("volume"))));
		return Json.obj("content", content);
	}

	/** each pair against USD as currCode/againCurrCode, plus a name row for USD itself */
	static String forex() {
		List<Object> rows = new ArrayList<>();
		rows.add(Json.raw(Json.obj("currCode", "USD", "againCurrCode", "", "Name", "美元", "NameEng", "US Dollar")));
		for (Market.Stock s : Market.ofType("forex")) {
			String[] pair = s.get("en").split("/");
			String curr = "USD".equals(pair[0]) ? pair[1] : pair[0];
			rows.add(Json.raw(Json.obj("currCode", curr, "againCurrCode", "USD", "Name", s.get("tc"), "NameEng", s.get("en"),
					"Bid", s.get("bid"), "Ask", s.get("ask"), "Close", s.get("prevclose"), "Highestbid", s.get("high"),
					"Lowestask", s.get("low"), "Change", Market.fmt(s.change()), "PercentChange", Market.fmt(s.changePct()),
					"Time", hm(System.currentTimeMillis()))));
		}
		return Json.arr(rows.toArray());
	}

	/** share (0..1) of a stock's turnover that a broker made, fixed by the pair so that answers agree */
	static double share(String broker, String stock) {
		return (Math.abs((broker + "/" + stock).hashCode()) % 97 + 3) / 1000.0;
	}

	static boolean buys(String broker, String stock) {
		return (broker + stock).hashCode() % 3 != 0;
	}

	/**
	 * brokerType 2/3/4 (by stock: brokers by turnover, net buyers, net sellers) and 9/6/7 (by broker: stocks by
	 * turnover, net bought, net sold). Turnover rows: code, turnover, shares, sell shares, buy shares, sell
	 * turnover, buy turnover, turnover difference, share difference, average price, date[, STK]. Flow rows: code,
	 * net flow, turnover, shares, average, share %, turnover %, date, share difference.
	 */
	static String brokerTrans(Http.Request r) {
		if (!Accounts.validToken(r.param("token"))) return "";
		String code = r.param("code", "");
		String type = r.param("brokerType", "2");
		boolean byBroker = "9".equals(type) || "6".equals(type) || "7".equals(type);
		List<String[]> pairs = new ArrayList<>();
		if (byBroker) {
			for (Market.Stock s : Market.all())
				if (HK_TYPES.contains(s.type()) && "HK".equals(s.market()) && s.num("volume") > 0) pairs.add(new String[] {code, s.code()});
		} else {
			Market.Stock s = Market.stock(code);
			if (s == null) return "";
			for (Map<String, String> b : Data.table("brokers"))
				for (String no : b.get("brokers").split(" ")) pairs.add(new String[] {no, s.code()});
		}
		List<Object[]> rows = new ArrayList<>();
		String date = Market.ymd(Market.today());
		for (String[] p : pairs) {
			Market.Stock s = Market.stock(p[1]);
			double turnover = Math.round(s.num("turnover") * share(p[0], p[1]));
			double shares = Math.round(s.num("volume") * share(p[0], p[1]));
			if (shares == 0) continue;
			double buyPart = buys(p[0], p[1]) ? 0.7 : 0.3;
			double buyShares = Math.round(shares * buyPart), sellShares = shares - buyShares;
			double buyTurnover = Math.round(turnover * buyPart), sellTurnover = turnover - buyTurnover;
			// stock codes go without leading zeros, as the app pads them itself
			String who = byBroker ? String.valueOf(Integer.parseInt(p[1])) : p[0];
			String avg = Market.fmt(Market.round3(turnover / shares));
			if ("2".equals(type) || "9".equals(type)) {
				rows.add(new Object[] {turnover, String.join(",", who, num(turnover), num(shares), num(sellShares), num(buyShares),
						num(sellTurnover), num(buyTurnover), num(buyTurnover - sellTurnover), num(buyShares - sellShares), avg, date)
						+ (byBroker ? ",STK" : "")});
			} else {
				double flow = ("3".equals(type) || "6".equals(type)) ? buyTurnover - sellTurnover : sellTurnover - buyTurnover;
				if (flow <= 0) continue;
				rows.add(new Object[] {flow, String.join(",", who, num(flow), num(turnover), num(shares), avg,
						Market.fmt(Market.round3(shares * 100 / s.num("volume"))), Market.fmt(Market.round3(turnover * 100 / s.num("turnover"))),
						date, num(buyShares - sellShares))});
			}
		}
		rows.sort(Comparator.comparingDouble(o -> -(Double) o[0]));
		StringBuilder b = new StringBuilder();
		for (Object[] o : rows) b.append(o[1]).append('\n');
		return b.toString();
	}

	static String hm(long t) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm");
		f.setTimeZone(Market.HK);
		return f.format(new java.util.Date(t));
	}

	static String num(double d) {
		return String.valueOf((long) d);
	}

	/** [{Code, Name, NameEng, Type}] of one security; [] when the code is unknown */
	static String freeQuote(Http.Request r) {
		Market.Stock s = Market.stock(r.param("code", ""));
		if (s == null) return "[]";
		String type = s.type().toUpperCase();
		if ("cbbc".equals(s.type())) type = s.get("kind").startsWith("BULL") ? "BULL" : "BEAR";
		return Json.arr(Json.raw(Json.obj("Code", s.code(), "Name", s.get("tc"), "NameEng", s.get("en"), "Type", type,
				"Nominal", s.get("last"), "Change", Market.fmt(s.change()), "PercentChange", Market.fmt(s.changePct()))));
	}

	static List<Map<String, String>> alertsOf(String uid) {
		synchronized (alerts) {
			return alerts.computeIfAbsent(uid == null ? "" : uid, k -> new ArrayList<>());
		}
	}

	static String alertSearch(Http.Request r) {
		List<Object> l = new ArrayList<>();
		synchronized (alerts) {
			for (Map<String, String> a : alertsOf(r.param("uid"))) l.add(a);
		}
		return Json.obj("resultCode", "0", "totalCount", String.valueOf(l.size()), "result", l);
	}

	/** one alert per alerttype/value pair; the lists may end with an empty item (a trailing comma) */
	static String alertAdd(Http.Request r) {
		Market.Stock s = Market.stock(r.param("code", ""));
		String[] types = r.param("alerttype", "").split(",");
		String[] values = r.param("value", "").split(",");
		if (s == null || types.length != values.length || types[0].isEmpty()) return Json.obj("resultCode", "-1", "totalCount", "0");
		List<Map<String, String>> l = alertsOf(r.param("uid"));
		synchronized (alerts) {
			for (int i = 0; i < types.length; i++) {
				Map<String, String> a = new LinkedHashMap<>();
				a.put("aid", String.valueOf(nextAlert.getAndIncrement()));
				a.put("pid", r.param("pid", ""));
				a.put("stock", s.code());
				a.put("alerttype", types[i]);
				a.put("value", values[i]);
				a.put("status", "U");
				a.put("time", String.valueOf(System.currentTimeMillis()));
				l.add(a);
			}
			return Json.obj("resultCode", "0", "totalCount", String.valueOf(l.size()));
		}
	}

	static Map<String, String> find(String aid) {
		for (List<Map<String, String>> l : alerts.values())
			for (Map<String, String> a : l) if (a.get("aid").equals(aid)) return a;
		return null;
	}

	static String alertModify(Http.Request r) {
		synchronized (alerts) {
			Map<String, String> a = find(r.param("aid", ""));
			if (a == null || !alertsOf(r.param("uid")).contains(a)) return Json.obj("resultCode", "-1", "result", "", "time", "");
			a.put("alerttype", r.param("alerttype", a.get("alerttype")));
			a.put("value", r.param("value", a.get("value")));
			a.put("status", "U");
			a.put("time", String.valueOf(System.currentTimeMillis()));
			return Json.obj("resultCode", "0", "result", a.get("aid"), "time", a.get("time"));
		}
	}

	static String alertDel(Http.Request r) {
		String aid = r.param("aid", "");
		if (aid.isEmpty()) return Json.obj("resultCode", "-3");
		synchronized (alerts) {
			Map<String, String> a = find(aid);
			if (a == null) return Json.obj("resultCode", "-1");
			for (List<Map<String, String>> l : alerts.values()) l.remove(a);
			return Json.obj("resultCode", "0");
		}
	}

	/** an alert still watched ("U") whose threshold the moved stock reaches is marked as sent ("SS") */
	static void checkAlerts(Market.Stock s) {
		synchronized (alerts) {
			for (List<Map<String, String>> l : alerts.values())
				for (Map<String, String> a : l) {
					if (!"U".equals(a.get("status")) || s != Market.stock(a.get("stock"))) continue;
					double now;
					switch (a.get("alerttype")) {
					case "53": now = s.num("bid"); break;
					case "52": now = s.num("ask"); break;
					case "40": now = s.change(); break;
					case "36": now = s.changePct(); break;
					case "38": now = s.num("volume"); break;
					default: continue;
					}
					double limit;
					try { limit = Double.parseDouble(a.get("value")); } catch (NumberFormatException e) { continue; }
					if (now >= limit) {
						a.put("status", "SS");
						a.put("triggerTime", String.valueOf(System.currentTimeMillis()));
						a.put("triggerValue", Market.fmt(now));
					}
				}
		}
	}
}
