package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Market replies of the stand-in: HK / global indexes (JSON), the top-20 rankings of stocks, warrants and CBBCs,
 * index constituents, the A+H list, the BMP sort (A-share ranking, constituents, industry, northbound, risk alert)
 * and the BMP quote pages of the market screens (China indexes, southbound list, A-share lists, Connect quota).
 * The streaming sorts (TCP reqID 2-6, 14, 15) come here through Tcp.sort. Computed from Market (stocks.txt,
 * constituents.txt, ahpairs.txt) and stubs/data/market_stocks.txt (extra indexes, A-shares with events, Connect
 * quota), market_constituents.txt (A-share index members) and market_settings.txt.
 */
public class MarketRoutes {
	static final String[] LOCAL = {"AOI", "HSI", "CEI", "CCI", "FSI", "USI", "PSI", "CSI", "HSIVI"};
	static final String[] GLOBAL = {"NKI", "KSI", "TWI", "SETI", "KLSE", "STI", "DJI", "SPI", "NDI", "FTSE", "GDAX", "FCAC"};
	/** the fields AShareTool.setReturnCodeData reads */
	static final List<String> ASHARE_LIST = Arrays.asList("1", "2", "3", "4", "34", "36", "40", "315", "327");

	public static void register() {
		load();
		Http.route("indexurl", MarketRoutes::indexes);
		Http.route("indexurl_dl60", MarketRoutes::indexes);
		Http.route("top20_up_dl", MarketRoutes::top20);
		Http.route("hsicci", MarketRoutes::constituents);
		Http.route("ahurl", MarketRoutes::ah);
		Http.route("bmp_sort_url", MarketRoutes::bmpSort);
		Http.route("market_chinaindex", r -> Bmp.reply(r, Arrays.asList("1", "34", "36", "40")));
		Http.route("assistant_underlying", r -> Bmp.reply(r, ASHARE_LIST));
		if (!Http.routes.containsKey("ashare_right_list_quote")) Http.route("ashare_right_list_quote", r -> Bmp.reply(r, ASHARE_LIST));
		Http.route("ashare_quota", r -> Bmp.reply(r, Arrays.asList("1", "37")));
	}

	/** adds market_stocks.txt rows and market_constituents.txt lists that Market lacks; fields 315 and 327 */
	static synchronized void load() {
		Market.load();
		for (Map<String, String> row : Data.table("market_stocks")) {
			if (Market.stocks.containsKey(row.get("code"))) continue;
			Market.Stock s = new Market.Stock();
			s.col.putAll(row);
			Market.stocks.put(s.code(), s);
		}
		Map<String, List<String>> add = new java.util.LinkedHashMap<>();
		for (Map<String, String> row : Data.table("market_constituents"))
			if (!Market.constituents.containsKey(row.get("index"))) add.computeIfAbsent(row.get("index"), k -> new ArrayList<>()).add(row.get("code"));
		Market.constituents.putAll(add);
		Market.fieldCols.putIfAbsent("315", "event");
		// the A-share event of the market_stocks.txt rows (QuoteRoutes answers "" for every code)
		Market.computed.put("315", x -> x.get("event"));
		Market.fieldCols.putIfAbsent("327", "limit");
		Market.fieldCols.putIfAbsent("107", "@ahpremium");
	}

	/** ?type=local: {"local":{"timestamp":..,"content":{key:{..}}}}; ?type=global: {"content":{key:{..}}} */
	static String indexes(Http.Request r) {
		boolean local = !"global".equals(r.param("type"));
		List<Object> kv = new ArrayList<>();
		for (String k : local ? LOCAL : GLOBAL) {
			if ("AOI".equals(k)) {
				// the whole market's turnover, in units of HK$100 million (the app divides by 10 and shows billions)
				kv.add(k);
				kv.add(Json.raw(Json.obj("nominal", "", "turnover", String.format("%.2f", Market.hkTurnover() / 1e8), "change", "", "percentagechange", "")));
				continue;
			}
			Market.Stock s = Market.stock(k);
			if (s == null) s = Market.stock("GLOBAL." + k);
			if (s == null) s = Market.stock("NIKKEI." + k);
			if (s == null || !"index".equals(s.type())) continue;
			kv.add(k);
			kv.add(Json.raw(Json.obj("nominal", Market.fmt(s.last()), "change", signed(s.change()), "percentagechange", signed(s.changePct()) + "%",
					"turnover", Market.fmt(s.num("turnover")))));
		}
		String content = Json.obj(kv.toArray());
		if (!local) return Json.obj("content", Json.raw(content));
		return Json.obj("local", Json.raw(Json.obj("timestamp", Bmp.times().split("\n")[0], "content", Json.raw(content))));
	}

	/** ?subtype=turnover|up|down[&maintype=war|cbbc]: {"content":[20 rows]} */
	static String top20(Http.Request r) {
		String main = r.param("maintype", ""), sub = r.param("subtype", "turnover");
		List<Market.Stock> l = Market.ofType("war".equals(main) ? "warrant" : "cbbc".equals(main) ? "cbbc" : "stock");
		Comparator<Market.Stock> c = "turnover".equals(sub) ? Comparator.comparingDouble(s -> -s.num("turnover"))
				: Comparator.comparingDouble(s -> "down".equals(sub) ? s.changePct() : -s.changePct());
		l.sort(c.thenComparing(Market.Stock::code));
		return Json.obj("content", Json.raw(rows(l.subList(0, Math.min(20, l.size())))));
	}

	/** POST subtype=HSI|CCI|CEI: {"content":[constituents by code]} */
	static String constituents(Http.Request r) {
		List<Market.Stock> l = new ArrayList<>();
		for (String c : Market.constituents(r.param("subtype", "HSI"))) { Market.Stock s = Market.stock(c); if (s != null) l.add(s); }
		l.sort(Comparator.comparing(Market.Stock::code));
		return Json.obj("content", Json.raw(rows(l)));
	}

	static String rows(List<Market.Stock> l) {
		List<Object> out = new ArrayList<>();
		for (Market.Stock s : l)
			out.add(Json.raw(Json.obj("code", s.code(), "nametc", s.get("tc"), "namesc", s.get("sc"), "nameeng", s.get("en"),
					"nominal", Market.fmt(s.last()), "turnover", compact(s.num("turnover")), "change", signed(s.change()),
					"percentagechange", signed(s.changePct()) + "%", "changecolor", color(s.change()))));
		return Json.arr(out.toArray());
	}

	/** {"content":[{code (H), acode ("A" + bare A code), names, nominal, anominal, colours, premium of H over A}]} */
	static String ah(Http.Request r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> p : Market.table("ahpairs")) {
			Market.Stock h = Market.stock(p.get("h")), a = Market.stock(p.get("a"));
			if (h == null || a == null) continue;
			String premium = premium(h);
			premium = premium.isEmpty() ? "" : signed(Double.parseDouble(premium)) + "%";
			out.add(Json.raw(Json.obj("code", h.code(), "acode", "A" + a.code().substring(a.code().indexOf('.') + 1),
					"nametc", h.get("tc"), "namesc", h.get("sc"), "nameeng", h.get("en"), "nominal", Market.fmt(h.last()),
					"anominal", Market.fmt(a.last()), "changecolor", color(h.change()), "achangecolor", color(a.change()),
					"premium", premium)));
		}
		return Json.obj("content", Json.raw(Json.arr(out.toArray())));
	}

	/** POST reqID&category&sortFieldID&sort&from&size&filters: two time lines, then the page of codes */
	static String bmpSort(Http.Request r) {
		List<String> all = sort(r.param("reqID", "6"), r.param("category", ""), r.param("sortFieldID", ""), r.param("sort", "D"), r.param("filters", ""));
		int from = Tcp.parse(r.param("from", "0"), 0), size = Tcp.parse(r.param("size", "20"), 20);
		List<String> page = all.subList(Math.min(from, all.size()), Math.min(all.size(), from + Math.max(0, size)));
		return Bmp.times() + "\n" + String.join(",", page) + "\n";
	}

	/**
	 * Codes of a sort category, sorted by field fid (A ascending, else descending), filtered. reqID 6 picks by
	 * category: 9 A-shares, 1 HK stocks, 3 warrants, 2 CBBCs; other reqIDs as Tcp.sortList. filters: terms joined by
	 * ',' that all must hold; a term is fid=value or (fid=v|fid=v...). Field 319 is the Connect state (C buy and
	 * sell, E sell only), field 315 the A-share event.
	 */
	public static List<String> sort(String req, String category, String fid, String order, String filters) {
		List<String> codes;
		if ("6".equals(req)) {
			String type = "9".equals(category) ? "ashare" : "3".equals(category) ? "warrant" : "2".equals(category) ? "cbbc" : "stock";
			List<Market.Stock> l = new ArrayList<>();
			for (Market.Stock s : Market.ofType(type)) if (matches(s, filters)) l.add(s);
			Comparator<Market.Stock> cmp = Comparator.comparingDouble(s -> Tcp.num(s.field(fid)));
			if (!"A".equalsIgnoreCase(order)) cmp = cmp.reversed();
			l.sort(cmp.thenComparing(Market.Stock::code));
			codes = new ArrayList<>();
			for (Market.Stock s : l) codes.add(s.code());
		} else {
			codes = new ArrayList<>();
			for (String c : Tcp.sortList(req, category, fid, order)) if (matches(Market.stock(c), filters)) codes.add(c);
		}
		return codes;
	}

	static boolean matches(Market.Stock s, String filters) {
		if (filters == null || filters.trim().isEmpty()) return true;
		if (s == null) return false;
		for (String term : filters.split(",")) {
			term = term.trim();
			if (term.isEmpty()) continue;
			boolean any = false;
			for (String alt : term.replace("(", "").replace(")", "").split("\\|")) {
				int i = alt.indexOf('=');
				if (i > 0 && value(s, alt.substring(0, i)).equals(alt.substring(i + 1))) any = true;
			}
			if (!any) return false;
		}
		return true;
	}

	static String value(Market.Stock s, String fid) {
		if ("319".equals(fid)) return s.get("connect").isEmpty() ? "" : "Y".equalsIgnoreCase(s.get("connect")) ? "C" : "E";
		return s.field(fid);
	}

	/** field 107 of either share of an A+H pair: premium in % of the H price (in CNY) over the A price; "" for others */
	public static String premium(Market.Stock s) {
		double rate = Double.parseDouble(Data.props("market_settings").getOrDefault("hkdcny", "0.93"));
		for (Map<String, String> p : Market.table("ahpairs")) {
			if (!s.code().equals(p.get("h")) && !s.code().equals(p.get("a"))) continue;
			Market.Stock h = Market.stock(p.get("h")), a = Market.stock(p.get("a"));
			if (h == null || a == null || a.last() == 0) return "";
			return String.format("%.3f", (h.last() * rate - a.last()) * 100 / a.last());
		}
		return "";
	}

	/** 6201000000 -> 6.20B, 48208000 -> 48.21M, 8500 -> 8.50K */
	static String compact(double d) {
		return d >= 1e9 ? String.format("%.2fB", d / 1e9) : d >= 1e6 ? String.format("%.2fM", d / 1e6) : d >= 1e3 ? String.format("%.2fK", d / 1e3) : Market.fmt(d);
	}

	static String signed(double d) { return (d > 0 ? "+" : "") + String.format("%.3f", d); }

	static String color(double change) { return change > 0 ? "up" : change < 0 ? "down" : "flat"; }
}
