package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain-text data files in stubs/data (system property standin.data).
 * Table files: '#' lines are comments, the first other line names the columns, fields are separated by TAB or '|'
 * (a file uses one of them: TAB if its header line has a TAB). Data.table("stocks") gives one map per row.
 */
public class Data {
	public static File dir() {
		String d = System.getProperty("standin.data");
		if (d != null) return new File(d);
		File f = new File("stubs/data");
		return f.isDirectory() ? f : new File("../stubs/data");
	}

	public static File file(String name) {
		File f = new File(dir(), name);
		return f.exists() ? f : new File(dir(), name + ".txt");
	}

	/** non-empty, non-comment lines of a file (empty list if missing) */
	public static List<String> lines(String name) {
		List<String> out = new ArrayList<>();
		try {
			for (String l : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8))
				if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l);
		} catch (Exception e) {
			System.err.println("standin: no data file " + name);
		}
		return out;
	}

	/** whole file as text */
	public static String text(String name) {
		try { return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8); } catch (Exception e) { return ""; }
	}

	public static List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = new ArrayList<>();
		List<String> ls = lines(name);
		if (ls.isEmpty()) return rows;
		String sep = ls.get(0).contains("\t") ? "\t" : "\\|";
		String[] head = ls.get(0).split(sep, -1);
		for (int i = 1; i < ls.size(); i++) {
			String[] v = ls.get(i).split(sep, -1);
			Map<String, String> m = new LinkedHashMap<>();
			for (int j = 0; j < head.length; j++) m.put(head[j].trim(), j < v.length ? v[j].trim() : "");
			rows.add(m);
		}
		return rows;
	}

	/** key=value file (java.util.Properties, UTF-8) */
	public static Map<String, String> props(String name) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String l : lines(name)) {
			int i = l.indexOf('=');
			if (i > 0) m.put(l.substring(0, i).trim(), l.substring(i + 1).trim());
		}
		return m;
	}
}
