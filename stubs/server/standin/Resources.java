package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Static resources (field 108 of resource codes), computed from stubs/data, in the formats DataLoadScreen parses:
 * 60 A-share list, 61 connect state, 63 A-share industries, 65 SH trading days, 4 A+H mapping, 5 brokers,
 * 7 spread table, 8 underlyings and their warrants/CBBCs, 12 block-trade size, 17 trading days, 18 trading times,
 * 37 futures months, 11 HK industries, 19 ETFs, 21 local and 22 global indexes, 23 forex pairs. Other parts may add codes with Resources.define(code, supplier).
 */
public class Resources {
	static final Map<String, Supplier<String>> defs = new ConcurrentHashMap<>();

	public static void define(String code, Supplier<String> s) { defs.put(code, s); }

	/** whether code is a static resource code the stand-in knows */
	public static boolean has(String code) { return defs.containsKey(code) || builtin(code) != null; }

	/** value of field fid of resource code ("" if none) */
	public static String get(String code, String fid) {
		if (!"108".equals(fid)) return "";
		Supplier<String> s = defs.get(code);
		if (s == null) s = builtin(code);
		return s == null ? "" : s.get();
	}

	/** a CSV field as StringUtil.buildCsvArray reads it: quoted when it holds a comma or quote */
	public static String csv(String v) {
		if (v == null) return "";
		if (v.indexOf(',') < 0 && v.indexOf('"') < 0) return v;
		return "\"" + v.replace("\"", "\"\"") + "\"";
	}

	static Supplier<String> builtin(String code) {
		switch (code) {
		case "60": return Resources::aShares;
		case "61": return Resources::connect;
		case "63": return Resources::aIndustries;
		case "65": case "17": return Resources::tradingDays;
		case "4": return Resources::ahPairs;
		case "5": return Resources::brokers;
		case "7": return Resources::spreads;
		case "8": return Resources::underlyings;
		case "12": return () -> Data.props("settings").getOrDefault("blocktrade", "3000000");
		case "18": return Resources::tradingTimes;
		case "37": return Resources::futures;
		case "11": return () -> industries("HK");
		case "19": return () -> codes("etf");
		case "21": return () -> levelList("index", "HK");
		case "22": return () -> levelList("index", "GLOBAL");
		case "23": return () -> levelList("forex", "FX");
		default: return null;
		}
	}

	/** MKT.code,A,tc,sc,en[,pinyin] | ... */
	static String aShares() {
		List<String> l = new ArrayList<>();
		for (Market.Stock s : Market.ofType("ashare"))
			l.add(s.code() + ",A," + s.get("tc") + "," + s.get("sc") + "," + s.get("en") + (s.get("pinyin").isEmpty() ? "" : "," + s.get("pinyin")));
		return String.join("|", l);
	}

	/** code,HKEX|SSE,C|E | ... : A-shares (SSE) and HK stocks (HKEX) with their connect column Y/N */
	static String connect() {
		List<String> l = new ArrayList<>();
		for (Market.Stock s : Market.all()) {
			if (s.get("connect").isEmpty()) continue;
			String ex = "ashare".equals(s.type()) ? "SSE" : "HKEX";
			l.add(s.code() + "," + ex + "," + ("Y".equalsIgnoreCase(s.get("connect")) ? "C" : "E"));
		}
		return String.join("|", l);
	}

	/** indCode,tc,sc,en,code code ... | ... (industries.txt rows of market A; members from stocks.txt industry column) */
	static String aIndustries() { return industries("A"); }

	static String industries(String market) {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : Data.table("industries")) {
			if (!market.equals(r.get("market"))) continue;
			List<String> codes = new ArrayList<>();
			for (Market.Stock s : Market.all()) if (r.get("code").equals(s.get("industry"))) codes.add(s.code());
			l.add(r.get("code") + "," + r.get("tc") + "," + r.get("sc") + "," + r.get("en") + (codes.isEmpty() ? "" : "," + String.join(" ", codes)));
		}
		return String.join("|", l);
	}

	/** code|code|... of one type */
	static String codes(String type) {
		List<String> l = new ArrayList<>();
		for (Market.Stock s : Market.ofType(type)) l.add(s.code());
		return String.join("|", l);
	}

	/** level,code,en,tc,sc | ... of one type and market (21 local indexes, 22 global indexes, 23 forex) */
	static String levelList(String type, String market) {
		List<String> l = new ArrayList<>();
		for (Market.Stock s : Market.ofType(type))
			if (market.equals(s.market())) l.add("1," + s.code() + "," + s.get("en") + "," + s.get("tc") + "," + s.get("sc"));
		return String.join("|", l);
	}

	static String tradingDays() {
		List<String> l = new ArrayList<>();
		for (long t : Market.tradingDays()) l.add(String.valueOf(t));
		return String.join("|", l);
	}

	/** h,a,SSE|SZSE | ... */
	static String ahPairs() {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : Data.table("ahpairs")) l.add(r.get("h") + "," + r.get("a") + "," + r.get("exchange"));
		return String.join("|", l);
	}

	/** groupCode,en,tc,sc,region,broker broker ... | ... */
	static String brokers() {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : Data.table("brokers"))
			l.add(r.get("code") + "," + r.get("en") + "," + r.get("tc") + "," + r.get("sc") + "," + r.get("region") + "," + r.get("brokers"));
		return String.join("|", l);
	}

	/** type:from step|from step ... $ ... (spreads.txt: type, from, step) */
	static String spreads() {
		Map<String, List<String>> m = new java.util.LinkedHashMap<>();
		for (Map<String, String> r : Data.table("spreads")) m.computeIfAbsent(r.get("type"), k -> new ArrayList<>()).add(r.get("from") + " " + r.get("step"));
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : m.entrySet()) l.add(e.getKey() + ":" + String.join("|", e.getValue()));
		return String.join("$", l);
	}

	/** "underlying STK,code CALL|PUT|BULL R|BEAR N,..." | ... from the underlying and kind columns */
	static String underlyings() {
		Map<String, List<String>> m = new java.util.LinkedHashMap<>();
		for (Market.Stock s : Market.ofType("stock")) m.put(s.code(), new ArrayList<>());
		for (Market.Stock s : Market.all()) {
			if (s.get("underlying").isEmpty()) continue;
			m.computeIfAbsent(s.get("underlying"), k -> new ArrayList<>()).add(s.code() + " " + s.get("kind"));
		}
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : m.entrySet())
			l.add(e.getKey() + " STK" + (e.getValue().isEmpty() ? "" : "," + String.join(",", e.getValue())));
		return String.join("|", l);
	}

	/** TYPE,CODE,amOpen,amClose,cutOff,pmOpen,pmClose | ... */
	static String tradingTimes() {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : Data.table("tradingtimes"))
			l.add(r.get("type") + "," + r.get("code") + "," + r.get("amopen") + "," + r.get("amclose") + "," + r.get("cutoff") + "," + r.get("pmopen") + "," + r.get("pmclose"));
		return String.join("|", l);
	}

	/** fut:fut.month,deci|fut.month,deci $ ... (futuremonths.txt: future, month yyMM, decimals) */
	static String futures() {
		Map<String, List<String>> m = new java.util.LinkedHashMap<>();
		for (Map<String, String> r : Data.table("futuremonths")) m.computeIfAbsent(r.get("future"), k -> new ArrayList<>()).add(r.get("future") + "." + r.get("month") + "," + r.get("decimals"));
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : m.entrySet()) l.add(e.getKey() + ":" + String.join("|", e.getValue()));
		return String.join("$", l);
	}
}
