package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Quote and chart replies of the stand-in: stock names, the delayed and counted real-time quote (JSON), the BMP
 * A-share quote/name/depth pages (field-ID lines), the index bar, the company pages (HTML), the per-stock news pane,
 * chart bars (SecServlet / IndexServlet / FutServlet), the daily bar and the Ichimoku image; and, for the streaming
 * server, the computed depth fields (bid/ask queue, buy/sell bar, last trades, broker queue).
 * Everything is computed from Market (stocks.txt), news.txt and stubs/data/quote_company.txt, quote_settings.txt.
 */
public class QuoteRoutes {

	static final String[] HK_COMPANY = {"profile", "business_review", "financial_ratio", "profit_loss", "financial_position", "short_sell", "profit_estimation"};
	static final String[] A_COMPANY = {"profile", "dividend", "profit_loss", "financial_position", "cashflow", "financial_ratio"};
	/** quotes left per signed-in quote user (key: user of the LOGIN_TIMESTAMP token, else the timestamp itself) */
	static final Map<String, Integer> quotesLeft = new ConcurrentHashMap<>();

	public static void register() {
		Http.route("getStockName", QuoteRoutes::stockName);
		Http.route("quoteDL", r -> quote(r, false));
		Http.route("quote", r -> quote(r, true));
		Http.route("ashare_quote", r -> bmp(r, ASHARE_QUOTE));
		Http.route("ashare_quote_name", r -> bmp(r, new String[]{"2", "3", "4", "315"}));
		Http.route("ashare_quote_depth_trans", r -> bmp(r, new String[]{"34", "36", "40", "53", "52", "318", "327", "82S1"}));
		Http.route("indexbar_dl", QuoteRoutes::indexBar);
		Http.route("bmp_simple_future", QuoteRoutes::simpleFuture);
		Http.route("newsurl_rt", QuoteRoutes::newsList);
		Http.route("newsurl_rt_content", QuoteRoutes::newsContent);
		for (String p : HK_COMPANY) Http.route("company_hk_" + p, r -> company(r, p));
		for (String p : A_COMPANY) Http.route("company_ashare_" + p, r -> company(r, p));
		Http.route("SecServlet", r -> chart(r, "stock"));
		Http.route("IndexServlet", r -> chart(r, "index"));
		Http.route("FutServlet", r -> chart(r, "future"));
		Http.route("daily_chart_data.php", QuoteRoutes::dailyBar);
		Http.route("ichimoku_chart.asp", QuoteRoutes::ichimoku);
		// depth fields of the streaming and BMP quote lines, in the formats of the app's formatters
		Market.computed.put("241", QuoteRoutes::queue10);
		Market.computed.put("81", QuoteRoutes::queue10);
		Market.computed.put("318", QuoteRoutes::queueAShare);
		Market.computed.put("82S1", QuoteRoutes::lastTrades);
		Market.computed.put("82", QuoteRoutes::lastTrades);
		Market.computed.put("88", QuoteRoutes::buySellBar);
		Market.computed.put("83", QuoteRoutes::brokerQueue);
		// text fields: A-share event (315), dividend/results reminder (223), VCM (422) and CAS (435) records; none in this market
		for (String f : new String[]{"315", "223", "422", "435"}) Market.computed.put(f, s -> "");
		Market.computed.put("11", s -> s.get("high52"));
		Market.computed.put("12", s -> s.get("low52"));
		Market.computed.put("43", s -> extra(s).getOrDefault("pe", ""));
		// the streaming quote pages' other fields: spread "ask step|bid step" (86, as the HTTP quote's spreadbid/spreadask),
		// kind (16: warrant/CBBC kind, else the type), yield (55), short selling volume (78), market cap and listed
		// shares (18, 324), warrant/CBBC terms (strike 64, call price 28, IV 20, weekdays to expiry 80, gearing 67,
		// effective gearing 68), A-share daily limits (325, 326), and from the daily bars: 1M high/low (9, 10), 10/20/50/250-day
		// averages (5-8), 1M/3M/6M/1Y change % (237, 323, 238, 239) and volume over the 5-day average (59)
		Market.computed.put("86", s -> Market.fmt(tick(s, s.last())) + "|" + Market.fmt(tick(s, Math.max(0.001, s.last() - tick(s, s.last())))));
		Market.computed.put("16", s -> s.get("kind").isEmpty() ? s.type().toUpperCase() : s.get("kind"));
		Market.computed.put("55", s -> extra(s).getOrDefault("yield", ""));
		Market.computed.put("78", s -> "HK".equals(s.market()) && !"index".equals(s.type()) ? Market.fmt(shortSell(s)) : "");
		Market.computed.put("18", s -> parseD(extra(s).get("shares")) > 0 ? Market.fmt(Math.round(parseD(extra(s).get("shares")) * s.last())) : "");
		Market.computed.put("324", s -> extra(s).getOrDefault("shares", ""));
		Market.computed.put("64", s -> "warrant".equals(s.type()) ? extra(s).getOrDefault("strike", "") : "");
		Market.computed.put("28", s -> extra(s).getOrDefault("callprice", ""));
		Market.computed.put("20", s -> extra(s).getOrDefault("iv", ""));
		Market.computed.put("80", s -> s.get("expiry").isEmpty() ? "" : String.valueOf(weekdaysTo(s.get("expiry"))));
		Market.computed.put("67", s -> gearing(s, false));
		Market.computed.put("68", s -> "warrant".equals(s.type()) ? gearing(s, true) : "");
		Market.computed.put("325", s -> limit(s, 1));
		Market.computed.put("326", s -> limit(s, -1));
		Market.computed.put("9", s -> period(s, 1, true));
		Market.computed.put("10", s -> period(s, 1, false));
		int[] sma = {10, 20, 50, 250};
		for (int i = 0; i < sma.length; i++) { int n = sma[i]; Market.computed.put(String.valueOf(5 + i), s -> average(s, n)); }
		Market.computed.put("237", s -> change(s, 1));
		Market.computed.put("323", s -> change(s, 3));
		Market.computed.put("238", s -> change(s, 6));
		Market.computed.put("239", s -> change(s, 12));
		Market.computed.put("59", QuoteRoutes::volumeRatio);
		// number of trades (39): a futures contract's own count (FuturesRoutes), else as the HTTP quote's NoOfTrans
		Market.computed.put("39", s -> "future".equals(s.type()) ? FuturesRoutes.tradeCount(s) : String.valueOf(tradeCount(s, Math.max(1, s.num("boardlot")))));
	}

	/** 241: "volume|orders|B or A|level#..." for ten bid and ten ask levels (BidAskSummarryFormatter) */
	static String queue10(Market.Stock s) {
		List<String> l = new ArrayList<>();
		List<String[]> d = depth(s);
		for (int i = 0; i < d.size(); i++) {
			l.add(d.get(i)[1] + "|" + d.get(i)[2] + "|B|" + i);
			l.add(d.get(i)[4] + "|" + d.get(i)[5] + "|A|" + i);
		}
		return String.join("#", l);
	}

	/** 318: "level|volume|B or A|level|price#..." five levels a side (BidAskSummarryAShareFormatter) */
	static String queueAShare(Market.Stock s) {
		List<String> l = new ArrayList<>();
		List<String[]> d = depth(s);
		for (int i = 0; i < Math.min(5, d.size()); i++) {
			l.add(i + "|" + d.get(i)[1] + "|B|" + i + "|" + d.get(i)[0]);
			l.add(i + "|" + d.get(i)[4] + "|A|" + i + "|" + d.get(i)[3]);
		}
		return String.join("#", l);
	}

	/** 82S1: "price|volume|type|B or A|HH:mm:ss|transNo#..." oldest first (TransQueueFormatter) */
	static String lastTrades(Market.Stock s) {
		List<String> l = new ArrayList<>();
		for (String[] t : trades(s)) l.add(String.join("|", t));
		return String.join("#", l);
	}

	/** 88: "bid AM|ask AM|bid PM|ask PM" volumes traded at the bid and at the ask (BuySellFormatter) */
	static String buySellBar(Market.Stock s) {
		long v = (long) s.num("volume");
		if (v <= 0) return "";
		Random rnd = new Random(s.code().hashCode());
		long am = v * (40 + rnd.nextInt(20)) / 100, pm = v - am;
		long bidAm = am * (30 + rnd.nextInt(40)) / 100, bidPm = pm * (30 + rnd.nextInt(40)) / 100;
		return bidAm + "|" + (am - bidAm) + "|" + bidPm + "|" + (pm - bidPm);
	}

	/** 83: "B|level|broker,broker#A|level|broker,..." four brokers on each of the first four levels (BrokerFormatter) */
	static String brokerQueue(Market.Stock s) {
		List<String> l = new ArrayList<>();
		List<String> bid = brokers(s, true), ask = brokers(s, false);
		for (int lv = 0; lv < 4 && !bid.isEmpty(); lv++) {
			l.add("B|" + lv + "|" + String.join(",", bid.subList(lv * 2 % bid.size(), Math.min(bid.size(), lv * 2 % bid.size() + 2))));
			l.add("A|" + lv + "|" + String.join(",", ask.subList(lv * 2 % ask.size(), Math.min(ask.size(), lv * 2 % ask.size() + 2))));
		}
		return String.join("#", l);
	}

	static final String[] ASHARE_QUOTE = {"2", "3", "4", "34", "36", "40", "53", "52", "54", "41", "42", "49", "37", "38", "84",
		"86", "11", "12", "9", "10", "43", "325", "326", "327", "59", "18", "237", "323", "238", "239", "5", "6", "7", "8", "324", "315"};

	static Map<String, String> settings() { return Data.props("quote_settings"); }

	/** GET getStockName?code= : {"nametc","namesc","nameeng"}; an unknown code gives empty names */
	static String stockName(Http.Request r) {
		Market.Stock s = Market.stock(r.param("code", "").trim());
		return Json.obj("nametc", s == null ? "" : s.get("tc"), "namesc", s == null ? "" : s.get("sc"), "nameeng", s == null ? "" : s.get("en"));
	}

	static String hkTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(Market.HK);
		return f.format(new Date());
	}

	/**
	 * POST quoteDL / quote: LOGIN_TIMESTAMP, code, lang (chi|schi). code=0 asks for the quotes left. A real-time quote
	 * costs one of the user's quotes; with none left the reply is the delayed one with quotecount 0.
	 */
	static String quote(Http.Request r, boolean realtime) {
		String key = r.param("LOGIN_TIMESTAMP", "");
		String user = Accounts.tokenUser(key);
		if (user != null && !user.isEmpty()) key = user;
		String code = r.param("code", "").trim();
		if (realtime && key.isEmpty()) return "[]";
		int left = 0;
		if (realtime) {
			Accounts.Account a = Accounts.get(key);
			int start = parse(a != null && !a.get("quotecount").isEmpty() ? a.get("quotecount") : settings().getOrDefault("rt_quota", "50"), 50);
			left = quotesLeft.computeIfAbsent(key, k -> start);
		}
		Market.Stock s = Market.stock(code);
		// code=0 asks for the quotes left; an unknown code costs nothing and gets no quote fields
		if ("0".equals(code) || s == null) return Json.arr(Json.raw(Json.obj("quotecount", String.valueOf(left), "snapshot", realtime && left > 0 ? "R" : "D", "timestamp", hkTime())));
		boolean rt = realtime && left > 0;
		if (rt) quotesLeft.put(key, --left);
		Map<String, Object> m = new LinkedHashMap<>();
		String lang = r.param("lang", "chi");
		m.put("name", s.get("schi".equals(lang) ? "sc" : "tc"));
		m.put("nameeng", s.get("en"));
		double last = s.last(), lot = Math.max(1, s.num("boardlot"));
		Map<String, String> x = extra(s);
		m.put("nominal", s.get("last"));
		m.put("chg", Market.fmt(s.change()));
		m.put("perchg", Market.fmt(s.changePct()));
		m.put("bid", s.get("bid"));
		m.put("ask", s.get("ask"));
		m.put("open", s.get("open"));
		m.put("high", s.get("high"));
		m.put("low", s.get("low"));
		m.put("prevcls", s.get("prevclose"));
		m.put("turnover", big(s.num("turnover")));
		m.put("volume", s.get("volume"));
		m.put("NoOfTrans", String.valueOf(tradeCount(s, lot)));
		m.put("lot", s.get("boardlot"));
		m.put("currency", s.get("currency"));
		m.put("spreadtype", s.get("spread"));
		m.put("spreadbid", Market.fmt(Market.tick(Math.max(0.001, last - Market.tick(last)))));
		m.put("spreadask", Market.fmt(Market.tick(last)));
		m.put("52weekhigh", s.get("high52"));
		m.put("52weeklow", s.get("low52"));
		String type = s.type();
		if ("warrant".equals(type) || "cbbc".equals(type)) {
			m.put("type", "warrant".equals(type) ? "Warrant" : "CBBC");
			m.put("strike", x.getOrDefault("strike", ""));
			m.put("callprice", x.getOrDefault("callprice", ""));
			m.put("IV", x.getOrDefault("iv", ""));
		} else {
			m.put("type", "Stock");
			m.put("p/er", x.getOrDefault("pe", ""));
			m.put("peryield", x.getOrDefault("yield", ""));
		}
		m.put("vcmTrigger", "");
		m.put("casstatus", "0");
		m.put("timestamp", hkTime());
		m.put("snapshot", rt ? "R" : "D");
		if (realtime) {
			m.put("quotecount", String.valueOf(left));
			List<String> bq = new ArrayList<>(), bs = new ArrayList<>(), aq = new ArrayList<>(), as = new ArrayList<>();
			for (String[] lv : depth(s)) { bs.add(lv[0]); bq.add(lv[1]); as.add(lv[3]); aq.add(lv[4]); }
			m.put("bidOrds", bs); m.put("bidOrdq", bq); m.put("askOrds", as); m.put("askOrdq", aq);
			List<String> tt = new ArrayList<>(), tp = new ArrayList<>(), tv = new ArrayList<>(), ty = new ArrayList<>(), tm = new ArrayList<>();
			for (String[] t : trades(s)) { tp.add(t[0]); tv.add(t[1]); ty.add(t[2]); tm.add(t[3]); tt.add(t[4]); }
			m.put("lastTxn_time", tt); m.put("lastTxn_price", tp); m.put("lastTxn_volume", tv); m.put("lastTxn_type", ty); m.put("lastTxn_bidAskMark", tm);
			List<Object> qb = new ArrayList<>(), qa = new ArrayList<>();
			for (String b : brokers(s, true)) qb.add(java.util.Arrays.asList(b));
			for (String b : brokers(s, false)) qa.add(java.util.Arrays.asList(b));
			m.put("brkQue_bid", qb); m.put("brkQue_ask", qa);
		}
		return Json.arr(m);
	}

	/** a large amount as the quote page shows it: 6.201B, 52.4M, 1.2K */
	static String big(double d) {
		if (d >= 1e9) return Market.fmt(Math.round(d / 1e6) / 1000.0) + "B";
		if (d >= 1e6) return Market.fmt(Math.round(d / 1e3) / 1000.0) + "M";
		if (d >= 1e3) return Market.fmt(Math.round(d) / 1000.0) + "K";
		return Market.fmt(d);
	}

	static String signed(double d) { return (d > 0 ? "+" : "") + Market.fmt(d); }

	/** BMP page (as ConnectionTool.sendQuoteRequestBmp reads it) with these field IDs */
	static String bmp(Http.Request r, String[] fids) {
		// a field the market does not have is left out (the app's formatters take no empty numbers)
		List<String> have = new ArrayList<>();
		for (String f : fids) if (Market.knows(f)) have.add(f);
		return Bmp.reply(r, have);
	}

	/** indexbar_dl?code=HSI,AOI,CEI : {"content":[{"Code","Last","Change","Turnover"}]} (AOI: main board turnover in HK$100 million; the English bar divides by 10 for billions) */
	static String indexBar(Http.Request r) {
		List<Object> rows = new ArrayList<>();
		for (String c : r.param("code", "").split(",")) {
			c = c.trim();
			if (c.isEmpty()) continue;
			if ("AOI".equals(c)) {
				rows.add(Json.raw(Json.obj("Code", "AOI", "Turnover", String.format("%.2f", Market.hkTurnover() / 1e8))));
				continue;
			}
			Market.Stock s = Market.stock(c);
			if (s == null) continue;
			rows.add(Json.raw(Json.obj("Code", c, "Last", s.field("34"), "Change", signed(s.change()), "Turnover", s.field("37"))));
		}
		return Json.obj("content", rows);
	}

	/** bmp_simple_future?futcode=HHI,HSI : spot-month futures rows and the market status (1 = night session) */
	static String simpleFuture(Http.Request r) {
		List<Object> rows = new ArrayList<>();
		for (String c : r.param("futcode", "").split(",")) {
			c = c.trim();
			Market.Stock f = future(c.length() >= 2 ? c.substring(0, 2) : c);
			if (f == null) continue;
			rows.add(Json.raw(Json.obj("FutCode", c, "Last", f.field("34"), "Change", signed(f.change()))));
		}
		return Json.obj("FutMktStatus", settings().getOrDefault("future_night", "0"), "content", rows);
	}

	/** the spot-month future whose code starts with the prefix (HS for HSI, HH for HHI) */
	static Market.Stock future(String prefix) {
		for (Market.Stock s : Market.ofType("future")) if (s.code().startsWith(prefix)) return s;
		return null;
	}

	/** news.txt stories that name the stock as "(code)" in a headline or body, newest first */
	static List<Map<String, String>> news(String code) {
		Market.Stock s = Market.stock(code);
		List<Map<String, String>> out = new ArrayList<>();
		if (s == null) return out;
		String tag = "(" + s.code() + ")";
		for (Map<String, String> n : Data.table("news"))
			if ((n.get("en") + n.get("tc") + n.get("body_en") + n.get("body_tc")).contains(tag)) out.add(n);
		out.sort((a, b) -> parse(a.get("ago"), 0) - parse(b.get("ago"), 0));
		return out;
	}

	/** the time of a story: its "ago" minutes before now, HK time */
	static String newsTime(Map<String, String> n) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		f.setTimeZone(Market.HK);
		return f.format(new Date(System.currentTimeMillis() - parse(n.get("ago"), 0) * 60000L));
	}

	/** newsurl_rt?code= : {"content":[{"NewsID","Headline","Headline_s","Timestamp"}]} (keys are lowercased by the app) */
	static String newsList(Http.Request r) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> n : news(r.param("code", "")))
			rows.add(Json.raw(Json.obj("NewsID", n.get("newsid"), "Headline", n.get("tc"), "Headline_s", n.get("sc"), "Timestamp", newsTime(n))));
		return Json.obj("content", rows);
	}

	/** newsurl_rt_content?newsid= : [{"newsid","headline","time","content"}] (Chinese text), [] if unknown */
	static String newsContent(Http.Request r) {
		String id = r.param("newsid", "");
		for (Map<String, String> n : Data.table("news"))
			if (n.get("newsid").equals(id))
				return Json.arr(Json.raw(Json.obj("newsid", id, "headline", n.get("tc"), "time", newsTime(n), "content", n.get("body_tc"))));
		return "[]";
	}

	/** quote_company.txt row of the stock (P/E, yield, shares, warrant terms, company facts), empty if none */
	static Map<String, String> extra(Market.Stock s) {
		for (Map<String, String> row : Data.table("quote_company")) if (Market.stock(row.get("code")) == s) return row;
		return new LinkedHashMap<>();
	}

	/** company_{hk,ashare}_<page>?code= : a small HTML page from the stock's data and quote_company.txt */
	static String company(Http.Request r, String page) {
		r.setContentType("text/html; charset=UTF-8");
		String code = r.param("code", "");
		Market.Stock s = Market.stock(code);
		if (s == null) return "<html><body><p>No company information for " + esc(code) + ".</p></body></html>";
		Map<String, String> c = extra(s);
		StringBuilder b = new StringBuilder("<html><body><h3>").append(esc(s.get("en"))).append(" (").append(esc(s.code())).append(")</h3><table>");
		double last = s.last(), lot = s.num("boardlot"), shares = parseD(c.get("shares"));
		switch (page) {
		case "profile":
			row(b, "Name", s.get("tc") + " / " + s.get("en"));
			row(b, "Industry", c.getOrDefault("industry", ""));
			row(b, "Chairman", c.getOrDefault("chairman", ""));
			row(b, "Business", c.getOrDefault("business", ""));
			row(b, "Board lot", Market.fmt(lot));
			row(b, "Currency", s.get("currency"));
			break;
		case "financial_ratio":
			row(b, "P/E", c.getOrDefault("pe", ""));
			row(b, "Yield %", c.getOrDefault("yield", ""));
			row(b, "Market cap", shares > 0 ? Market.fmt(Math.round(shares * last)) : "");
			break;
		case "short_sell":
			double vol = s.num("volume"), ss = shortSell(s);
			row(b, "Short selling volume", Market.fmt(ss));
			row(b, "Short selling %", vol > 0 ? String.format("%.2f", ss * 100 / vol) : "0");
			break;
		default:
			double profit = parseD(c.get("profit")), rev = parseD(c.get("revenue"));
			row(b, "Revenue", Market.fmt(rev));
			row(b, "Net profit", Market.fmt(profit));
			row(b, "EPS", shares > 0 ? String.format("%.3f", profit / shares) : "");
		}
		return b.append("</table><p>").append(esc(page.replace('_', ' '))).append("</p></body></html>").toString();
	}

	/** number of trades of a security: a third of its volume in board lots */
	static long tradeCount(Market.Stock s, double lot) { return Math.round(s.num("volume") / lot / 3); }

	/** short selling volume: the shortpct share of the volume, in whole board lots */
	static double shortSell(Market.Stock s) {
		double lot = Math.max(1, s.num("boardlot"));
		return Math.round(s.num("volume") * parseD(extra(s).getOrDefault("shortpct", "5")) / 100 / lot) * lot;
	}

	/** weekdays after today's trading day up to a yyyyMMdd date (0 once it is past) */
	static int weekdaysTo(String ymd) {
		Calendar c = Calendar.getInstance(Market.HK);
		c.setTimeInMillis(Market.today());
		int n = 0;
		for (int i = 0; i < 4000 && Market.ymd(c.getTimeInMillis()).compareTo(ymd) < 0; i++) {
			c.add(Calendar.DATE, 1);
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) n++;
		}
		return n;
	}

	/** underlying price / (price x entitlement ratio); effective: times the Black-Scholes delta (strike, IV, weekdays to expiry) */
	static String gearing(Market.Stock s, boolean effective) {
		Map<String, String> x = extra(s);
		Market.Stock u = Market.stock(s.get("underlying"));
		double ratio = parseD(x.get("ratio")), p = s.last(), k = parseD(x.get("strike")), v = parseD(x.get("iv")) / 100;
		if (u == null || ratio <= 0 || p <= 0 || k <= 0) return "";
		double g = u.last() / (p * ratio), t = weekdaysTo(s.get("expiry")) / 250.0, delta = 1;
		boolean call = "CALL".equals(s.get("kind"));
		if (effective && (t <= 0 || v <= 0)) delta = call == u.last() > k ? 1 : 0;
		else if (effective) delta = Math.abs(cdf((Math.log(u.last() / k) + v * v * t / 2) / (v * Math.sqrt(t))) - (call ? 0 : 1));
		return Market.fmt(Market.round3(g * delta));
	}

	/** the standard normal distribution function (Abramowitz and Stegun 26.2.17) */
	static double cdf(double x) {
		double t = 1 / (1 + 0.2316419 * Math.abs(x));
		double d = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
		return x >= 0 ? 1 - d : d;
	}

	/** A-share limit up (dir 1) or down (-1): the previous close +/- ashare_daily_limit % of quote_settings.txt, to the cent */
	static String limit(Market.Stock s, int dir) {
		double pct = parseD(settings().getOrDefault("ashare_daily_limit", "")), prev = s.prevClose();
		return "ashare".equals(s.type()) && pct > 0 && prev > 0 ? Market.fmt(Math.round(prev * (100 + dir * pct)) / 100.0) : "";
	}

	/** HK midnight of today's trading day months ago */
	static long monthsAgo(int months) {
		Calendar c = Calendar.getInstance(Market.HK);
		c.setTimeInMillis(Market.today());
		c.add(Calendar.MONTH, -months);
		return c.getTimeInMillis();
	}

	/** daily bars {time, open, high, low, close, volume, transNo} to today over at least a year: the listed trading days, weekdays before them */
	static List<double[]> daily(Market.Stock s) {
		List<Long> days = tradingDaysUpToToday();
		Calendar c = Calendar.getInstance(Market.HK);
		c.setTimeInMillis(days.get(0));
		while (days.size() < 250 || days.get(0) > monthsAgo(12)) {
			c.add(Calendar.DATE, -1);
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) days.add(0, c.getTimeInMillis());
		}
		List<long[]> times = new ArrayList<>();
		for (long d : days) times.add(new long[]{d, d});
		List<double[]> out = new ArrayList<>();
		for (String b : bars(s, times)) {
			String[] p = b.split(",");
			double[] v = new double[p.length];
			for (int i = 0; i < p.length; i++) v[i] = parseD(p[i]);
			out.add(v);
		}
		return out;
	}

	/** the high (or low) of the daily bars after the same day months ago and of today */
	static String period(Market.Stock s, int months, boolean high) {
		if (s.last() <= 0) return "";
		double v = s.num(high ? "high" : "low") > 0 ? s.num(high ? "high" : "low") : s.last();
		for (double[] b : daily(s)) if (b[0] > monthsAgo(months)) v = high ? Math.max(v, b[2]) : Math.min(v, b[3]);
		return Market.fmt(v);
	}

	/** change % of the last price over the close of the last daily bar on or before the same day months ago */
	static String change(Market.Stock s, int months) {
		double ref = 0;
		for (double[] b : daily(s)) if (b[0] <= monthsAgo(months)) ref = b[4];
		return ref > 0 && s.last() > 0 ? Market.fmt(Math.round((s.last() - ref) * 100000 / ref) / 1000.0) : "";
	}

	/** the average close of the last n daily bars */
	static String average(Market.Stock s, int n) {
		List<double[]> d = daily(s);
		double sum = 0;
		for (int i = d.size() - n; i < d.size(); i++) sum += d.get(i)[4];
		return s.last() > 0 ? Market.fmt(Math.round(sum * 1000 / n) / 1000.0) : "";
	}

	/** today's volume over the average volume of the five daily bars before today */
	static String volumeRatio(Market.Stock s) {
		List<double[]> d = daily(s);
		double v = 0;
		for (int i = d.size() - 6; i < d.size() - 1; i++) v += d.get(i)[5] / 5;
		return v > 0 && !"index".equals(s.type()) ? Market.fmt(Math.round(s.num("volume") * 1000 / v) / 1000.0) : "";
	}

	static void row(StringBuilder b, String k, String v) { b.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v)).append("</td></tr>"); }

	static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;"); }

	// ---------------------------------------------------------------- charts

	/** minutes of a minType (1..60); 0 for day/week/month types */
	static int minutes(String minType) {
		int t = parse(minType, 5);
		return t < 100 ? Math.max(1, t) : 0;
	}

	/**
	 * SecServlet / IndexServlet / FutServlet: minType, limit, code, isToday. One bar per line,
	 * "epochMs,open,high,low,close,volume,transNo", oldest first, at most limit lines. Intraday bars cover the HK
	 * sessions (09:30-12:00, 13:00-16:00) of today's trading day (isToday=1) or of the last trading days; 100/103
	 * daily, 101/104 weekly, 102/105 monthly bars end with today's bar. An unknown code gives an empty reply.
	 */
	static String chart(Http.Request r, String kind) {
		String code = r.param("code", "").trim();
		Market.Stock s = "index".equals(kind) ? Market.stock("HSIS." + code) : Market.stock(code);
		if (s == null) s = Market.stock(code);
		if (s == null) return "";
		int limit = parse(r.param("limit", "200"), 200);
		List<long[]> times = new ArrayList<>();
		String minType = r.param("minType", "5");
		int m = minutes(minType);
		List<Long> days = tradingDaysUpToToday();
		if (m > 0) {
			boolean todayOnly = "1".equals(r.param("isToday", "0"));
			long now = System.currentTimeMillis();
			for (int d = days.size() - 1; d >= 0 && times.size() < limit; d--) {
				long day = days.get(d);
				List<long[]> dayBars = new ArrayList<>();
				for (long t = day + (9 * 60 + 30) * 60000L; t < day + 16 * 3600000L; t += m * 60000L) {
					if (t >= day + 12 * 3600000L && t < day + 13 * 3600000L) continue;
					if (t > now) break;
					dayBars.add(new long[]{t, day});
				}
				times.addAll(0, dayBars.subList(Math.max(0, dayBars.size() - (limit - times.size())), dayBars.size()));
				if (todayOnly) break;
			}
		} else {
			int t = (parse(minType, 100) - 100) % 3;
			long last = -1;
			for (int d = days.size() - 1; d >= 0 && times.size() < limit; d--) {
				long p = period(days.get(d), t);
				if (p == last) continue;
				last = p;
				times.add(0, new long[]{days.get(d), days.get(d)});
			}
		}
		StringBuilder b = new StringBuilder();
		for (String l : bars(s, times)) b.append(l).append('\n');
		return b.toString();
	}

	/** week (t=1) or month (t=2) number of a day, or the day itself */
	static long period(long day, int t) {
		if (t == 0) return day;
		Calendar c = Calendar.getInstance(Market.HK);
		c.setTimeInMillis(day);
		return t == 1 ? c.get(Calendar.YEAR) * 100L + c.get(Calendar.WEEK_OF_YEAR) : c.get(Calendar.YEAR) * 100L + c.get(Calendar.MONTH);
	}

	static List<Long> tradingDaysUpToToday() {
		long today = Market.today();
		List<Long> out = new ArrayList<>();
		for (long d : Market.tradingDays()) if (d <= today) out.add(d);
		if (out.isEmpty()) out.add(today);
		return out;
	}

	/**
	 * Bars for the times (each {time, day}): a random walk per stock (same code, same walk) tied at both ends, from the
	 * previous close (when all bars are today's) or from a level 20% away for a longer history, to today's last price.
	 * Intraday volumes share out today's volume; longer bars carry about a day's volume each. Whole board lots.
	 */
	static List<String> bars(Market.Stock s, List<long[]> times) {
		List<String> out = new ArrayList<>();
		if (times.isEmpty()) return out;
		long today = Market.today();
		double last = s.last() > 0 ? s.last() : 1, prev = s.prevClose() > 0 ? s.prevClose() : last;
		double lot = Math.max(1, s.num("boardlot")), dayVol = Math.max(lot, s.num("index".equals(s.type()) ? "turnover" : "volume"));
		Random rnd = new Random(s.code().hashCode());
		int n = times.size();
		boolean intraday = times.get(0)[0] != times.get(0)[1];
		double start = times.get(0)[1] == today && intraday ? prev : last * (rnd.nextBoolean() ? 0.8 : 1.2);
		double[] walk = new double[n + 1];
		for (int i = 1; i <= n; i++) walk[i] = walk[i - 1] + rnd.nextGaussian();
		double scale = last * (intraday ? 0.002 : 0.015);
		double[] close = new double[n + 1];
		for (int i = 0; i <= n; i++) close[i] = Math.max(tick(s, last), start + (last - start) * i / n + (walk[i] - walk[n] * i / n) * scale);
		long transNo = 0;
		for (int i = 1; i <= n; i++) {
			double o = round(s, close[i - 1], last), c = i == n ? last : round(s, close[i], last);
			double h = round(s, Math.max(o, c) + Math.abs(rnd.nextGaussian()) * scale, last), l = round(s, Math.max(tick(s, last), Math.min(o, c) - Math.abs(rnd.nextGaussian()) * scale), last);
			long v = (long) (Math.max(1, Math.round(dayVol / (intraday ? 66 : 1) * (0.5 + rnd.nextDouble()) / lot)) * lot);
			transNo += 1 + rnd.nextInt(20);
			out.add(times.get(i - 1)[0] + "," + Market.fmt(o) + "," + Market.fmt(h) + "," + Market.fmt(l) + "," + Market.fmt(c) + "," + v + "," + transNo);
		}
		return out;
	}

	static double round(Market.Stock s, double p, double ref) {
		double t = tick(s, ref);
		return Market.round3(Math.round(p / t) * t);
	}


	/**
	 * daily_chart_data.php?code= : line 0 the code, line 1 "dd/MM/yyyy HH:mm" (HK) of today's trading day, line 2 the
	 * field IDs 54,41,42,34 and 37 (index) or 38, line 3 the values. An unknown code gives an empty reply.
	 */
	static String dailyBar(Http.Request r) {
		String code = r.param("code", "").trim();
		Market.Stock s = Market.stock(code);
		if (s == null) return "";
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		f.setTimeZone(Market.HK);
		String volumeFid = "index".equals(s.type()) ? "37" : "38";
		return code + "\n" + f.format(new Date(Market.today())) + "\n54,41,42,34," + volumeFid + "\n"
			+ s.field("54") + "," + s.field("41") + "," + s.field("42") + "," + s.field("34") + "," + s.field(volumeFid) + "\n";
	}

	/** ichimoku_chart.asp?x&y&barno&code&exch&interval : a PNG of x by y with the daily closes and the Ichimoku cloud */
	static String ichimoku(Http.Request r) throws Exception {
		int w = Math.max(40, Math.min(2520, parse(r.param("x", "400"), 400))), h = Math.max(40, Math.min(3640, parse(r.param("y", "300"), 300)));
		int barNo = Math.max(10, parse(r.param("barno", "60"), 60));
		String code = r.param("code", "");
		Market.Stock s = "IX".equals(r.param("exch")) ? Market.stock("HSIS." + code) : Market.stock(code);
		if (s == null) s = Market.stock(code);
		if (s == null) { r.setStatus(404); return "unknown code"; }
		List<long[]> times = new ArrayList<>();
		List<Long> days = tradingDaysUpToToday();
		for (int d = Math.max(0, days.size() - barNo); d < days.size(); d++) times.add(new long[]{days.get(d), days.get(d)});
		List<String> bars = bars(s, times);
		double[] c = new double[bars.size()];
		double lo = Double.MAX_VALUE, hi = -1;
		for (int i = 0; i < c.length; i++) {
			String[] p = bars.get(i).split(",");
			c[i] = Double.parseDouble(p[4]);
			lo = Math.min(lo, Double.parseDouble(p[3]));
			hi = Math.max(hi, Double.parseDouble(p[2]));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, w, h);
		double span = Math.max(1e-9, hi - lo);
		int prevX = -1, prevY = -1;
		for (int i = 0; i < c.length; i++) {
			// conversion line: midpoint of the last 9 closes, drawn as the cloud edge
			double mx = -1, mn = Double.MAX_VALUE;
			for (int j = Math.max(0, i - 8); j <= i; j++) { mx = Math.max(mx, c[j]); mn = Math.min(mn, c[j]); }
			int x = (int) ((long) i * (w - 1) / Math.max(1, c.length - 1));
			int y = (int) ((hi - c[i]) / span * (h - 1)), ym = (int) ((hi - (mx + mn) / 2) / span * (h - 1));
			g.setColor(new Color(0x33, 0x66, 0x33));
			g.drawLine(x, Math.min(y, ym), x, Math.max(y, ym));
			g.setColor(Color.WHITE);
			if (prevX >= 0) g.drawLine(prevX, prevY, x, y);
			prevX = x;
			prevY = y;
		}
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		r.setContentType("image/png");
		r.bytes = bo.toByteArray();
		return null;
	}

	// ---------------------------------------------------------------- depth (RT JSON and streaming fields)

	/** ten price levels {bidPrice, bidQty, bidOrders, askPrice, askQty, askOrders} around the bid and ask */
	static List<String[]> depth(Market.Stock s) {
		List<String[]> out = new ArrayList<>();
		double bid = s.num("bid"), ask = s.num("ask"), lot = Math.max(1, s.num("boardlot"));
		if (bid <= 0 || ask <= 0) return out;
		Random rnd = new Random(s.code().hashCode() ^ (long) (s.num("volume")));
		double tb = tick(s, bid), ta = tick(s, ask);
		for (int i = 0; i < 10; i++) {
			String[] l = new String[6];
			l[0] = Market.fmt(Math.max(0.001, Market.round3(bid - i * tb)));
			l[1] = String.valueOf((long) (lot * (1 + rnd.nextInt(40))));
			l[2] = String.valueOf(1 + rnd.nextInt(9));
			l[3] = Market.fmt(Market.round3(ask + i * ta));
			l[4] = String.valueOf((long) (lot * (1 + rnd.nextInt(40))));
			l[5] = String.valueOf(1 + rnd.nextInt(9));
			out.add(l);
		}
		return out;
	}

	/** the last ten trades {price, volume, type, bid/ask mark, HH:mm:ss, transNo}, newest last */
	static List<String[]> trades(Market.Stock s) {
		List<String[]> out = new ArrayList<>();
		double last = s.last(), lot = Math.max(1, s.num("boardlot"));
		if (last <= 0) return out;
		long vol = (long) s.num("volume");
		Random rnd = new Random(s.code().hashCode() ^ vol);
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
		f.setTimeZone(Market.HK);
		long t = System.currentTimeMillis();
		long no = Math.max(10, vol / (long) lot);
		for (int i = 9; i >= 0; i--) {
			double p = Math.max(0.001, Market.round3(last + (rnd.nextInt(3) - 1) * tick(s, last)));
			out.add(new String[]{Market.fmt(p), String.valueOf((long) (lot * (1 + rnd.nextInt(10)))), "", p >= last ? "A" : "B",
				f.format(new Date(t - i * 7000L)), String.valueOf(no - i)});
		}
		return out;
	}

	/** eight broker numbers for the bid (or ask) queue, drawn from the brokers column of brokers.txt */
	static List<String> brokers(Market.Stock s, boolean bid) {
		List<String> all = new ArrayList<>();
		for (Map<String, String> row : Market.table("brokers"))
			for (String n : row.getOrDefault("brokers", "").trim().split("\\s+")) if (!n.isEmpty()) all.add(n);
		List<String> out = new ArrayList<>();
		if (all.isEmpty()) return out;
		Random rnd = new Random(s.code().hashCode() + (bid ? 1 : 2) + (long) s.num("volume"));
		for (int i = 0; i < 8; i++) out.add(all.get(rnd.nextInt(all.size())));
		return out;
	}

	/** price step: 0.01 for A-shares, else the HK spread table */
	static double tick(Market.Stock s, double p) { return "ashare".equals(s.type()) ? 0.01 : Market.tick(p); }

	static int parse(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }

	static double parseD(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
}
