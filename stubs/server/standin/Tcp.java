package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The streaming quote server of the stand-in (127.0.0.1:18900; its host:port is the ssip reply).
 * Client lines: "-1,<reqID>,<seq>,<cmd>,...". Server frames: "<len>,<reqID>,<seq>[,<listSize>]\n" + len UTF-8 bytes.
 * reqID 8 login (body 0 ok / 1 bad token / 2 duplicate), 0 heartbeat every 10 s (epoch ms), 1 quotes (snapshot with
 * seq, then pushes without seq when a subscribed value changes; static resources with field 108 from Resources;
 * HSIS.AOI field 37 is the whole market's turnover),
 * 2-6/14/15 sorts (codes sorted by a field, paged, with listSize). Other parts may add reqIDs with Tcp.handle().
 */
public class Tcp {
	public interface Handler { void handle(Conn c, String[] f) throws Exception; }

	static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	static final List<Conn> conns = new CopyOnWriteArrayList<>();
	static boolean started;
	/** the code of the whole market (its turnover, field 37) */
	static final String AOI = "HSIS.AOI";

	/** registers a handler for a client reqID (f = the comma fields of the request line) */
	public static void handle(String reqID, Handler h) { handlers.put(reqID, h); }

	/** one client link */
	public static class Conn {
		final Socket s;
		final OutputStream out;
		public String user;
		public boolean loggedIn;
		/** code -> subscribed field IDs (broadcast) */
		public final Map<String, Set<String>> subs = new ConcurrentHashMap<>();
		/** broadcast sorts: seq -> request fields, and the last page sent for it */
		public final Map<String, String[]> sorts = new ConcurrentHashMap<>();
		final Map<String, String> sortSent = new ConcurrentHashMap<>();
		/** last values sent per code (to push only changes) */
		final Map<String, Map<String, String>> sent = new ConcurrentHashMap<>();

		Conn(Socket s) throws Exception { this.s = s; out = s.getOutputStream(); }

		/** sends one frame; seq and listSize may be null */
		public synchronized void send(String reqID, String seq, String listSize, String body) {
			try {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				String h = b.length + "," + reqID + "," + (seq == null ? "" : seq) + (listSize == null ? "" : "," + listSize) + "\n";
				out.write(h.getBytes(StandardCharsets.UTF_8));
				out.write(b);
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		public void close() {
			conns.remove(this);
			Accounts.goOffline(user, this);
			try { s.close(); } catch (Exception e) { }
		}
	}

	static boolean bound;

	/** sets up the request handlers, heartbeats and pushes once, then binds the port; false if the port is taken */
	public static synchronized boolean start() {
		if (!started) {
			started = true;
			handle("8", Tcp::login);
			handle("1", Tcp::quote);
			for (String r : new String[]{"2", "3", "4", "5", "6", "14", "15"}) handle(r, Tcp::sort);
			Thread hb = new Thread(() -> {
				while (true) {
					try { Thread.sleep(10000); } catch (InterruptedException e) { return; }
					for (Conn c : conns) if (c.loggedIn) c.send("0", "", null, String.valueOf(System.currentTimeMillis()));
				}
			}, "standin-heartbeat");
			hb.setDaemon(true);
			hb.start();
			Market.addListener(Tcp::push);
			Market.movable = Tcp::subscribed;
		}
		if (bound) return true;
		ServerSocket ss;
		try {
			ss = new ServerSocket(StandIn.TCP_PORT, 50, InetAddress.getByName(StandIn.HOST));
		} catch (BindException e) {
			return false;
		} catch (Exception e) {
			System.err.println("standin: tcp " + e);
			return bound = true;
		}
		bound = true;
		Thread acc = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					s.setTcpNoDelay(true);
					Conn c = new Conn(s);
					conns.add(c);
					Thread t = new Thread(() -> serve(c), "standin-tcp");
					t.setDaemon(true);
					t.start();
				} catch (Exception e) {
					System.err.println("standin: tcp accept " + e);
				}
			}
		}, "standin-tcp-accept");
		acc.setDaemon(true);
		acc.start();
		return true;
	}

	/** the securities some logged-in link subscribes to */
	static java.util.Collection<Market.Stock> subscribed() {
		Set<Market.Stock> out = new LinkedHashSet<>();
		for (Conn c : conns) if (c.loggedIn) for (String code : c.subs.keySet()) { Market.Stock s = Market.stock(code); if (s != null) out.add(s); }
		return out;
	}

	static void serve(Conn c) {
		try {
			InputStream in = c.s.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				if (b != '\n') { line.write(b); continue; }
				String l = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
				line.reset();
				if (l.isEmpty()) continue;
				String[] f = l.split(",", -1);
				// nothing but the login is served before a successful login
				if (!c.loggedIn && (f.length < 2 || !"8".equals(f[1]))) { System.err.println("standin: tcp before login: " + l); continue; }
				Handler h = f.length > 1 ? handlers.get(f[1]) : null;
				if (h == null) { System.err.println("standin: tcp no handler for " + l); continue; }
				try { h.handle(c, f); } catch (Exception e) { System.err.println("standin: tcp " + l + " failed: " + e); e.printStackTrace(); }
			}
		} catch (Exception e) {
			// link closed
		}
		c.close();
	}

	/** -1,8,seq,1,token : 0 ok, 1 unknown token, 2 the user is already online */
	static void login(Conn c, String[] f) {
		String token = f.length > 4 ? f[4] : "";
		String user = Accounts.tokenUser(token);
		Accounts.Account a = user == null ? null : Accounts.get(user);
		String r;
		if (a == null || !"streaming".equals(a.product())) r = "1";
		else if (!Accounts.goOnline(user, c)) r = "2";
		else { r = "0"; c.user = user; c.loggedIn = true; }
		c.send("8", f[2], null, r);
		if ("0".equals(r)) c.send("0", "", null, String.valueOf(System.currentTimeMillis()));
	}

	/** -1,1,seq,cmd,code|code,fid|fid : cmd 0 broadcast, 1 snapshot, 2 both, 3 remove */
	static void quote(Conn c, String[] f) {
		String cmd = f.length > 3 ? f[3] : "1";
		String[] codes = f.length > 4 ? f[4].split("\\|") : new String[0];
		List<String> fids = new ArrayList<>();
		if (f.length > 5) for (String x : f[5].split("\\|")) if (!x.isEmpty() && !fids.contains(x)) fids.add(x);
		if ("3".equals(cmd)) {
			for (String code : codes) {
				Set<String> s = c.subs.get(code);
				if (s == null) continue;
				if (fids.isEmpty()) s.clear(); else s.removeAll(fids);
				if (s.isEmpty()) { c.subs.remove(code); c.sent.remove(code); }
			}
			return;
		}
		if (fids.contains("108")) {
			StringBuilder b = new StringBuilder("1,108");
			for (String code : codes) b.append('\n').append(code).append(',').append(Resources.csv(Resources.get(code, "108")));
			c.send("1", f[2], null, b.toString());
			return;
		}
		if (!"0".equals(cmd)) c.send("1", f[2], null, quoteBody(c, codes, fids));
		if (!"1".equals(cmd)) for (String code : codes) c.subs.computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet()).addAll(fids);
	}

	/** field-ID line ("1" first) then one CSV line per code, remembering what was sent */
	static String quoteBody(Conn c, String[] codes, List<String> fids) {
		List<String> ids = new ArrayList<>();
		ids.add("1");
		// a field the market does not have is left out: the app's formatters take no empty numbers
		for (String x : fids) if (!"1".equals(x) && hasValue(codes, x)) ids.add(x);
		StringBuilder b = new StringBuilder(String.join(",", ids));
		for (String code : codes) {
			b.append('\n').append(code);
			Map<String, String> m = c.sent.computeIfAbsent(code, k -> new ConcurrentHashMap<>());
			for (int i = 1; i < ids.size(); i++) {
				String v = value(code, ids.get(i));
				m.put(ids.get(i), v);
				b.append(',').append(Resources.csv(v));
			}
		}
		return b.toString();
	}

	static boolean hasValue(String[] codes, String fid) {
		for (String code : codes) {
			Market.Stock s = Market.stock(code);
			if (s == null ? !value(code, fid).isEmpty() : Market.knows(fid)) return true;
		}
		return false;
	}

	/** a field of a code: the security's, the whole market's turnover for HSIS.AOI 37 (HK$, as a stock's), else the static resource */
	static String value(String code, String fid) {
		Market.Stock s = Market.stock(code);
		if (s != null) return s.field(fid);
		if (AOI.equals(code) && "37".equals(fid)) return Market.fmt(Math.round(Market.hkTurnover()));
		return Resources.get(code, fid);
	}

	/** pushes the changed subscribed fields of a moved security to every link subscribed to it */
	static void push(Market.Stock s) {
		for (Conn c : conns) {
			for (String[] f : c.sorts.values()) sortPage(c, f, false);
			for (String code : new ArrayList<>(c.subs.keySet())) {
				// the market's turnover goes with every move (it changes when an HK security trades)
				if (Market.stock(code) != s && !AOI.equals(code)) continue;
				Set<String> fs = c.subs.get(code);
				if (fs == null) continue;
				Map<String, String> m = c.sent.computeIfAbsent(code, k -> new ConcurrentHashMap<>());
				List<String> changed = new ArrayList<>();
				for (String fid : fs) if (!"1".equals(fid) && !value(code, fid).equals(m.get(fid))) changed.add(fid);
				if (!changed.isEmpty()) c.send("1", null, null, quoteBody(c, new String[]{code}, changed));
			}
		}
	}

	/**
	 * -1,reqID,seq,cmd,sortFieldID,code,order(A|D),start,count,sortOrder,filters, : codes of the category, sorted by
	 * the field, one page; reply header carries seq and listSize, body the comma list of codes.
	 * Categories: 2 industry (code = industry code), 3 index constituents (code = index), 4 warrants, 5 CBBCs,
	 * 6 HK stocks, 14 A-share index constituents, 15 A-share industry.
	 */
	static void sort(Conn c, String[] f) {
		String seq = f[2], cmd = f.length > 3 ? f[3] : "1";
		if ("3".equals(cmd)) {
			c.sorts.remove(seq);
			c.sortSent.remove(seq);
			return;
		}
		if (!"1".equals(cmd)) c.sorts.put(seq, f);
		sortPage(c, f, true);
	}

	/** sends the page of a sort request (always, or only when it changed since the last one sent) */
	static void sortPage(Conn c, String[] f, boolean always) {
		String req = f[1], seq = f[2];
		String fid = f.length > 4 ? f[4] : "", code = f.length > 5 ? f[5] : "", order = f.length > 6 ? f[6] : "D";
		int start = f.length > 7 ? parse(f[7], 0) : 0, count = f.length > 8 ? parse(f[8], 20) : 20;
		List<String> all = MarketRoutes.sort(req, code, fid, order, f.length > 10 ? String.join(",", java.util.Arrays.copyOfRange(f, 10, f.length)) : "");
		List<String> page = all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(0, count)));
		String body = String.join(",", page), key = all.size() + ":" + body;
		if (!always && key.equals(c.sortSent.get(seq))) return;
		c.sortSent.put(seq, key);
		c.send(req, seq, String.valueOf(all.size()), body);
	}

	/** the codes of a sort category, sorted by field fid (A ascending, else descending) */
	public static List<String> sortList(String req, String code, String fid, String order) {
		List<Market.Stock> l = new ArrayList<>();
		switch (req) {
		case "2": case "15":
			for (Market.Stock s : Market.all()) if (!code.isEmpty() && code.equals(s.get("industry"))) l.add(s);
			break;
		case "3": case "14":
			for (String x : Market.constituents(code)) { Market.Stock s = Market.stock(x); if (s != null) l.add(s); }
			break;
		case "4": l.addAll(Market.ofType("warrant")); break;
		case "5": l.addAll(Market.ofType("cbbc")); break;
		default: l.addAll(Market.ofType("stock"));
		}
		Comparator<Market.Stock> cmp = Comparator.comparingDouble(s -> num(s.field(fid)));
		if (!"A".equalsIgnoreCase(order)) cmp = cmp.reversed();
		l.sort(cmp.thenComparing(Market.Stock::code));
		List<String> out = new ArrayList<>();
		for (Market.Stock s : l) out.add(s.code());
		return out;
	}

	static double num(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return 0; } }
	static int parse(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
}
