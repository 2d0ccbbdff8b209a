package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The broker's trade API (method names of res/values/strings_trade.xml, appended to trade_url): order charges,
 * new / modify / cancel order, order book and details, account info, holdings, trade history, session renewal,
 * password change, language switch, user settings, logout, and the e-IPO enquiry, details, subscribe, applications,
 * application details and cancel. Bodies are '|'-separated URL-encoded values; replies are JSON objects with
 * returnCode (RTN00000) or errorCode/errorMessage, string values URL-encoded.
 * The session id is a token of Accounts (issued at trade login); cash and holdings are the Accounts ones.
 * Orders are kept per user and filled when their price meets the market (on every request and on every price
 * move); fills change holdings, cash and the trade history. Settings and the IPO list: trade_config.txt,
 * trade_ipos.txt.
 */
public class TradeRoutes {
	static final String OK = "RTN00000";

	/** one order of a user */
	static class Order {
		String ref, user, side, code, exch, type, criteria, status = "NEW", remark = "";
		double price, trigger, avgExe;
		int qty, exeQty;
		long time, gtd;
		boolean triggered = true;
		final List<Fill> fills = new ArrayList<>();
	}

	/** one execution */
	static class Fill {
		String ref, tradeRef, code, side, exch;
		double price;
		int qty;
		long time, orderTime;
	}

	/** one e-IPO application */
	static class App {
		String reqId, user, ipoId, status = "P", isMargin;
		double qty, appAmt, marginRatio, deposit, loan, intRate, estInt, fee;
		long created;
	}

	static final Map<String, List<Order>> orders = new ConcurrentHashMap<>();
	static final Map<String, List<Fill>> fills = new ConcurrentHashMap<>();
	static final Map<String, List<App>> apps = new ConcurrentHashMap<>();
	static final Map<String, String> language = new ConcurrentHashMap<>(), settings = new ConcurrentHashMap<>();
	static int seq = 1000, tradeSeq = 5000, appSeq = 300;
	static Map<String, String> cfg;

	public static void register() {
		cfg = Data.props("trade_config");
		Http.route("trdOrderCharges", r -> session(r, TradeRoutes::charges));
		Http.route("trdNewOrder", r -> session(r, TradeRoutes::newOrder));
		Http.route("trdModifyOrder", r -> session(r, TradeRoutes::modifyOrder));
		Http.route("trdCancelOrder", r -> session(r, TradeRoutes::cancelOrder));
		Http.route("trdOrderBook", r -> session(r, TradeRoutes::orderBook));
		Http.route("trdOrderDetails", r -> session(r, TradeRoutes::orderDetails));
		Http.route("trdAccountInfo", r -> session(r, TradeRoutes::accountInfo));
		Http.route("trdPortfolioHolding", r -> session(r, TradeRoutes::holdings));
		Http.route("trdTradeHistory", r -> session(r, TradeRoutes::history));
		Http.route("trdRenewSession", r -> session(r, (a, p) -> ok()));
		Http.route("trdChangePassword", r -> session(r, TradeRoutes::changePassword));
		Http.route("trdSwitchLanguage", r -> session(r, (a, p) -> { language.put(a.user(), p.length > 1 ? p[1] : ""); return ok(); }));
		Http.route("trdUserSettings", r -> session(r, (a, p) -> { settings.put(a.user() + "." + (p.length > 1 ? p[1] : ""), p.length > 2 ? p[2] : ""); return ok(); }));
		Http.route("trdLogout", r -> session(r, (a, p) -> { Accounts.revokeToken(p[0]); return ok(); }));
		Http.route("trdIpoEnquiry", r -> session(r, TradeRoutes::ipoEnquiry));
		Http.route("trdIpoDetails", r -> session(r, TradeRoutes::ipoDetails));
		Http.route("trdIpoSubscribe", r -> session(r, TradeRoutes::ipoSubscribe));
		Http.route("trdIpoApplications", r -> session(r, TradeRoutes::ipoApplications));
		Http.route("trdIpoApplicationDetails", r -> session(r, TradeRoutes::ipoAppDetails));
		Http.route("trdIpoUnsubscribe", r -> session(r, TradeRoutes::ipoUnsubscribe));
		Http.route("trdProspectus", r -> {
			Map<String, String> m = ipo(r.param("id", ""));
			r.setContentType("text/html; charset=UTF-8");
			if (m == null) { r.setStatus(404); return "no such IPO"; }
			return "<html><body><h1>" + m.get("en") + " (" + m.get("code") + ")</h1><p>Offer price " + m.get("ccy") + " "
					+ m.get("pricelow") + " - " + m.get("pricehigh") + ", board lot " + m.get("lot") + " shares.</p></body></html>";
		});
		Market.addListener(s -> { for (String u : new ArrayList<>(orders.keySet())) match(u); });
	}

	interface Call { String call(Accounts.Account a, String[] p) throws Exception; }

	/** checks the session id (first parameter): an unknown one is RTN00003 */
	static String session(Http.Request r, Call c) throws Exception {
		r.setContentType("application/json; charset=UTF-8");
		String[] p = r.pipeArgs();
		String user = Accounts.tokenUser(p[0]);
		Accounts.Account a = user == null ? null : Accounts.get(user);
		if (a == null || !a.trade()) return err("RTN00003", "");
		match(a.user());
		synchronized (TradeRoutes.class) { return c.call(a, p); }
	}

	static String ok(Object... kv) {
		Object[] all = new Object[kv.length + 2];
		all[0] = "returnCode"; all[1] = OK;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return Json.obj(all);
	}

	static String err(String code, String msg) { return Json.obj("errorCode", code, "errorMessage", Json.enc(msg)); }

	static String arg(String[] p, int i) { return i < p.length ? p[i].trim() : ""; }

	static double num(String s) { try { return Double.parseDouble(s.replace(",", "")); } catch (Exception e) { return 0; } }

	static double cfg(String k, double def) { String v = cfg == null ? null : cfg.get(k); return v == null ? def : num(v); }

	static String dt(long t, String f) { SimpleDateFormat d = new SimpleDateFormat(f); d.setTimeZone(Market.HK); return d.format(new Date(t)); }

	static String enc(String s) { return Json.enc(s); }

	// ----- securities -----

	/** the security of a symbol as the tickets send it (HK code, or A-share code with exchange SH-A / SZ-A) */
	static Market.Stock stock(String code, String exch) {
		if (code == null || code.isEmpty()) return null;
		if (code.matches("\\d{6}")) {
			// A-shares: the SH-A ticket sends its exchange as SSE (SZSE for Shenzhen), the book as SH-A / SZ-A
			String[] pre = exch != null && exch.startsWith("SZ") ? new String[]{"SZ", "SH"} : new String[]{"SH", "SZ"};
			for (String p : pre) {
				Market.Stock s = Market.stock(p + "." + code);
				if (s == null) s = Market.stock(p + code);
				if (s != null) return s;
			}
		}
		Market.Stock s = Market.stock(code);
		if (s == null && code.contains(".")) s = Market.stock(code.substring(code.indexOf('.') + 1));
		return s;
	}

	static boolean ashare(Market.Stock s) { return "ashare".equals(s.type()) || s.code().startsWith("SH") || s.code().startsWith("SZ"); }

	static String exch(Market.Stock s) { return ashare(s) ? (s.code().startsWith("SZ") ? "SZ-A" : "SH-A") : "HKEX"; }

	/** the code as the trade API shows it: HK five digits, A-shares without the market prefix */
	static String apiCode(Market.Stock s) { return s.code().replaceFirst("^S[HZ]\\.?", ""); }

	static String ccy(Market.Stock s) {
		String c = s.get("currency");
		if (c.isEmpty()) c = s.get("ccy");
		return c.isEmpty() ? (ashare(s) ? "CNY" : "HKD") : c;
	}

	static int lot(Market.Stock s) { int l = (int) s.num("boardlot"); if (l <= 0) l = (int) s.num("lot"); return l <= 0 ? 1 : l; }

	static double bid(Market.Stock s) { double b = s.num("bid"); return b > 0 ? b : s.last(); }

	static double ask(Market.Stock s) { double a = s.num("ask"); return a > 0 ? a : s.last(); }

	/** HKD value of an amount in the stock's currency */
	static double hkd(Market.Stock s, double amt) { return "HKD".equals(ccy(s)) ? amt : amt * cfg("rate_" + ccy(s), 1); }

	/** true when the price sits on a tick of the HK spread table (A-shares: 0.01) */
	static boolean onTick(Market.Stock s, double p) {
		double t = ashare(s) ? 0.01 : Market.tick(p);
		double k = p / t;
		return Math.abs(k - Math.rint(k)) < 1e-6;
	}

	/** brokerage, stamp duty, levy and trading fee of a trade (rates in trade_config.txt) */
	static double charges(double amount) {
		double c = Math.max(cfg("commission_min", 100), amount * cfg("commission_rate", 0.0025));
		c += Math.ceil(amount * cfg("stamp_rate", 0.001));
		c += amount * cfg("levy_rate", 0.000027) + amount * cfg("fee_rate", 0.0000565);
		return Math.round(c * 100) / 100.0;
	}

	// ----- holdings and cash -----

	/** the holding of a stock: {qty, avgPrice}; keys of Accounts holdings may be written in any code form */
	static double[] holding(Accounts.Account a, Market.Stock s) {
		for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
			Market.Stock h = Market.stock(e.getKey());
			if (h != null && h.code().equals(s.code())) return e.getValue();
		}
		return null;
	}

	static List<Order> orders(String user) { return orders.computeIfAbsent(user, k -> new ArrayList<>()); }

	static boolean pending(Order o) { return "NEW".equals(o.status) || "PEX".equals(o.status) || "WA".equals(o.status); }

	/** cash held by pending buy orders */
	static double reserved(String user) {
		double r = 0;
		for (Order o : orders(user))
			if (pending(o) && "B".equals(o.side)) {
				Market.Stock s = stock(o.code, o.exch);
				if (s != null) r += hkd(s, (o.qty - o.exeQty) * (o.price > 0 ? o.price : ask(s)));
			}
		return r;
	}

	/** shares held by pending sell orders */
	static int selling(String user, Market.Stock s) {
		int q = 0;
		for (Order o : orders(user))
			if (pending(o) && "S".equals(o.side) && stock(o.code, o.exch) == s) q += o.qty - o.exeQty;
		return q;
	}

	// ----- matching -----

	/** fills what the market allows: a buy at or above the ask, a sell at or below the bid, an at-auction order at once */
	static synchronized void match(String user) {
		Accounts.Account a = Accounts.get(user);
		List<Order> l = orders.get(user);
		if (a == null || l == null) return;
		for (Order o : l) {
			if (!pending(o)) continue;
			Market.Stock s = stock(o.code, o.exch);
			if (s == null) continue;
			long now = System.currentTimeMillis();
			if (o.gtd > 0 && today() > o.gtd) { o.status = "CAN"; o.remark = "Expired"; continue; }
			if (!o.triggered) {
				if ("UT".equals(o.criteria) ? s.last() >= o.trigger : s.last() <= o.trigger) { o.triggered = true; o.status = "NEW"; }
				else continue;
			}
			double px;
			if ("A".equals(o.type)) px = s.last();
			else if ("B".equals(o.side)) { if (o.price < ask(s)) continue; px = ask(s); }
			else { if (o.price > bid(s)) continue; px = bid(s); }
			int lot = lot(s), left = o.qty - o.exeQty;
			// a large order is filled in two steps, so the book shows a partly executed order first
			int q = o.exeQty == 0 && left >= 4 * lot ? left / 2 / lot * lot : left;
			fill(a, o, s, px, q, now);
		}
	}

	static void fill(Accounts.Account a, Order o, Market.Stock s, double px, int q, long now) {
		Fill f = new Fill();
		f.ref = o.ref; f.tradeRef = "T" + (++tradeSeq); f.code = o.code; f.side = o.side; f.exch = o.exch;
		f.price = px; f.qty = q; f.time = now; f.orderTime = o.time;
		o.fills.add(f);
		o.avgExe = (o.avgExe * o.exeQty + px * q) / (o.exeQty + q);
		o.exeQty += q;
		o.status = o.exeQty >= o.qty ? "FEX" : "PEX";
		fills.computeIfAbsent(a.user(), k -> new ArrayList<>()).add(f);
		double amount = px * q, fee = charges(amount);
		double[] h = holding(a, s);
		if ("B".equals(o.side)) {
			a.setCash(Math.round((a.cash() - hkd(s, amount + fee)) * 100) / 100.0);
			if (h == null) a.holdings.put(s.code(), new double[]{q, px});
			else { h[1] = (h[0] * h[1] + amount) / (h[0] + q); h[0] += q; }
		} else {
			a.setCash(Math.round((a.cash() + hkd(s, amount - fee)) * 100) / 100.0);
			if (h != null) {
				h[0] -= q;
				if (h[0] <= 0) a.holdings.values().remove(h);
			}
		}
	}

	// ----- orders -----

	/** sid|side|symbol|ordType|price|qty */
	static String charges(Accounts.Account a, String[] p) {
		Market.Stock s = stock(arg(p, 2), "");
		if (s == null) return err("RTN00207", "");
		double price = num(arg(p, 4));
		if (price <= 0) price = "B".equals(arg(p, 1)) ? ask(s) : bid(s);
		double amount = price * num(arg(p, 5)), c = charges(amount);
		double net = "B".equals(arg(p, 1)) ? amount + c : amount - c;
		return ok("netCharge", Market.fmt(c), "netAmount", Market.fmt(Math.round(net * 100) / 100.0), "ccy", ccy(s));
	}

	/** checks of a new or changed order; null when it may go on */
	static String check(Accounts.Account a, Market.Stock s, String side, String type, double price, int qty, Order old) {
		if (!"E".equals(type) && !"L".equals(type) && !"S".equals(type) && !"A".equals(type) && !"PL".equals(type)) return "RTN00201";
		int lot = lot(s);
		if (qty <= 0 || qty % lot != 0) return "RTN00204";
		if (!"A".equals(type) && (price <= 0 || !onTick(s, price))) return "RTN00203";
		if ("B".equals(side)) {
			double need = hkd(s, qty * (price > 0 ? price : ask(s)));
			if (old != null) need -= hkd(s, (old.qty - old.exeQty) * old.price);
			if (need + reserved(a.user()) > a.cash() + cfg("credit_limit", 0)) return "RTN00210";
		} else {
			double[] h = holding(a, s);
			int have = h == null ? 0 : (int) h[0];
			int want = qty + selling(a.user(), s) - (old == null ? 0 : old.qty - old.exeQty);
			if (want > have) return "RTN00209";
		}
		return null;
	}

	/** sid|side|symbol|ordType|price|qty|tradeDate|exchange|criteria (" ", UT, DT)|triggerPrice */
	static String newOrder(Accounts.Account a, String[] p) {
		String side = arg(p, 1), type = arg(p, 3), exch = arg(p, 7), crit = arg(p, 8);
		if (type.isEmpty()) return err("RTN00202", "");
		Market.Stock s = stock(arg(p, 2), exch);
		if (s == null) return err("RTN00207", "");
		if (!"B".equals(side) && !"S".equals(side)) return err("RTN00205", "");
		double price = num(arg(p, 4));
		int qty = (int) num(arg(p, 5));
		String e = check(a, s, side, type, price, qty, null);
		if (e != null) return err(e, "");
		Order o = new Order();
		o.ref = String.valueOf(++seq); o.user = a.user(); o.side = side; o.code = apiCode(s); o.exch = exch(s);
		o.type = type; o.price = "A".equals(type) ? 0 : price; o.qty = qty; o.time = System.currentTimeMillis();
		o.criteria = crit; o.trigger = num(arg(p, 9));
		o.gtd = today();
		if ("UT".equals(crit) || "DT".equals(crit)) { o.triggered = false; o.status = "WA"; }
		orders(a.user()).add(o);
		match(a.user());
		return ok("refNum", o.ref);
	}

	static Order find(Accounts.Account a, String ref) {
		for (Order o : orders(a.user())) if (o.ref.equals(ref)) return o;
		return null;
	}

	/** sid|clOrdId|symbol|price|qty */
	static String modifyOrder(Accounts.Account a, String[] p) {
		Order o = find(a, arg(p, 1));
		if (o == null) return err("RTN00004", "");
		if (!pending(o) || "A".equals(o.type)) return err("RTN00217", "");
		Market.Stock s = stock(o.code, o.exch);
		double price = num(arg(p, 3));
		int qty = (int) num(arg(p, 4));
		if (qty <= o.exeQty) return err("RTN00204", "");
		String e = check(a, s, o.side, o.type, price, qty, o);
		if (e != null) return err(e, "");
		o.price = price; o.qty = qty;
		match(a.user());
		return ok("refNum", o.ref);
	}

	/** sid|clOrdId|symbol */
	static String cancelOrder(Accounts.Account a, String[] p) {
		Order o = find(a, arg(p, 1));
		if (o == null) return err("RTN00004", "");
		if (!pending(o)) return err("RTN00218", "");
		o.status = "CAN";
		return ok("refNum", o.ref);
	}

	static Map<String, Object> orderRow(Order o, int i) {
		Market.Stock s = stock(o.code, o.exch);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("recordIndex", String.valueOf(i));
		m.put("refNumber", o.ref);
		m.put("orderType", o.side);
		m.put("stockCode", o.code);
		m.put("stockName", enc(s == null ? "" : s.name("en")));
		m.put("orderPrice", Market.fmt(o.price));
		m.put("orderQty", String.valueOf(o.qty));
		m.put("exeQty", String.valueOf(o.exeQty));
		m.put("avgExePrice", Market.fmt(Market.round3(o.avgExe)));
		m.put("status", o.status);
		m.put("queueType", o.type);
		m.put("orderDatetime", dt(o.time, "yyyyMMddHHmmss"));
		m.put("goodTillDate", dt(o.gtd, "yyyyMMdd"));
		m.put("exchangeCode", o.exch);
		m.put("stockCcy", s == null ? "" : ccy(s));
		return m;
	}

	/** sid|ordType|symbol|status: the user's orders, newest first, filtered by side, code and status when given */
	static String orderBook(Accounts.Account a, String[] p) {
		List<Object> rows = new ArrayList<>();
		List<Order> l = new ArrayList<>(orders(a.user()));
		for (int i = l.size() - 1; i >= 0; i--) {
			Order o = l.get(i);
			if (!arg(p, 1).isEmpty() && !arg(p, 1).equals(o.side)) continue;
			if (!arg(p, 2).isEmpty() && !arg(p, 2).equals(o.code)) continue;
			if (!arg(p, 3).isEmpty() && !arg(p, 3).equals(o.status)) continue;
			rows.add(orderRow(o, rows.size() + 1));
		}
		return ok("accountId", a.accountId(), "totalRecord", String.valueOf(rows.size()), "orderBookList", rows);
	}

	/** sid|clOrdId: the order with its executions */
	static String orderDetails(Accounts.Account a, String[] p) {
		Order o = find(a, arg(p, 1));
		if (o == null) return err("RTN00004", "");
		List<Object> trades = new ArrayList<>();
		int i = 0;
		for (Fill f : o.fills)
			trades.add(Json.raw(Json.obj("recordIndex", String.valueOf(++i), "exePrice", Market.fmt(f.price), "tradeQty", String.valueOf(f.qty),
					"exeTime", dt(f.time, "yyyyMMddHHmmss"), "tradeRef", f.tradeRef)));
		Market.Stock s = stock(o.code, o.exch);
		return ok("totalRecord", "1", "recordIndex", "1", "refNum", o.ref, "orderType", o.side, "stockCode", o.code,
				"orderPrice", Market.fmt(o.price), "orderQty", String.valueOf(o.qty), "exeQty", String.valueOf(o.exeQty),
				"avgExePrice", Market.fmt(Market.round3(o.avgExe)), "status", o.status, "queueType", o.type,
				"orderDateTime", dt(o.time, "yyyyMMddHHmmss"), "stockCcy", s == null ? "" : ccy(s), "exchangeCode", o.exch,
				"remark", enc(o.remark), "orderDetailsTradeList", Json.raw(Json.arr(trades.toArray())));
	}

	// ----- account -----

	static String accountInfo(Accounts.Account a, String[] p) {
		double mkt = 0;
		for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
			Market.Stock s = Market.stock(e.getKey());
			if (s != null) mkt += hkd(s, e.getValue()[0] * s.last());
		}
		double cash = a.cash(), avail = cash - reserved(a.user()), margin = mkt * cfg("margin_ratio", 0.5);
		double power = avail + margin + cfg("credit_limit", 0);
		String f2 = "%.2f", ccy = a.get("ccy");
		return ok("accountId", a.accountId(), "ccy", ccy, "cashBalance", String.format(f2, cash), "availCashBalance", String.format(f2, avail),
				"purchasingPower", String.format(f2, power), "usedPurchasingPower", String.format(f2, cash - avail),
				"totalMktValue", String.format(f2, mkt), "totalMarginValue", String.format(f2, margin), "totalUnclearedCash", "0.00",
				"cashPosition", Json.raw(Json.arr(Json.raw(Json.obj("ccy", ccy, "amt", String.format(f2, cash),
						"availAmt", String.format(f2, avail), "unclearedAmt", "0.00")))));
	}

	/** sid|symbol: all holdings, or the one of a symbol */
	static String holdings(Accounts.Account a, String[] p) {
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
			Market.Stock s = Market.stock(e.getKey());
			if (s == null) continue;
			String sym = arg(p, 1);
			if (!sym.isEmpty() && stock(sym, "") != s && stock(sym, "SH-A") != s && stock(sym, "SZ-A") != s) continue;
			double q = e.getValue()[0], avg = e.getValue()[1], val = q * s.last();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("recordIndex", String.valueOf(rows.size() + 1));
			m.put("stockCode", apiCode(s));
			m.put("stockName", enc(s.name("en")));
			m.put("stockOnHand", String.valueOf((long) q));
			m.put("avgPrice", Market.fmt(Market.round3(avg)));
			m.put("marketValue", String.format("%.2f", val));
			m.put("profitLoss", String.format("%.2f", val - q * avg));
			m.put("currency", ccy(s));
			m.put("stockCcy", ccy(s));
			m.put("exchangeCode", exch(s));
			m.put("dtdcStockCode", "");
			m.put("dtdcStockOnHand", "0");
			rows.add(m);
		}
		return ok("accountId", a.accountId(), "totalRecord", String.valueOf(rows.size()), "portfolioHoldingList", rows);
	}

	/** sid|status|symbol|date: executions of the last trdhist days, newest first, on the given trading day if one is sent */
	static String history(Accounts.Account a, String[] p) {
		List<Object> rows = new ArrayList<>();
		List<Fill> l = new ArrayList<>(fills.getOrDefault(a.user(), new ArrayList<>()));
		String day = arg(p, 3);
		for (int i = l.size() - 1; i >= 0; i--) {
			Fill f = l.get(i);
			if (!arg(p, 2).isEmpty() && !arg(p, 2).equals(f.code)) continue;
			if (!day.isEmpty() && !Market.ymd(Market.dayOf(f.time)).equals(day)) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("recordIndex", String.valueOf(rows.size() + 1));
			m.put("tradeDate", Market.ymd(Market.dayOf(f.time)));
			m.put("orderType", f.side);
			m.put("stockCode", f.code);
			m.put("exePrice", Market.fmt(f.price));
			m.put("tradeQty", String.valueOf(f.qty));
			m.put("orderDatetime", dt(f.orderTime, "yyyyMMddHHmmss"));
			m.put("exeTime", dt(f.time, "yyyyMMddHHmmss"));
			m.put("refNumber", f.ref);
			m.put("tradeRef", f.tradeRef);
			m.put("exchangeCode", f.exch);
			rows.add(m);
		}
		return ok("accountId", a.accountId(), "totalRecord", String.valueOf(rows.size()), "tradeHistoryList", rows);
	}

	/** sid|old|new */
	static String changePassword(Accounts.Account a, String[] p) {
		String old = arg(p, 1), nw = arg(p, 2);
		if (!a.password().equals(old)) return err("RTN00100", "");
		if (nw.equals(old)) return err("RTN00104", "");
		if (nw.length() < 6) return err("RTN00105", "");
		a.col.put("password", nw);
		return ok();
	}

	// ----- e-IPO (trade_ipos.txt; start, close, listing and other dates are days from today) -----

	static List<Map<String, String>> ipos() { return Data.table("trade_ipos"); }

	static Map<String, String> ipo(String id) {
		for (Map<String, String> m : ipos()) if (m.get("ipoId").equals(id)) return m;
		return null;
	}

	/** today's trading day, taken from Market at most once a minute, and when it was taken */
	static long today, todayAt;

	static long today() {
		if (System.currentTimeMillis() - todayAt > 60000) { today = Market.today(); todayAt = System.currentTimeMillis(); }
		return today;
	}

	/** a date column: days from today (with an hh:mm column for the time of day) as yyyyMMddHHmmss */
	static String day(Map<String, String> m, String col, String hhmm) {
		long t = today() + (long) num(m.get(col)) * 86400000L;
		String[] hm = (hhmm == null ? "00:00" : hhmm).split(":");
		t += (Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * 60000L;
		return dt(t, "yyyyMMddHHmmss");
	}

	static long dayMs(Map<String, String> m, String col, String hhmm) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			f.setTimeZone(Market.HK);
			return f.parse(day(m, col, hhmm)).getTime();
		} catch (Exception e) { return 0; }
	}

	static String section(Map<String, String> m) {
		long now = System.currentTimeMillis();
		if (now < dayMs(m, "start", m.get("starttime"))) return "futureIPO";
		if (now > dayMs(m, "close", m.get("closetime"))) return "closeIPO";
		return "currentIPO";
	}

	static String lastUpdate(Map<String, String> m) { return day(m, "start", "08:00"); }

	static String ipoEnquiry(Accounts.Account a, String[] p) {
		Map<String, List<Object>> sec = new LinkedHashMap<>();
		for (String k : new String[]{"currentIPO", "futureIPO", "closeIPO"}) sec.put(k, new ArrayList<>());
		for (Map<String, String> m : ipos()) {
			String s = section(m);
			boolean open = "currentIPO".equals(s) && !"Y".equals(m.get("postponed"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("ipoId", m.get("ipoId"));
			r.put("stockCode", m.get("code"));
			r.put("stockNameEn", enc(m.get("en")));
			r.put("stockNameTw", enc(m.get("tc")));
			r.put("stockNameCn", enc(m.get("sc")));
			r.put("stockCcy", m.get("ccy"));
			r.put("offerPriceLower", m.get("pricelow"));
			r.put("offerPriceHigher", m.get("pricehigh"));
			r.put("startTime", day(m, "start", m.get("starttime")));
			r.put("closeTime", day(m, "close", m.get("closetime")));
			r.put("listingDate", day(m, "listing", null));
			r.put("priceFixDate", day(m, "pricefix", null));
			r.put("announceDate", day(m, "announce", null));
			r.put("estRefundDate", day(m, "refund", null));
			r.put("isMarginUse", m.get("margin"));
			r.put("isPostponed", m.get("postponed"));
			r.put("allowSubscribe", open ? "Y" : "N");
			r.put("handlingFee", m.get("fee"));
			r.put("handlingFeeCcy", m.get("ccy"));
			r.put("denomination", m.get("lot"));
			r.put("publicShare", m.get("publicshare"));
			r.put("totalShare", m.get("totalshare"));
			r.put("url", enc(m.get("url").replace("{host}", "http://" + StandIn.HOST + ":" + StandIn.HTTP_PORT)));
			sec.get(s).add(r);
		}
		return ok("currentIPO", sec.get("currentIPO"), "futureIPO", sec.get("futureIPO"), "closeIPO", sec.get("closeIPO"));
	}

	static List<String> list(String s) {
		List<String> l = new ArrayList<>();
		for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	/** sid|ipoId: the quantities (in lots of the IPO) with their amounts at the top of the price range, margin terms */
	static String ipoDetails(Accounts.Account a, String[] p) {
		Map<String, String> m = ipo(arg(p, 1));
		if (m == null) return err("RTN00004", "");
		List<String> qty = new ArrayList<>(), amt = new ArrayList<>();
		double lot = num(m.get("lot")), price = num(m.get("pricehigh")), rate = cfg("ipo_cost_rate", 1.010077);
		for (String l : list(m.get("lots"))) {
			double q = num(l) * lot;
			qty.add(Market.fmt(q));
			amt.add(String.format("%.2f", q * price * rate));
		}
		boolean open = "currentIPO".equals(section(m)) && !"Y".equals(m.get("postponed"));
		return ok("ipoId", m.get("ipoId"), "stockCode", m.get("code"), "stockNameEn", enc(m.get("en")), "stockNameTw", enc(m.get("tc")),
				"stockNameCn", enc(m.get("sc")), "stockCcy", m.get("ccy"), "handlingFee", m.get("fee"), "handlingFeeCcy", m.get("ccy"),
				"isPostponed", m.get("postponed"), "isMarginUse", m.get("margin"), "allowSubscription", open ? "Y" : "N",
				"lastUpdateTime", lastUpdate(m), "basicIntRate", Json.raw(m.get("basicrate")), "maxLoanAmt", m.get("maxloan"),
				"clientIntDay", Json.raw(m.get("intdays")), "quantityList", qty, "appAmtList", amt,
				"marginRatioList", list(m.get("ratios")), "intRateList", list(m.get("rates")), "intAmtList", list(m.get("rateamts")));
	}

	static List<App> apps(String user) { return apps.computeIfAbsent(user, k -> new ArrayList<>()); }

	/** sid|pwd|lastUpdateTime|ipoId|qty|appAmt|isMargin|ratio|deposit|loan|rate|interest|fee: RTN00401-407 when refused */
	static String ipoSubscribe(Accounts.Account a, String[] p) {
		Map<String, String> m = ipo(arg(p, 3));
		if (m == null) return err("RTN00407", "");
		if ("Y".equals(m.get("postponed"))) return err("RTN00404", "");
		if (!"currentIPO".equals(section(m))) return err("RTN00401", "");
		for (App x : apps(a.user())) if (x.ipoId.equals(m.get("ipoId")) && !"C".equals(x.status)) return err("RTN00402", "");
		if (!lastUpdate(m).equals(arg(p, 2))) return err("RTN00405", "");
		double qty = num(arg(p, 4)), amt = num(arg(p, 5)), ratio = num(arg(p, 7)), deposit = num(arg(p, 8)), loan = num(arg(p, 9));
		boolean margin = "Y".equals(arg(p, 6));
		if (margin) {
			double max = 0;
			for (String r : list(m.get("ratios"))) max = Math.max(max, num(r));
			if ("N".equals(m.get("margin")) || ratio > max) return err("RTN00403", "");
			if (loan > num(m.get("maxloan"))) return err("RTN00406", "");
		}
		double lot = num(m.get("lot"));
		boolean listed = false;
		for (String l : list(m.get("lots"))) if (Math.abs(num(l) * lot - qty) < 0.5) listed = true;
		double pay = (margin ? deposit : amt) + num(m.get("fee"));
		if (!listed || amt <= 0 || pay > a.cash() - reserved(a.user())) return err("RTN00407", "");
		App x = new App();
		x.reqId = String.valueOf(++appSeq); x.user = a.user(); x.ipoId = m.get("ipoId"); x.qty = qty; x.appAmt = amt;
		x.isMargin = margin ? "Y" : "N"; x.marginRatio = ratio; x.deposit = deposit; x.loan = loan; x.intRate = num(arg(p, 10));
		x.estInt = num(arg(p, 11)); x.fee = num(m.get("fee")); x.created = System.currentTimeMillis();
		apps(a.user()).add(x);
		a.setCash(Math.round((a.cash() - pay) * 100) / 100.0);
		return ok("reqId", x.reqId);
	}

	static Map<String, Object> appRow(App x) {
		Map<String, String> m = ipo(x.ipoId);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("reqId", x.reqId);
		r.put("ipoId", x.ipoId);
		r.put("stockCode", m.get("code"));
		r.put("stockNameEn", enc(m.get("en")));
		r.put("stockNameTw", enc(m.get("tc")));
		r.put("stockNameCn", enc(m.get("sc")));
		r.put("stockCcy", m.get("ccy"));
		r.put("quantity", Market.fmt(x.qty));
		r.put("appAmt", String.format("%.2f", x.appAmt));
		r.put("allottedShare", "0");
		r.put("refundAmt", "0");
		r.put("handlingFee", Market.fmt(x.fee));
		r.put("handlingFeeCcy", m.get("ccy"));
		r.put("status", x.status);
		r.put("isMargin", x.isMargin);
		r.put("marginRatio", Market.fmt(x.marginRatio));
		r.put("depositAmt", String.format("%.2f", x.deposit));
		r.put("loanAmt", String.format("%.2f", x.loan));
		r.put("intRate", Market.fmt(x.intRate));
		r.put("clientIntDay", m.get("intdays"));
		r.put("clientRebateRate", "0");
		r.put("estIntAmt", String.format("%.2f", x.estInt));
		r.put("totalAmountPayment", String.format("%.2f", ("Y".equals(x.isMargin) ? x.deposit : x.appAmt) + x.fee));
		r.put("creationDate", dt(x.created, "yyyyMMddHHmmss"));
		r.put("remarkEn", "");
		r.put("remarkTw", "");
		r.put("remarkCn", "");
		return r;
	}

	/** sid|minDate: the user's applications, newest first */
	static String ipoApplications(Accounts.Account a, String[] p) {
		List<Object> rows = new ArrayList<>();
		List<App> l = apps(a.user());
		for (int i = l.size() - 1; i >= 0; i--) rows.add(appRow(l.get(i)));
		return ok("totalRecord", String.valueOf(rows.size()), "appList", rows);
	}

	static App app(Accounts.Account a, String id) {
		for (App x : apps(a.user())) if (x.reqId.equals(id)) return x;
		return null;
	}

	/** sid|reqId */
	static String ipoAppDetails(Accounts.Account a, String[] p) {
		App x = app(a, arg(p, 1));
		if (x == null) return err("RTN00004", "");
		Map<String, Object> r = appRow(x);
		Object[] kv = new Object[r.size() * 2];
		int i = 0;
		for (Map.Entry<String, Object> e : r.entrySet()) { kv[i++] = e.getKey(); kv[i++] = e.getValue(); }
		return ok(kv);
	}

	/** sid|reqId: cancels a processing application and gives its money back */
	static String ipoUnsubscribe(Accounts.Account a, String[] p) {
		App x = app(a, arg(p, 1));
		if (x == null) return err("RTN00004", "");
		if (!"P".equals(x.status)) return err("RTN00401", "");
		x.status = "C";
		a.setCash(Math.round((a.cash() + ("Y".equals(x.isMargin) ? x.deposit : x.appAmt) + x.fee) * 100) / 100.0);
		return ok("reqId", x.reqId);
	}
}
