package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes of the app shell: the rooted-device disclaimer page, the start-up notice list and its pages, and the push
 * gateway (MessageManager) that keeps each device's push registration.
 * Data: shell_disclaimer.txt (vendor, lang, text), shell_popups.txt (id, from, to, page, click, text).
 */
public class ShellRoutes {
	/** push registrations: token -> "uid|messageTypeID=status,...|lang" */
	static final Map<String, String> devices = new ConcurrentHashMap<>();

	public static void register() {
		Http.route("getjailbreakdisclaimer.aspx", ShellRoutes::disclaimer);
		Http.route("GetMobilePopupInfo.aspx", r -> popups());
		Http.route("popup_page", ShellRoutes::popupPage);
		Http.route("MobileInfoServlet", ShellRoutes::pushRegister);
		Http.route("DeleteDeviceServlet", ShellRoutes::pushDelete);
	}

	/** ?lang=tc|sc|en&device=AOS&vendor=..: the vendor's disclaimer in that language, empty when it has none */
	static String disclaimer(Http.Request r) {
		for (Map<String, String> row : Data.table("shell_disclaimer"))
			if (row.get("vendor").equalsIgnoreCase(r.param("vendor", "")) && row.get("lang").equals(r.param("lang", "")))
				return row.get("text");
		return "";
	}

	/** the notices whose from..to (yyyyMMdd) holds the current trading day, as <popups><popup>... */
	static String popups() {
		String today = Market.ymd(Market.today());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><popups>");
		for (Map<String, String> row : Data.table("shell_popups")) {
			if (today.compareTo(row.get("from")) < 0 || today.compareTo(row.get("to")) > 0) continue;
			sb.append("<popup><id>").append(row.get("id")).append("</id><display_link>http://").append(StandIn.HOST).append(':')
				.append(StandIn.HTTP_PORT).append("/popup_page?id=").append(row.get("id")).append("</display_link><click_link>")
				.append(row.get("click")).append("</click_link></popup>");
		}
		return sb.append("</popups>").toString();
	}

	/** ?id=: the notice page */
	static String popupPage(Http.Request r) {
		for (Map<String, String> row : Data.table("shell_popups"))
			if (row.get("id").equals(r.param("id", ""))) {
				r.contentType = "text/html; charset=UTF-8";
				return "<html><body><h3>" + row.get("page") + "</h3><p>" + row.get("text") + "</p></body></html>";
			}
		r.status = 404;
		return "";
	}

	/** product, token, [uid], messageTypeID (comma list), status (comma list, on/off), lang, clientChannel */
	static String pushRegister(Http.Request r) {
		String token = r.param("token", ""), types = r.param("messageTypeID", ""), status = r.param("status", "");
		String[] t = types.split(","), s = status.split(",");
		if (token.isEmpty() || types.isEmpty() || t.length != s.length || !"ADR".equals(r.param("clientChannel", "")))
			return Json.obj("resultCode", "1");
		StringBuilder subs = new StringBuilder();
		for (int i = 0; i < t.length; i++) subs.append(i == 0 ? "" : ",").append(t[i]).append('=').append(s[i]);
		devices.put(token, r.param("uid", "") + "|" + subs + "|" + r.param("lang", ""));
		return Json.obj("resultCode", "0");
	}

	/** token, product: forgets the device */
	static String pushDelete(Http.Request r) {
		return Json.obj("resultCode", devices.remove(r.param("token", "")) != null ? "0" : "1");
	}
}
