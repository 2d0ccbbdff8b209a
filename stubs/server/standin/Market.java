package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's market, loaded from stubs/data: securities (stocks.txt: HK stocks, warrants, CBBCs, indexes,
 * A-shares, forex, futures, one row each), index constituents (constituents.txt), A+H pairs (ahpairs.txt),
 * industries (industries.txt), brokers (brokers.txt), trading days (tradingdays.txt), futures months
 * (futuremonths.txt) and the field-ID table (fields.txt: which stocks.txt column a quote field ID reads).
 * A ticker thread moves the prices of securities subscribed over the streaming link a little, so that streaming
 * pushes have something to push; other prices stay as the data files give them.
 */
public class Market {
	public static final TimeZone HK = TimeZone.getTimeZone("Asia/Hong_Kong");

	/** one security; every stocks.txt column is kept by its header name */
	public static class Stock {
		public final Map<String, String> col = new LinkedHashMap<>();
		public String code() { return col.get("code"); }
		/** stock, warrant, cbbc, index, ashare, forex, future, etf */
		public String type() { return col.get("type"); }
		public String market() { return col.get("market"); }
		public String get(String c) { String v = col.get(c); return v == null ? "" : v; }
		public double num(String c) { try { return Double.parseDouble(get(c)); } catch (Exception e) { return 0; } }
		public synchronized void set(String c, String v) { col.put(c, v); }
		public String name(String lang) { return get("en".equals(lang) || "eng".equals(lang) ? "en" : "sc".equals(lang) || "schi".equals(lang) ? "sc" : "tc"); }
		public double last() { return num("last"); }
		public double prevClose() { return num("prevclose"); }
		public double change() { return round3(last() - prevClose()); }
		public double changePct() { return prevClose() == 0 ? 0 : round3((last() - prevClose()) * 100 / prevClose()); }
		/** value of a quote field ID (see fields.txt), "" if unknown */
		public synchronized String field(String fid) { return Market.field(this, fid); }
	}

	static volatile boolean loaded;
	static final Map<String, Stock> stocks = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, String> fieldCols = new LinkedHashMap<>();
	static final Map<String, List<String>> constituents = new LinkedHashMap<>();
	/** listeners told when a stock's prices move (Tcp pushes) */
	public interface Listener { void moved(Stock s); }
	static final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public static synchronized void load() {
		if (loaded) return;
		for (Map<String, String> r : Data.table("stocks")) {
			Stock s = new Stock();
			s.col.putAll(r);
			stocks.put(s.code(), s);
		}
		for (Map<String, String> r : Data.table("fields")) fieldCols.put(r.get("fid"), r.get("column"));
		for (Map<String, String> r : Data.table("constituents"))
			constituents.computeIfAbsent(r.get("index"), k -> new ArrayList<>()).add(r.get("code"));
		loaded = true;
	}

	public static Stock stock(String code) {
		load();
		if (code == null) return null;
		Stock s = stocks.get(code);
		if (s == null && code.matches("\\d{1,5}")) s = stocks.get(String.format("%05d", Integer.parseInt(code)));
		if (s == null && code.matches("0+\\d+")) s = stocks.get(code.replaceFirst("^0+", ""));
		if (s == null && code.startsWith("HSIS.")) s = stocks.get(code.substring(5));
		return s;
	}

	/** all securities in file order */
	public static List<Stock> all() { load(); synchronized (stocks) { return new ArrayList<>(stocks.values()); } }

	/** securities of one type (stock, warrant, cbbc, index, ashare, forex, future, etf) */
	public static List<Stock> ofType(String type) {
		List<Stock> out = new ArrayList<>();
		for (Stock s : all()) if (type.equals(s.type())) out.add(s);
		return out;
	}

	/** codes of an index's constituents (index code as in stocks.txt, e.g. HSI) */
	public static List<String> constituents(String index) {
		load();
		List<String> l = constituents.get(index);
		if (l == null && index.startsWith("HSIS.")) l = constituents.get(index.substring(5));
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	/** the whole HK market's turnover (HK$): its securities other than indexes, for the index bars and the market's index list */
	public static double hkTurnover() {
		double t = 0;
		for (Stock s : all()) if ("HK".equals(s.market()) && !"index".equals(s.type()) && !"quota".equals(s.type())) t += s.num("turnover");
		return t;
	}

	/** rows of a data table (see Data.table), e.g. brokers, ahpairs, industries, tradingdays, futuremonths */
	public static List<Map<String, String>> table(String name) { return Data.table(name); }

	/** field IDs whose value is computed (e.g. depth, last trades) rather than read from a column; added by the Routes */
	public static final Map<String, java.util.function.Function<Stock, String>> computed = new java.util.concurrent.ConcurrentHashMap<>();

	/** true if the market has the field (a stocks.txt column or a computed value) */
	public static boolean knows(String fid) { load(); return computed.containsKey(fid) || fieldCols.containsKey(fid); }

	static String field(Stock s, String fid) {
		load();
		java.util.function.Function<Stock, String> f = computed.get(fid);
		if (f != null) return f.apply(s);
		String c = fieldCols.get(fid);
		if (c == null) return "";
		switch (c) {
		case "code": return s.code();
		case "@change": return fmt(s.change());
		case "@changepct": return fmt(s.changePct());
		case "@ahpremium": return MarketRoutes.premium(s);
		default: return s.get(c);
		}
	}

	public static String fmt(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
		String t = String.format("%.3f", d);
		return t.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	static double round3(double d) { return Math.round(d * 1000) / 1000.0; }

	/** HK price step (spread type A: the usual HK spread table); other types step by 0.001 */
	public static double tick(double p) {
		if (p < 0.25) return 0.001; if (p < 0.5) return 0.005; if (p < 10) return 0.01; if (p < 20) return 0.02;
		if (p < 100) return 0.05; if (p < 200) return 0.1; if (p < 500) return 0.2; if (p < 1000) return 0.5;
		if (p < 2000) return 1; if (p < 5000) return 2; return 5;
	}

	public static void addListener(Listener l) { listeners.add(l); }

	/** move one security's last price by n ticks and update high/low/volume/turnover/bid/ask */
	public static void move(Stock s, int n) {
		synchronized (s) {
			double last = s.last();
			if (last <= 0) return;
			double t = "index".equals(s.type()) || "forex".equals(s.type()) ? Math.max(0.0001, last / 2000) : tick(last);
			double p = round3(Math.max(t, last + n * t));
			if ("forex".equals(s.type())) p = Math.round(p * 10000) / 10000.0;
			if ("index".equals(s.type())) p = Math.round(p * 100) / 100.0;
			s.set("last", fmt(p));
			if (p > s.num("high")) s.set("high", fmt(p));
			if (s.num("low") == 0 || p < s.num("low")) s.set("low", fmt(p));
			if ("index".equals(s.type()) || "forex".equals(s.type())) {
				if (!s.get("bid").isEmpty()) { s.set("bid", fmt(p)); s.set("ask", fmt(p)); }
				for (Listener l : listeners) try { l.moved(s); } catch (Exception e) { }
				return;
			}
			long lot = (long) Math.max(1, s.num("boardlot"));
			long q = lot * (1 + rnd.nextInt(20));
			s.set("volume", String.valueOf((long) s.num("volume") + q));
			s.set("turnover", fmt(Math.round(s.num("turnover") + q * p)));
			if (!s.get("bid").isEmpty()) { s.set("bid", fmt(round3(p - tick(p)))); s.set("ask", fmt(p)); }
		}
		for (Listener l : listeners) try { l.moved(s); } catch (Exception e) { }
	}

	static final Random rnd = new Random(7);
	static Thread ticker;

	/**
	 * the securities the ticker may move: by default those a streaming link subscribes to (see Tcp), so that the
	 * prices of the data files stay as they are for everyone else
	 */
	public static volatile java.util.function.Supplier<java.util.Collection<Stock>> movable = ArrayList::new;

	/** starts the price ticker (every 3 s one random movable security moves one tick) */
	public static synchronized void startTicker() {
		load();
		if (ticker != null) return;
		ticker = new Thread(() -> {
			while (true) {
				try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
				List<Stock> l = new ArrayList<>(movable.get());
				if (!l.isEmpty()) move(l.get(rnd.nextInt(l.size())), rnd.nextBoolean() ? 1 : -1);
			}
		}, "standin-ticker");
		ticker.setDaemon(true);
		ticker.start();
	}

	/** trading days (epoch ms at HK midnight), from tradingdays.txt (yyyyMMdd per line), ascending */
	public static List<Long> tradingDays() {
		List<Long> out = new ArrayList<>();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(HK);
		for (String l : Data.lines("tradingdays")) try { out.add(f.parse(l.trim()).getTime()); } catch (Exception e) { }
		Collections.sort(out);
		return out;
	}

	/** the current trading day: the last listed trading day on or before today (HK), else the first */
	public static long today() {
		return dayOf(System.currentTimeMillis());
	}

	/** the trading day of time t: the last listed trading day on or before t (HK), else the first */
	public static long dayOf(long t) {
		List<Long> d = tradingDays();
		long best = d.isEmpty() ? midnight(t) : d.get(0);
		for (long x : d) if (x <= t) best = x;
		return best;
	}

	static long midnight(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(HK);
		try { return f.parse(f.format(new Date(t))).getTime(); } catch (Exception e) { return t; }
	}

	/** yyyyMMdd in HK time */
	public static String ymd(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(HK);
		return f.format(new Date(t));
	}
}
