package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Replies of the BMP HTTP quote host (POST code=a,b&allMarketTime=y): line 0 time, line 1 "HK time,A time",
 * line 2 the field-ID line (holding 1, the code field), then one CSV value line per code.
 * Static resource codes (60, 61, 63, 65, 5, ...) answer field 108 (see Resources).
 */
public class Bmp {
	/** default fields of a quote line when the caller names none */
	public static final List<String> QUOTE_FIELDS = Arrays.asList("1", "2", "3", "4", "34", "40", "36", "52", "53", "84", "85");

	/** reply for the request's code= list with the given field IDs (null: resource codes get 108, others QUOTE_FIELDS) */
	public static String reply(Http.Request r, List<String> fids) {
		List<String> codes = new ArrayList<>();
		for (String c : r.param("code", "").split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
		return reply(codes, fids);
	}

	public static String reply(List<String> codes, List<String> fids) {
		boolean res = !codes.isEmpty() && fids == null;
		for (String c : codes) if (!Resources.has(c)) res = false;
		StringBuilder b = new StringBuilder(times()).append('\n');
		if (res) {
			b.append("1,108");
			for (String c : codes) b.append('\n').append(c).append(',').append(Resources.csv(Resources.get(c, "108")));
			return b.append('\n').toString();
		}
		List<String> ids = new ArrayList<>(fids == null ? QUOTE_FIELDS : fids);
		if (!ids.contains("1")) ids.add(0, "1");
		b.append(String.join(",", ids));
		for (String c : codes) {
			Market.Stock s = Market.stock(c);
			if (s == null) continue;
			b.append('\n');
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0) b.append(',');
				b.append("1".equals(ids.get(i)) ? c : Resources.csv(s.field(ids.get(i))));
			}
		}
		return b.append('\n').toString();
	}

	/** the two time lines: "yyyy/MM/dd HH:mm" then "HK time,A-share time" (HK time zone) */
	public static String times() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		f.setTimeZone(Market.HK);
		String t = f.format(new Date());
		return t + "\n" + t + "," + t;
	}
}
