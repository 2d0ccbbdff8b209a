/*
 * Parses each field value string into a Double through one lazily created shared instance;
 * FieldFormatter drops any entry whose parse throws.
 */
package com.talrotia.storage.structformatter;

import java.util.List;

public class DoubleFormatter extends FieldFormatter {

	private static DoubleFormatter doubleFormatter;

	public static DoubleFormatter getInstance() {
		if (doubleFormatter == null) {
			doubleFormatter = new DoubleFormatter();
		}
		return doubleFormatter;
	}

	private DoubleFormatter() {

	}

	@Override
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		return Double.parseDouble(value);
	}
}
