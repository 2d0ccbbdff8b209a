package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * THE STAND-IN SERVER. It stands in, on loopback, for every server the app talks to (the quote vendor's token,
 * trade-day, BMP quote, chart, CAMS and ssip servlets, the broker's trade API and .aspx pages, the push gateway,
 * news and menu hosts, and the streaming TCP quote server). It is not part of the app.
 * HTTP 127.0.0.1:18080, HTTPS 127.0.0.1:18443 (same routes; key from system property standin.keystore,
 * password changeit), streaming TCP 127.0.0.1:18900. Data: stubs/data (system property standin.data).
 * Routes come from the register() of each *Routes class present (see README).
 */
public class StandIn {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = Integer.getInteger("standin.http.port", 18080),
		HTTPS_PORT = Integer.getInteger("standin.https.port", 18443), TCP_PORT = Integer.getInteger("standin.tcp.port", 18900);
	static final String[] ROUTES = {"CoreRoutes", "ShellRoutes", "QuoteRoutes", "PortfolioRoutes", "MarketRoutes",
		"FuturesRoutes", "NewsRoutes", "TradeRoutes", "AccountRoutes"};
	static boolean started;

	/**
	 * starts the servers once; a port already bound (an earlier start in another classloader or JVM) counts as
	 * running, and a daemon thread takes the ports over as soon as they are free
	 */
	public static synchronized void start() {
		if (started) return;
		started = true;
		Market.load();
		Accounts.load();
		for (String r : ROUTES) {
			try {
				Class.forName("standin." + r).getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// that part has no routes yet
			} catch (Exception e) {
				System.err.println("standin: " + r + ".register failed: " + e);
			}
		}
		Market.startTicker();
		if (bind()) return;
		System.err.println("standin: port in use (another test JVM?), taken as already running; taken over when free");
		Thread t = new Thread(() -> {
			while (!bind()) try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
			System.err.println("standin: ports free again, now served here");
		}, "standin-rebind");
		t.setDaemon(true);
		t.start();
	}

	static boolean httpBound;

	/** binds what is not bound yet (HTTP with HTTPS, then TCP); true when all is bound */
	static synchronized boolean bind() {
		if (!httpBound) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
				http.createContext("/", Http::serve);
				http.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
				http.start();
				httpBound = true;
			} catch (BindException e) {
				return false;
			} catch (Exception e) {
				System.err.println("standin: http " + e);
				httpBound = true;
			}
			try {
				String ks = System.getProperty("standin.keystore", "target/standin.jks");
				KeyStore k = KeyStore.getInstance("JKS");
				try (FileInputStream in = new FileInputStream(ks)) { k.load(in, "changeit".toCharArray()); }
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(k, "changeit".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", Http::serve);
				https.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
				https.start();
			} catch (BindException e) {
				System.err.println("standin: port " + HTTPS_PORT + " in use");
			} catch (Exception e) {
				System.err.println("standin: no https (" + e + ")");
			}
		}
		return Tcp.start();
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.err.println("standin: http://" + HOST + ":" + HTTP_PORT + "  https://" + HOST + ":" + HTTPS_PORT + "  tcp " + HOST + ":" + TCP_PORT);
		Thread.currentThread().join();
	}
}
