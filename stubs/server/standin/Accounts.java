package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in data of the stand-in (stubs/data/accounts.txt): user, password, product (free/delayed/realtime/streaming),
 * productid (the CAMS product id the app reads), trade (Y/N), second password, cash, holdings ("code:qty:avgPrice;...").
 * Also issues and checks tokens (Tcp login accepts only a token issued here).
 */
public class Accounts {
	public static class Account {
		public final Map<String, String> col = new LinkedHashMap<>();
		public String get(String c) { String v = col.get(c); return v == null ? "" : v; }
		public String user() { return get("user"); }
		public String password() { return get("password"); }
		/** free, delayed, realtime or streaming */
		public String product() { return get("product"); }
		public String productId() { return get("productid"); }
		public boolean trade() { return "Y".equalsIgnoreCase(get("trade")); }
		public String secondPassword() { return get("secondpassword"); }
		public String accountId() { return get("accountid").isEmpty() ? user() : get("accountid"); }
		public String clientName() { return get("name"); }
		public synchronized double cash() { try { return Double.parseDouble(get("cash")); } catch (Exception e) { return 0; } }
		public synchronized void setCash(double c) { col.put("cash", Market.fmt(c)); }
		/** code -> {qty, avgPrice} */
		public final Map<String, double[]> holdings = new LinkedHashMap<>();
	}

	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static volatile boolean loaded;
	/** token -> user */
	static final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** users whose streaming link is open (Tcp duplicate check) */
	static final Map<String, Object> online = new ConcurrentHashMap<>();

	public static synchronized void load() {
		if (loaded) return;
		for (Map<String, String> r : Data.table("accounts")) {
			Account a = new Account();
			a.col.putAll(r);
			for (String h : a.get("holdings").split(";")) {
				String[] p = h.split(":");
				if (p.length >= 3) a.holdings.put(p[0], new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[2])});
			}
			accounts.put(a.user().toLowerCase(), a);
		}
		loaded = true;
	}

	/** the account of a user (case-insensitive), or null */
	public static Account get(String user) { load(); return user == null ? null : accounts.get(user.toLowerCase()); }

	public static List<Account> all() { load(); return new ArrayList<>(accounts.values()); }

	/** the account if user and password match, else null */
	public static Account check(String user, String password) {
		Account a = get(user);
		return a != null && a.password().equals(password) ? a : null;
	}

	/** a new token for the user (any earlier tokens of the user stay valid until revoked) */
	public static String issueToken(String user) {
		String t = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		tokens.put(t, user == null ? "" : user);
		return t;
	}

	/** the user a token was issued to, or null if the token is unknown */
	public static String tokenUser(String token) { return token == null ? null : tokens.get(token.trim()); }

	public static boolean validToken(String token) { return tokenUser(token) != null; }

	public static void revokeToken(String token) { if (token != null) tokens.remove(token.trim()); }

	/** marks a user's streaming link as open; false if it already was (duplicate login) */
	public static boolean goOnline(String user, Object link) { return online.putIfAbsent(user, link) == null; }

	public static void goOffline(String user, Object link) { if (user != null) online.remove(user, link); }

	/** the open link of a user, if any */
	public static Object onlineLink(String user) { return online.get(user); }
}
