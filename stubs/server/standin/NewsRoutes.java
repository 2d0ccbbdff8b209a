package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * News, dividend and IPO replies of the stand-in (the app's news host): news lists by type and article bodies
 * (news.txt), columnists and their columns, the latest dividend announcements with pages and one stock's dividends
 * (dividends.txt), the upcoming IPO calendar and the listed IPOs' performance (ipos.txt). Dates in the data are
 * days or minutes from now, so the replies always look current. Every reply is one JSON line.
 */
public class NewsRoutes {
	static final int DIVIDEND_PAGE = 8, NEWS_MAX = 30;
	static final long DELAY_MS = 15 * 60 * 1000L;
	/** delayed (listipo_dl) prices: code -> {time taken, price} */
	static final Map<String, double[]> delayed = new ConcurrentHashMap<>();

	public static void register() {
		Http.route("newslist", NewsRoutes::newsList);
		Http.route("newscontent", NewsRoutes::newsContent);
		Http.route("comment_newest", NewsRoutes::commentNewest);
		Http.route("comment_personal", NewsRoutes::commentPersonal);
		Http.route("dividend_newest", NewsRoutes::dividendNewest);
		Http.route("dividend_personal", NewsRoutes::dividendPersonal);
		Http.route("upcomingipo", NewsRoutes::upcomingIpo);
		Http.route("listipo_rt", r -> listIpo(true));
		Http.route("listipo_dl", r -> listIpo(false));
		addListedIpos();
	}

	static String fmt(String pattern, long t) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(Market.HK);
		return f.format(new Date(t));
	}

	/** a day offset from today as yyyy/MM/dd; blank gives "--" */
	static String day(String offset) {
		if (offset == null || offset.isEmpty()) return "--";
		return fmt("yyyy/MM/dd", System.currentTimeMillis() + Long.parseLong(offset) * 86400000L);
	}

	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return Integer.MAX_VALUE; } }

	/** the language of the news path (/news/eng/…, /news/tc/…, /news/sc/…) */
	static String lang(Http.Request r) {
		return r.path.contains("/tc/") ? "tc" : r.path.contains("/sc/") ? "sc" : "en";
	}

	static List<Map<String, String>> news() {
		List<Map<String, String>> l = Data.table("news");
		l.sort(Comparator.comparingInt(n -> num(n.get("ago"))));
		return l;
	}

	static String headline(Map<String, String> n, String lang) {
		String h = n.get(lang);
		return h == null || h.isEmpty() ? n.get("tc") : h;
	}

	static String time(Map<String, String> n) {
		return fmt("yyyy/MM/dd HH:mm", System.currentTimeMillis() - num(n.get("ago")) * 60000L);
	}

	/** POST newslist newstype=… : [{"newsid","headline","headline_s" (Chinese paths),"timestamp"}], newest first */
	static String newsList(Http.Request r) {
		String type = r.param("newstype", ""), lang = lang(r);
		List<Object> out = new ArrayList<>();
		for (Map<String, String> n : news()) {
			if (!n.get("type").equals(type) || out.size() >= NEWS_MAX) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("newsid", n.get("newsid"));
			m.put("headline", headline(n, lang));
			if (!lang.equals("en")) m.put("headline_s", n.get("sc"));
			m.put("timestamp", time(n));
			out.add(m);
		}
		return Json.arr(out.toArray());
	}

	/** POST newscontent newsid=… (or ?newsid=) : [{"newsid","headline","content","timestamp"}]; unknown id: [] */
	static String newsContent(Http.Request r) {
		String id = r.param("newsid", ""), lang = lang(r);
		for (Map<String, String> n : news()) {
			if (!n.get("newsid").equals(id)) continue;
			String body = lang.equals("en") && !n.get("body_en").isEmpty() ? n.get("body_en") : n.get("body_tc");
			return Json.arr(Json.raw(Json.obj("newsid", id, "headline", headline(n, lang), "content", body, "timestamp", time(n))));
		}
		return "[]";
	}

	static Map<String, Object> column(Map<String, String> n, boolean withAuthor) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (withAuthor) m.put("author", n.get("author"));
		m.put("newsid", n.get("newsid"));
		m.put("hl", n.get("en"));
		m.put("time", time(n));
		return m;
	}

	/** GET comment_newest : the newest column of each column title, newest first [{"author","newsid","hl","time"}] */
	static String commentNewest(Http.Request r) {
		List<Object> out = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Map<String, String> n : news()) {
			if (!n.get("type").equals("column")) continue;
			String title = n.get("author") + n.get("en").substring(0, n.get("en").indexOf('》') + 1);
			if (seen.contains(title)) continue;
			seen.add(title);
			out.add(column(n, true));
		}
		return Json.arr(out.toArray());
	}

	/** GET comment_personal?author=ID : every column of that columnist, newest first [{"newsid","hl","time"}] */
	static String commentPersonal(Http.Request r) {
		String author = r.param("author", "");
		List<Object> out = new ArrayList<>();
		for (Map<String, String> n : news())
			if (n.get("type").equals("column") && n.get("author").equals(author)) out.add(column(n, false));
		return Json.arr(out.toArray());
	}

	static List<Map<String, String>> dividends(String code) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : Data.table("dividends"))
			if (num(d.get("ann")) <= 0 && (code == null || d.get("code").equals(code))) l.add(d);
		l.sort(Comparator.comparingInt(d -> -num(d.get("ann"))));
		return l;
	}

	/** GET dividend_newest?page=N : {"pageno","noofpage","content":[{code,nametc,namesc,nameeng,anndate,particulars,exdate,bclsdatefrom,bclsdatelo,paydate}]} */
	static String dividendNewest(Http.Request r) {
		List<Map<String, String>> all = dividends(null);
		int pages = Math.max(1, (all.size() + DIVIDEND_PAGE - 1) / DIVIDEND_PAGE);
		int page = Math.max(1, Math.min(pages, num(r.param("page", "1"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, String> d : all.subList((page - 1) * DIVIDEND_PAGE, Math.min(all.size(), page * DIVIDEND_PAGE))) {
			Market.Stock s = Market.stock(d.get("code"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", d.get("code"));
			m.put("nametc", s == null ? "" : s.get("tc"));
			m.put("namesc", s == null ? "" : s.get("sc"));
			m.put("nameeng", s == null ? "" : s.get("en"));
			m.put("anndate", day(d.get("ann")));
			m.put("particulars", d.get("particulars"));
			m.put("exdate", day(d.get("ex")));
			m.put("bclsdatefrom", day(d.get("bcfrom")));
			m.put("bclsdatelo", day(d.get("bcto")));
			m.put("paydate", day(d.get("pay")));
			out.add(m);
		}
		return Json.obj("pageno", String.valueOf(page), "noofpage", String.valueOf(pages), "content", out);
	}

	/** GET dividend_personal?code=700 : {"code","nametc","namesc","nameeng","content":[{finyear,releasedate,particulars,exdate,bkclsfrm,bkclsto,payabledate}]} */
	static String dividendPersonal(Http.Request r) {
		Market.Stock s = Market.stock(r.param("code", "").trim());
		if (s == null) return Json.obj("code", r.param("code", ""), "nametc", "", "namesc", "", "nameeng", "", "content", new ArrayList<>());
		List<Object> out = new ArrayList<>();
		for (Map<String, String> d : dividends(s.code())) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("finyear", d.get("finyear"));
			m.put("releasedate", day(d.get("ann")));
			m.put("particulars", d.get("particulars"));
			m.put("exdate", day(d.get("ex")));
			m.put("bkclsfrm", day(d.get("bcfrom")));
			m.put("bkclsto", day(d.get("bcto")));
			m.put("payabledate", day(d.get("pay")));
			out.add(m);
		}
		return Json.obj("code", s.code(), "nametc", s.get("tc"), "namesc", s.get("sc"), "nameeng", s.get("en"), "content", out);
	}

	static double high(String offer) { return Double.parseDouble(offer.substring(offer.indexOf('-') + 1)); }

	/** GET upcomingipo : IPOs not yet listed, by listing date {"content":[{code,name,industry,appperiod,appstart,append,resdate,listdate,offerp,boardlot,admissionfee}]} */
	static String upcomingIpo(Http.Request r) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> i : Data.table("ipos")) if (num(i.get("listdate")) > 0) l.add(i);
		l.sort(Comparator.comparingInt(i -> num(i.get("listdate"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, String> i : l) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", i.get("code"));
			m.put("name", i.get("en"));
			m.put("industry", i.get("sector"));
			m.put("appperiod", day(i.get("appstart")) + " - " + day(i.get("append")));
			m.put("appstart", day(i.get("appstart")));
			m.put("append", day(i.get("append")));
			m.put("resdate", day(i.get("resdate")));
			m.put("listdate", day(i.get("listdate")));
			m.put("offerp", i.get("offer"));
			m.put("boardlot", i.get("boardlot"));
			// one lot at the top of the range plus 1% brokerage, 0.0027% SFC levy, 0.00565% trading fee, 0.00015% AFRC levy
			m.put("admissionfee", String.format("%,.2f", Integer.parseInt(i.get("boardlot")) * high(i.get("offer")) * 1.010085));
			out.add(m);
		}
		return Json.obj("content", out);
	}

	/** GET listipo_rt / listipo_dl : listed IPOs, newest listing first, price now (rt) or up to 15 minutes old (dl) */
	static String listIpo(boolean realtime) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> i : Data.table("ipos")) if (num(i.get("listdate")) <= 0) l.add(i);
		l.sort(Comparator.comparingInt(i -> -num(i.get("listdate"))));
		List<Object> out = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Map<String, String> i : l) {
			Market.Stock s = Market.stock(i.get("code"));
			double last = s == null ? Double.parseDouble(i.get("last")) : s.last();
			if (!realtime) {
				double[] d = delayed.get(i.get("code"));
				if (d == null || now - d[0] >= DELAY_MS) delayed.put(i.get("code"), d = new double[]{now, last});
				last = d[1];
			}
			double offer = high(i.get("offer"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", i.get("code"));
			m.put("name", i.get("en"));
			m.put("listdate", day(i.get("listdate")));
			m.put("offerp", i.get("offer"));
			m.put("nominal", Market.fmt(last));
			m.put("percenchange", String.format("%.2f", (last - offer) * 100 / offer));
			out.add(m);
		}
		return Json.obj("content", out);
	}

	/** listed IPOs that stocks.txt lacks join the market, so a tap on one opens its quote */
	static void addListedIpos() {
		for (Map<String, String> i : Data.table("ipos")) {
			if (num(i.get("listdate")) > 0 || Market.stock(i.get("code")) != null) continue;
			Market.Stock s = new Market.Stock();
			String last = i.get("last");
			double lot = Double.parseDouble(i.get("boardlot")), vol = Double.parseDouble(i.get("volume"));
			String[][] cols = {{"code", i.get("code")}, {"type", "stock"}, {"market", "HK"}, {"tc", i.get("tc")}, {"sc", i.get("sc")},
				{"en", i.get("en").toUpperCase()}, {"boardlot", i.get("boardlot")}, {"currency", "HKD"}, {"spread", "0"},
				{"prevclose", i.get("prevclose")}, {"open", i.get("prevclose")}, {"high", last}, {"low", last}, {"last", last},
				{"bid", Market.fmt(Market.round3(Double.parseDouble(last) - Market.tick(Double.parseDouble(last))))},
				{"ask", last}, {"volume", Market.fmt(vol - vol % lot)}, {"turnover", Market.fmt(Math.round(vol * Double.parseDouble(last)))},
				{"connect", "N"}};
			for (String[] c : cols) s.col.put(c[0], c[1]);
			Market.stocks.put(s.code(), s);
		}
	}
}
