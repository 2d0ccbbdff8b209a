package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** HTTP(S) dispatch of the stand-in: a route is named by the LAST path segment of the URL (else the full path). */
public class Http {
	public interface Handler { String handle(Request r) throws Exception; }

	/** One request and its reply settings. */
	public static class Request {
		public String path, method, body = "", query = "";
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final List<String[]> replyHeaders = new ArrayList<>();
		public int status = 200;
		public String contentType = "text/plain; charset=UTF-8";
		/** set to reply raw bytes (e.g. an image) instead of the returned string */
		public byte[] bytes;

		/** query string and form body merged, URL-decoded; null if absent */
		public String param(String name) { return params.get(name); }
		public String param(String name, String def) { String v = params.get(name); return v == null ? def : v; }
		public String header(String name) { return headers.get(name.toLowerCase()); }
		/** the raw body split on '|' and URL-decoded (trade API parameter order) */
		public String[] pipeArgs() {
			String[] p = body.split("\\|", -1);
			for (int i = 0; i < p.length; i++) p[i] = dec(p[i]);
			return p;
		}
		public void setStatus(int s) { status = s; }
		public void setContentType(String t) { contentType = t; }
		public void setHeader(String k, String v) { replyHeaders.add(new String[]{k, v}); }
		public void setCookie(String c) { setHeader("Set-Cookie", c); }
	}

	static final Map<String, Handler> routes = new ConcurrentHashMap<>();

	/** register a handler for the last path segment (or a full path such as "/a/b") */
	public static void route(String name, Handler h) { routes.put(name, h); }

	public static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	static void parse(Map<String, String> into, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			if (i < 0) into.put(dec(kv), "");
			else into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static void serve(HttpExchange ex) {
		try {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			r.query = ex.getRequestURI().getRawQuery();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
				if (!e.getValue().isEmpty()) r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
			r.body = new String(bo.toByteArray(), StandardCharsets.UTF_8);
			parse(r.params, r.query);
			if (r.body.contains("=") && !r.body.trim().startsWith("{")) parse(r.params, r.body);
			String p = r.path;
			while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
			String last = p.substring(p.lastIndexOf('/') + 1);
			Handler h = routes.get(last);
			if (h == null) h = routes.get(p);
			byte[] out;
			if (h == null) {
				System.err.println("standin: no route for " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query));
				r.status = 404;
				out = ("no route " + r.path).getBytes(StandardCharsets.UTF_8);
			} else {
				String s;
				try { s = h.handle(r); } catch (Exception e) {
					System.err.println("standin: " + r.path + " failed: " + e);
					e.printStackTrace();
					r.status = 500; s = "error";
				}
				out = r.bytes != null ? r.bytes : (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", r.contentType);
			for (String[] hd : r.replyHeaders) ex.getResponseHeaders().add(hd[0], hd[1]);
			ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) { OutputStream os = ex.getResponseBody(); os.write(out); os.close(); }
		} catch (Exception e) {
			System.err.println("standin: http " + e);
		} finally {
			ex.close();
		}
	}
}
