/*
 * Converts news, forex and short-sell JSON replies into HashMaps for display. Most methods copy
 * every field of each object in an array, several lowercasing the keys. getHeadlineFromJson and
 * getContentFromJson also rewrite "timestamp" through formatterDate, and the search parser keeps
 * three renamed fields. On a JSONException the stack trace is printed and whatever was collected
 * is returned.
 */
package com.talrotia.android.formatter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFormatter {

	public NewsFormatter() {

	}

	/**
	 * Reads the "result" array; keys are lowercased, but the timestamp test uses the original key,
	 * so only an exact "timestamp" is reformatted.
	 */
	public ArrayList<HashMap<String, Object>> getHeadlineFromJson(
			String jsonString) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		try {
			JSONObject arrayObject = new JSONObject(jsonString);
			JSONArray result = (JSONArray) arrayObject.get("result");

			int length = result.length();

			for (int i = 0; i < length; i++) {
				arrayObject = result.getJSONObject(i);

				HashMap<String, Object> map = new HashMap<String, Object>();

				for (Iterator it = arrayObject.keys(); it.hasNext();) {
					String key = (String) it.next();

					Object value;
					if (key.equals("timestamp")) {
						value = formatterDate(arrayObject.getString(key));
					} else {
						value = arrayObject.get(key);
					}

					map.put(key.toLowerCase(), value);
				}

				listItem.add(map);
			}

			return listItem;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	/**
	 * Uses only the first element of "result" and keeps keys as they are; an empty array or parse
	 * failure yields an empty map.
	 */
	public HashMap<String, Object> getContentFromJson(String jsonString) {

		HashMap<String, Object> hs = new HashMap<String, Object>();

		try {
			JSONObject arrayObject = new JSONObject(jsonString);
			JSONArray result = (JSONArray) arrayObject.get("result");

			int length = result.length();

			if (length > 0) {
				arrayObject = result.getJSONObject(0);

				for (Iterator it = arrayObject.keys(); it.hasNext();) {
					String key = (String) it.next();
					Object value;

					if (key.equals("timestamp")) {
						value = formatterDate(arrayObject.getString(key));
					} else {
						value = arrayObject.get(key);
					}

					hs.put(key, value);
				}

				return hs;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hs;
	}

	public ArrayList<HashMap<String, Object>> getHeadlineFromJson_News(
			String jsonString) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// TextUtils.isEmpty covers both null and "", giving an empty list without parsing.
		if (TextUtils.isEmpty(jsonString)) {
			return listItem;
		}
		try {
			JSONArray content = new JSONArray(jsonString);

			for (int i = 0; i < content.length(); i++) {
				JSONObject jo = content.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				for (Iterator it = jo.keys(); it.hasNext();) {
					String key = (String) it.next();
					map.put(key.toLowerCase(), jo.get(key));
				}

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	public ArrayList<HashMap<String, Object>> getHeadlineFromJson_NewsForNews_Search(
			String jsonString) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		try {
			JSONArray content = new JSONArray(jsonString);

			for (int i = 0; i < content.length(); i++) {
				JSONObject jo = content.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				for (Iterator it = jo.keys(); it.hasNext();) {
					String key = (String) it.next();
					// Only news_id (stored as newsid), headline and lastupdatetime (stored as
					// timestamp) are copied; other keys are dropped.
					if ("news_id".equals(key)) {
						map.put("newsid", jo.get(key));
					} else if ("headline".equals(key)) {
						map.put("headline", jo.get(key));
					} else if ("lastupdatetime".equals(key)) {
						// Rearranges "YYYYMMDDhhmm..." into "DD/MM/YYYY hh:mm", dropping anything
						// past the twelfth character; a shorter string makes substring throw an
						// exception that is not a JSONException, so the catch below does not
						// handle it.
						String timestamp = (String) jo.get(key);
						timestamp = timestamp.substring(6, 8) + '/'
								+ timestamp.substring(4, 6) + '/'
								+ timestamp.substring(0, 4) + ' '
								+ timestamp.substring(8, 10) + ':'
								+ timestamp.substring(10, 12);
						map.put("timestamp", timestamp);
					}
				}

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	public ArrayList<HashMap<String, Object>> getHeadlineFromJson_NewsForNew(
			String jsonString) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			// Reads the top-level "content" array; keys are lowercased as in
			// getHeadlineFromJson_News.
			JSONArray content = (JSONArray) JSONObj.get("content");

			for (int i = 0; i < content.length(); i++) {
				JSONObject jo = content.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				for (Iterator it = jo.keys(); it.hasNext();) {
					String key = (String) it.next();

					map.put(key.toLowerCase(), jo.get(key));
				}

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	public ArrayList<HashMap<String, Object>> getForexData(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			// Same copy as getHeadlineFromJson_NewsForNew, taken from the "commodity" array.
			JSONArray content = (JSONArray) JSONObj.get("commodity");

			for (int i = 0; i < content.length(); i++) {
				JSONObject jo = content.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				for (Iterator it = jo.keys(); it.hasNext();) {
					String key = (String) it.next();

					map.put(key.toLowerCase(), jo.get(key));
				}

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	/**
	 * Null input returns null, while unparseable text returns an empty map; only the first array
	 * element is read.
	 */
	public HashMap<String, Object> getContentFromJson_News(String jsonString) {

		if (jsonString == null) {
			return null;
		}

		HashMap<String, Object> hs = new HashMap<String, Object>();

		try {
			// Works on the raw JSON text: a <br> followed by two ideographic spaces or two ASCII
			// spaces becomes a CRLF that keeps those spaces, and any other <br> is removed; the
			// bare pattern runs last so it does not strip the breaks the first two keep.
			jsonString = jsonString.replaceAll("<br>\u3000\u3000", "\r\n\u3000\u3000")
					.replaceAll("<br>  ", "\r\n  ").replaceAll("<br>", "");

			JSONArray content = new JSONArray(jsonString);

			if (content.length() > 0) {
				JSONObject jo = content.getJSONObject(0);

				for (Iterator it = jo.keys(); it.hasNext();) {
					String key = (String) it.next();

					hs.put(key, jo.get(key));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hs;

	}

	/**
	 * Turns "YYYYMMDDhhmm" into "YYYY/MM/DD hh:mm"; everything from the eleventh character follows
	 * the colon, so any seconds stay attached, and null or "" gives null.
	 */
	private Object formatterDate(String date) {
		if (date != null && !date.equals("")) {
			return date.substring(0, 4) + "/" + date.substring(4, 6) + "/"
					+ date.substring(6, 8) + " " + date.substring(8, 10) + ":"
					+ date.substring(10);
		}

		return null;
	}

	/**
	 * Copies each object of the "top20_shortsell" array with keys unchanged; null input gives an
	 * empty list.
	 */
	public List<HashMap<String, Object>> getShortShell(String jsonString) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			if (jsonString != null) {
				JSONObject arrayObject = new JSONObject(jsonString);
				JSONArray result = (JSONArray) arrayObject.get("top20_shortsell");

				int length = result.length();
				for (int i = 0; i < length; i++) {
					arrayObject = result.getJSONObject(i);
					HashMap<String, Object> hs = new HashMap<String, Object>();
					for (Iterator it = arrayObject.keys(); it.hasNext();) {
						String key = (String) it.next();
						Object value = arrayObject.get(key);
						hs.put(key, value);
					}
					list.add(hs);
				}

				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


}
