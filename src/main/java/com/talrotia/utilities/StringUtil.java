/*
 * Converts numeric volumes into short strings with B/M/K suffixes, resource-string unit suffixes
 * or digit grouping, splits comma-separated lines into fields, and tests strings for numeric
 * shape. Every method is static, and the formatters share the DecimalFormat fields and float
 * threshold constants declared in the class. Several formatters handle negatives by formatting the
 * magnitude and prefixing a minus, sometimes through a sibling method with different output.
 * Splitting starts in buildCsvArray, which hands each field to processingCSV or processingWord;
 * each stores the field, skips spaces through processClose and returns where the next field
 * starts.
 */
package com.talrotia.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Walks the line field by field, appending to a list. Example: a,"b,c",d gives a, b,c and d,
	 * because the quoted middle field may hold commas.
	 */
	public static String[] buildCsvArray(String param) throws Exception {
		@SuppressWarnings("unused")
		long start = System.currentTimeMillis();
		char delim = ',';
		char delim2 = '"';
		List<String> valueList = new ArrayList<String>();
		// the processing helpers return the index of the next field
		for (int i = 0, len = param.length(); i < len;) {
			char chars = param.charAt(i);
			boolean isCsv = false;
			if (len > 0) {
				// A leading double quote marks a quoted field; the index moves past it so
				// processingCSV starts at the first character of the content.
				if (delim2 == chars) {
					isCsv = true;
					i++;
				}
			}
			if (i < len) {
				if (isCsv) {
					// fix issues : the csv data maybe include a delim2
					// character
					i = processingCSV(valueList, param, i);
				} else {
					i = processingWord(valueList, param, i);
				}
			}
		}

		// The loop makes no field after a final comma, so one is added here: a, gives a and an
		// empty string.
		if (delim == param.charAt(param.length() - 1))
			valueList.add("");

		return valueList.toArray(new String[0]);
	}

	/**
	 * Input that is empty or does not parse as a double gives an empty string; anything else goes
	 * to the Double overload.
	 */
	public static String formatTo3DB_KBM(String volume) {
		String formattedVolume = "";
		if (TextUtils.isEmpty(volume))
			return formattedVolume;
		else {
			Double v = null;
			try {
				v = Double.valueOf(volume);
			} catch (Exception e) {
				return formattedVolume;
			}
			return formatTo3DB_KBM(v);
		}
	}

	/**
	 * Divides by the largest threshold the value reaches and prints three decimals: 1234567
	 * becomes 1.234567, shown as 1.235M. Values under 1000 keep three decimals, such as 12.000,
	 * and zero gives a bare 0.
	 */
	public static String formatTo3DB_KBM(Double volume) {
		if (volume == null)
			return "";
		else if (volume > 0) {
			String formattedVolume;
			if (volume >= StringUtil.BILLION) {
				double num1 = volume / StringUtil.BILLION;
				formattedVolume = decimal3Formatter.format(num1) + "B";
			} else if (volume >= StringUtil.MILLION) {
				double num1 = volume / StringUtil.MILLION;
				formattedVolume = decimal3Formatter.format(num1) + "M";
			} else if (volume >= StringUtil.THOUSAND) {
				double num1 = volume / StringUtil.THOUSAND;
				formattedVolume = decimal3Formatter.format(num1) + "K";
			} else {
				formattedVolume = decimal3Formatter.format(volume);
			}
			return formattedVolume;
		} else {
			// Negatives format their magnitude and add a minus sign, so -1500 gives -1.500K.
			if (volume < 0) {
				return "-" + formatTo3DB_KBM(-volume);
			} else {
				return "0";
			}
		}
	}

	/**
	 * Moves i past any spaces that follow a delimiter, so the next field starts at its first
	 * non-space character.
	 */
	private static int processClose(String param, int i) {
		char delim = ' ';
		int len = param.length();
		if (i < len) {
			char num = param.charAt(i);
			while (delim == num) {
				i++;
				num = param.charAt(i);
			}
		}
		return i;
	}

	/**
	 * Collects a quoted field up to a quote followed by a comma. Example: for "x""y",z the doubled
	 * quote is stored once, giving x"y.
	 */
	private static int processingCSV(List<String> value, String param, int i) {
		char delim = ',';
		char delim2 = '"';
		StringBuffer buf = new StringBuffer("");
		int len = param.length();
		if ((i + 1) < len) {
			char chars = param.charAt(i);
			char nextChar = param.charAt(i + 1);
			// The pair quote-plus-comma ends the field; any other quote is treated as content.
			while (!(chars == delim2 && nextChar == delim)) {
				// For a doubled quote the first is skipped, so only the second is appended.
				if (chars == delim2 && nextChar == delim2) {
					i++;
				}
				buf.append(chars);
				i++;
				chars = param.charAt(i);
				// At the last character the loop stops without appending it, which drops the
				// closing quote of a field that ends the line.
				if ((i + 1) >= len) {
					break;
				} else {
					nextChar = param.charAt(i + 1);
				}
			}
			value.add(buf.toString());
			// Skips the closing quote and the comma, two characters in total, before skipping
			// spaces.
			i = processClose(param, i + 2);
		} else
			value.add(buf.toString());
		return i;
	}

	/**
	 * Appends characters up to the next comma or the end of the line, stores the field, then steps
	 * over the comma.
	 */
	private static int processingWord(List<String> value, String param, int i) {
		char delim = ',';
		StringBuffer buf = new StringBuffer("");
		int len = param.length();
		if (i < len) {
			char chars = param.charAt(i);
			while (!(chars == delim) && i < len) {
				buf.append(chars);
				i++;
				if (i >= len) {
					break;
				}
				chars = param.charAt(i);
			}
			value.add(buf.toString());
			i++;
			i = processClose(param, i);
		} else
			value.add(buf.toString());
		return i;
	}

	/**
	 * Keeps only the characters Character.isDigit accepts: a1-b2 gives 12. Null input returns
	 * null.
	 */
	public static String getOnlyNumerics(String str) {

		if (str == null) {
			return null;
		}

		StringBuffer strBuff = new StringBuffer();
		char c;

		for (int i = 0; i < str.length(); i++) {

			c = str.charAt(i);

			if (Character.isDigit(c)) {
				strBuff.append(c);
			}
		}
		return strBuff.toString();
	}

	public static void main(String[] args) {
	};

	/**
	 * Volumes of a million or more are rounded to whole thousands first: 1,234,567 plus 500 is
	 * 1,235,067, divided by 1000 gives 1235, which prints as 1.235 followed by the resource string
	 * for a million. The thousand range divides without rounding, so 12,345 gives 12.345.
	 */
	public static String bigNumVolumeFormatEx(Long volume, Context context) {
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 50000) / 100000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2) + context.getResources().getString(R.string.measurement_billion);
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2) + context.getResources().getString(R.string.measurement_million);
				} else if (volume >= 1000) {
					double num2 = (double) volume / 1000;
					formattedVolume = bigNumFormater.format(num2) + context.getResources().getString(R.string.measurement_thousand);
				} else
					formattedVolume = priceFormater.format(volume);
			} else {
				if (volume < 0) {
					// Negatives go to bigNumVolumeFormat, whose output has no unit suffix.
					formattedVolume = "-" + bigNumVolumeFormat(-volume);
				} else {
					formattedVolume = "0";
				}
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * Float thresholds shared by the methods that divide by powers of a thousand.
	 */
	private static final float THOUSAND = 1000f;
	private static final float MILLION = 1000000f;
	private static final float BILLION = 1000000000f;

	/**
	 * Powers of ten thousand used by formatToChineseUnit: 10^4 and 10^8.
	 */
	private static final float wan = 10000;
	private static final float yi = 100000000;

	/**
	 * Follows the same ranges and rounding as bigNumVolumeFormatEx but prints two decimals through
	 * bigNumFormater2d, including values under 1000.
	 */
	public static String bigNumVolumeFormatExFor2d(Long volume, Context context) {
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 50000) / 100000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2d.format(num2) + context.getResources().getString(R.string.measurement_billion);
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2d.format(num2) + context.getResources().getString(R.string.measurement_million);
				} else if (volume >= 1000) {
					double num2 = (double) volume / 1000;
					formattedVolume = bigNumFormater2d.format(num2) + context.getResources().getString(R.string.measurement_thousand);
				} else
					formattedVolume = bigNumFormater2d.format(volume);
			} else {
				if (volume < 0) {
					formattedVolume = "-" + bigNumVolumeFormat(-volume);
				} else {
					formattedVolume = "0";
				}
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * Prints no suffix. From a billion up it rounds to whole millions: 1,234,567,890 becomes 1235
	 * millions and prints 1.235. From a million up it rounds to thousands the same way. Smaller
	 * values get comma grouping, so 999,999 stays 999,999.
	 */
	public static String bigNumVolumeFormat(Long volume) {
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 500000) / 1000000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2);
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2);
				} else
					formattedVolume = priceFormater.format(volume);
			} else {
				if (volume < 0) {
					formattedVolume = "-" + bigNumVolumeFormat(-volume);
				} else {
					formattedVolume = "0";
				}
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * Rounds to whole thousands, then shows millions with three decimals: 1,234,567 gives 1.235.
	 * There is no check for null.
	 */
	public static String formatToMillions(Long volume) {
		long num1 = (volume + 500) / 1000;
		double num2 = (double) num1 / 1000;
		return bigNumFormater.format(num2);
	}

	/**
	 * Uses the same ranges and rounding as bigNumVolumeFormat but adds B, M or K, and negatives
	 * recurse into this method. A null volume is not checked before the comparison.
	 */
	public static String bigNumVolumeFormatEx1(Long volume) {
		String formattedVolume;
		if (volume > 0) {
			if (volume >= 1000000000) {
				long num1 = (volume + 500000) / 1000000;
				double num2 = (double) num1 / 1000;
				formattedVolume = bigNumFormater.format(num2) + "B";
			} else if (volume >= 1000000) {
				long num1 = (volume + 500) / 1000;
				double num2 = (double) num1 / 1000;
				formattedVolume = bigNumFormater.format(num2) + "M";
			} else if (volume >= 1000) {
				double num2 = (double) volume / 1000;
				formattedVolume = bigNumFormater.format(num2) + "K";
			} else
				formattedVolume = priceFormater.format(volume);
		} else {
			if (volume < 0) {
				formattedVolume = "-" + bigNumVolumeFormatEx1(-volume);
			} else {
				formattedVolume = "0";
			}
		}
		return formattedVolume;
	}

	/**
	 * @param volume
	 *            the number need to be formatted.
	 * @return formatted String.
	 * 
	 *         Return 1 decimal place String. Ex. 1234567 will return 1.2M
	 */
	public static String bigNumVolumeFormatExOneDP(Long volume) {
		// The rounding matches bigNumVolumeFormatEx1, but every range prints one decimal:
		// 1,234,567 gives 1.235, printed as 1.2M.
		String formattedVolume = "";

		if (volume.toString().equals("") || volume.toString() == null) {
			formattedVolume = "";
		} else {
			if (volume == null) {
				formattedVolume = "";
			} else {
				if (volume == 0)
					formattedVolume = "0";
				else if (volume > 0) {
					if (volume >= 1000000000) {
						long num1 = (volume + 500000) / 1000000;
						double num2 = (double) num1 / 1000;
						formattedVolume = bigNumFormater1.format(num2) + "B";
					} else if (volume >= 1000000) {
						long num1 = (volume + 500) / 1000;
						double num2 = (double) num1 / 1000;
						formattedVolume = bigNumFormater1.format(num2) + "M";
					} else if (volume >= 1000) {
						double num2 = (double) volume / 1000;
						formattedVolume = bigNumFormater1.format(num2) + "K";
					} else
						formattedVolume = bigNumFormater1.format(volume);
				} else // volume is -ve
					formattedVolume = "-" + bigNumVolumeFormat1(-volume);
			}
		}
		return formattedVolume;
	}

	/**
	 * @param volume
	 *            the number need to be formatted.
	 * @return formatted String.
	 * 
	 *         Values below the limit (1,000,000 when K is not shown) are
	 *         formatted with the given decimals; larger ones get a B/M/K
	 *         suffix.
	 */
	public static String bigNumVolumeFormatEx4Double(Double volume, int decimal, boolean isShowK, int limit) {
		String formattedVolume = "";

		if (volume.toString().equals("") || volume.toString() == null) {
			formattedVolume = "";
		} else {
			if (volume == null) {
				formattedVolume = "";
			} else {
				// With isShowK false the cut-off is fixed at one million; otherwise the caller's
				// limit applies.
				int i_Limit = 1000000;
				if (volume == 0)
					return "0";
				else if (volume > 0) {
					if (!isShowK)
						i_Limit = 1000000;
					else
						i_Limit = limit;

					if (volume < i_Limit) {
						// Values under the cut-off are passed whole to
						// StockFormatter.format3decimals, together with the requested decimal
						// count.
						return StockFormatter.format3decimals(decimal, volume);

					} else {
						DecimalFormat bigNumFormater = null;
						// A decimal count of 2 picks two decimals; every other count prints three.
						switch (decimal) {
						case 2:
							bigNumFormater = new DecimalFormat("####0.00");
							break;
						case 3:
							bigNumFormater = new DecimalFormat("####0.000");
							break;
						default:
							bigNumFormater = new DecimalFormat("####0.000");
							break;
						}
						// The value is truncated to a long before rounding. Example: 2,500,000.7
						// with decimal 2 gives 2,500,000, then 2500 thousands, printed as 2.50M.
						Long temp = volume.longValue();
						if (temp >= 1000000000) {
							long num1 = (temp + 500000) / 1000000;
							double num2 = (double) num1 / 1000;
							return bigNumFormater.format(num2) + "B";
						} else if (temp >= 1000000) {
							long num1 = (temp + 500) / 1000;
							double num2 = (double) num1 / 1000;
							return bigNumFormater.format(num2) + "M";
						} else if (temp >= 1000) {
							double num2 = (double) temp / 1000;
							return bigNumFormater.format(num2) + "K";
						}
					}
				} else // volume is -ve
					formattedVolume = "-" + bigNumVolumeFormatEx4Double(-volume, decimal, isShowK, limit);
			}
		}
		return formattedVolume;
	}

	/**
	 * Formatters shared by the methods above. Patterns with 0 after the point always print that
	 * many decimals, and only priceFormater groups digits with commas.
	 */
	private static final DecimalFormat priceFormater = new DecimalFormat("###,###");
	private static final DecimalFormat bigNumFormater = new DecimalFormat("####0.000");

	private static final DecimalFormat bigNumFormater2d = new DecimalFormat("####0.00");
	private static final DecimalFormat bigNumFormater1 = new DecimalFormat("####0.0");
	private static final DecimalFormat priceFormater2 = new DecimalFormat("###0");
	private static final DecimalFormat bigNumFormater2 = new DecimalFormat("####0");
	private static final DecimalFormat decimal2Formatter = new DecimalFormat("###0.00");
	private static final DecimalFormat decimal3Formatter = new DecimalFormat("##0.000");

	// Inserts thousands separators into the last two groups, e.g. 1234567 -> 1,234,567
	public static String bigNumFormat1(String number) {
		// Inserts at most two commas, counting from the right, so 1234567890 becomes 1234,567,890.
		// Strings of three characters or fewer are returned unchanged.
		String result = number;
		if (result.length() > 6)
			result = result.substring(0, result.length() - 6) + "," + result.substring(result.length() - 6, result.length() - 3) + "," + result.substring(result.length() - 3);
		else if (result.length() > 3)
			result = result.substring(0, result.length() - 3) + "," + result.substring(result.length() - 3);
		return result;
	}

	/**
	 * @param volume
	 *            the number need to be formatted. (Long)
	 * @return formatted String.
	 * 
	 *         Ex. 1234567 will return 1.235M
	 */
	public static String bigNumVolumeFormat1(Long volume) {
		// Only the billion and million ranges get a suffix; below a million the value is grouped,
		// so 56,789 stays 56,789. Negatives go to bigNumVolumeFormat and get no suffix.
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 500000) / 1000000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2) + "B";
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater.format(num2) + "M";
				} else
					formattedVolume = priceFormater.format(volume);
			} else {
				if (volume < 0) {
					formattedVolume = "-" + bigNumVolumeFormat(-volume);
				} else {
					formattedVolume = "0";
				}
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	public static String formatToChineseUnit(Long volume) {
		String formattedVolume;
		if (volume == null) {
			formattedVolume = "";
		} else if (volume > 0) {
			// The division happens in float, so large volumes keep only float precision:
			// 123,456,789 gives about 1.2346, printed as 1.23 with the billion resource string.
			float num1 = 0;
			// Divides by 10^8 (yi) or 10^4 (wan) in float, with two decimals. The yi range appends
			// the measurement_billion string and the wan range measurement_ten_thousand.
			if (volume >= yi) {
				num1 = (volume.longValue()) / yi;
				formattedVolume = decimal2Formatter.format(num1) + MQS.overall_resources.getString(R.string.measurement_billion);
			} else if (volume >= wan) {
				num1 = volume / wan;
				formattedVolume = decimal2Formatter.format(num1) + MQS.overall_resources.getString(R.string.measurement_ten_thousand);
			} else {
				// Below ten thousand the value is printed with three decimals, so 9999 gives
				// 9999.000.
				formattedVolume = decimal3Formatter.format(volume);
			}
			return formattedVolume;
		} else {
			if (volume < 0) {
				formattedVolume = "-" + formatToChineseUnit(-volume);
			} else {
				formattedVolume = "0";
			}
		}

		return formattedVolume;
	}

	/**
	 * Unit suffixes come from the resources held by MQS, so the output follows the loaded string
	 * resources. The arithmetic matches formatTo3DB_KBM in float.
	 */
	public static String formatToEnglishUnit(Long volume) {
		String formattedVolume;

		if (volume == null) {
			formattedVolume = "";
		} else if (volume > 0) {
			if (volume >= BILLION) {
				float num1 = volume / BILLION;
				formattedVolume = decimal3Formatter.format(num1) + MQS.overall_resources.getString(R.string.measurement_billion);
			} else if (volume >= MILLION) {
				float num1 = volume / MILLION;
				formattedVolume = decimal3Formatter.format(num1) + MQS.overall_resources.getString(R.string.measurement_million);
			} else if (volume >= THOUSAND) {
				float num1 = volume / THOUSAND;
				formattedVolume = decimal3Formatter.format(num1) + MQS.overall_resources.getString(R.string.measurement_thousand);
			} else {
				// 0.0001 is added before printing with three decimals: 5 gives 5.000.
				float num1 = volume + 0.0001f;
				formattedVolume = decimal3Formatter.format(num1);
			}
		} else {
			if (volume < 0) {
				formattedVolume = "-" + formatToEnglishUnit(-volume);
			} else {
				formattedVolume = "0";
			}
		}
		return formattedVolume;
	}

	/**
	 * A long divided by a float threshold is computed in float and then widened: 1500 gives 1.5,
	 * printed as 1.500K. Below 1000 the digits are printed with no decimals.
	 */
	public static String formatTo3DB_KBM(Long volume) {
		String formattedVolume;

		if (volume == null) {
			formattedVolume = "";
		} else if (volume > 0) {
			if (volume >= BILLION) {
				double num1 = volume / BILLION;
				formattedVolume = decimal3Formatter.format(num1) + "B";
			} else if (volume >= MILLION) {
				double num1 = volume / MILLION;
				formattedVolume = decimal3Formatter.format(num1) + "M";
			} else if (volume >= THOUSAND) {
				double num1 = volume / THOUSAND;
				formattedVolume = decimal3Formatter.format(num1) + "K";
			} else {
				formattedVolume = "" + volume;
			}
		} else {
			if (volume < 0) {
				formattedVolume = "-" + formatTo3DB_KBM(-volume);
			} else {
				formattedVolume = "0";
			}
		}
		return formattedVolume;
	}

	/**
	 * The pattern fixes three decimals: 2 gives 2.000.
	 */
	public static String formatTo3DecimalPoint(double d) {
		return decimal3Formatter.format(d) + "";
	}

	/**
	 * Only billions and millions get a suffix, with three decimals. Anything smaller, including
	 * every negative value, is printed as plain digits, so -5,000,000 gives -5000000.
	 */
	public static String formatTo3KBMForShrHld(Long volume) {
		String formattedVolume;

		if (volume != null) {
			if (volume >= BILLION) {
				float num1 = volume / BILLION;
				formattedVolume = decimal3Formatter.format(num1) + "B";
			} else if (volume >= MILLION) {
				float num1 = volume / MILLION;
				formattedVolume = decimal3Formatter.format(num1) + "M";
			} else {
				formattedVolume = "" + volume;
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * Prints whole numbers only. The K range starts at 10,000: 12,345 gives 12.345, printed as
	 * 12K. Below that, digits print with no grouping, so 9999 stays 9999. Negatives go to
	 * bigNumVolumeFormat2.
	 */
	public static String bigNumVolumeFormatEx2(Long volume) {
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 500000) / 1000000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2.format(num2) + "B";
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2.format(num2) + "M";
				} else if (volume >= 10000) {
					double num2 = (double) volume / 1000;
					formattedVolume = bigNumFormater2.format(num2) + "K";
				} else
					formattedVolume = priceFormater2.format(volume);
			} else {
				if (volume < 0) {
					formattedVolume = "-" + bigNumVolumeFormat2(-volume);
				} else {
					formattedVolume = "0";
				}
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * Rounds to whole millions or thousands as bigNumVolumeFormat does, then prints no decimals:
	 * 2,600,000 gives 2.6, printed as 3M. Non-negative values under one million give 0.
	 */
	public static String bigNumVolumeFormat2(Long volume) {
		String formattedVolume;
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000) {
					long num1 = (volume + 500000) / 1000000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2.format(num2) + "B";
				} else if (volume >= 1000000) {
					long num1 = (volume + 500) / 1000;
					double num2 = (double) num1 / 1000;
					formattedVolume = bigNumFormater2.format(num2) + "M";
				} else if (volume < 0)
					formattedVolume = priceFormater2.format(volume);
				else
					formattedVolume = "0";
			} else {
				formattedVolume = "-" + bigNumVolumeFormat2(-volume);
			}
		} else
			formattedVolume = "";
		return formattedVolume;
	}

	/**
	 * ex. 1,000,000,000 >> 1.000B, 1,000,000 >> 1.000M, 10,000 >> 10.000K,
	 * 9,999 >> 9999
	 */
	public static String formatLongWithBMK(Long value) {
		// Null and Long.MIN_VALUE give an empty string. Negative values fall through to the last
		// branch, so -5,000,000 gives -5000000.
		String formattedValue = "";
		if (value == null || value == Long.MIN_VALUE)
			return formattedValue;

		// The strict comparisons put one billion in the B range and one million in the M range; K
		// starts at 10,000, so 12,345 gives 12.345K.
		if (value > 999999999)
			formattedValue = formatDecimal(value / 1000000000.0, 3) + "B";
		else if (value > 999999) {
			double newint = value / 1000000.0;
			String intNewFormat = formatDecimal(newint, 3);
			if (intNewFormat.length() > 4) {
				intNewFormat = formatDecimal(newint, 3);
				if (intNewFormat.length() > 4) {
					intNewFormat = formatDecimal(newint, 3);
				}
			}
			formattedValue = intNewFormat + "M";
		} else if (value > 9999)
			formattedValue = formatDecimal(value / 1000.0, 3) + "K";
		else
			formattedValue = formatDecimal(value, 0);

		return formattedValue;
	}

	
	/**
	 * Same ranges as the overload above, with the decimal count passed to formatDecimal. Counts
	 * that formatDecimal has no pattern for produce the text null before the suffix.
	 */
	public static String formatLongWithBMK(Long value,int scale) {
		String formattedValue = "";
		if (value == null || value == Long.MIN_VALUE)
			return formattedValue;

		if (value > 999999999)
			formattedValue = formatDecimal(value / 1000000000.0, scale) + "B";
		else if (value > 999999) {
			double newint = value / 1000000.0;
			String intNewFormat = formatDecimal(newint, scale);
			if (intNewFormat.length() > 4) {
				intNewFormat = formatDecimal(newint, scale);
				if (intNewFormat.length() > 4) {
					intNewFormat = formatDecimal(newint, scale);
				}
			}
			formattedValue = intNewFormat + "M";
		} else if (value > 9999)
			formattedValue = formatDecimal(value / 1000.0, scale) + "K";
		else
			formattedValue = formatDecimal(value, 0);

		return formattedValue;
	}
	
	/**
	 * @param d
	 *            double to be formated
	 * @param noOfDecimal
	 *            no of decimal placee
	 * @return format double value
	 */
	public static String formatDecimal(double d, int noOfDecimal) {
		// Delegates with no pattern, so the built-in pattern table picks the format.
		return formatDecimal(d, noOfDecimal, null);
	}

	/**
	 * @param d
	 *            double to be formated
	 * @param noOfDecimal
	 *            no of decimal placee
	 * @param pattern
	 *            number pattern
	 * @return format double value
	 */
	public static String formatDecimal(double d, int noOfDecimal, String pattern) {
		// NaN, infinities and negative decimal counts return null. Zero decimals round with
		// Math.round, so 2.5 gives 3.
		String s = null;
		if (Double.isNaN(d) || Double.isInfinite(d) || noOfDecimal < 0)
			return s;
		if (noOfDecimal == 0)
			s = String.valueOf(Math.round(d));
		else {
			// The table covers 1, 2, 3, 4 and 8 decimals. Any other count with no pattern leaves s
			// null.
			if (noOfDecimal != 0 && pattern == null) {
				switch (noOfDecimal) {
				case 1:
					pattern = "###0.0";
					break;
				case 2:
					pattern = "###0.00";
					break;
				case 3:
					pattern = "###0.000";
					break;
				case 4:
					pattern = "###0.0000";
					break;
				case 8:
					pattern = "###0.00000000";
					break;
				}
			}
			// A pattern passed by the caller is used as given and decides the decimals, whatever
			// noOfDecimal says.
			if (pattern != null) {
				DecimalFormat decimalformat = new DecimalFormat(pattern);
				s = decimalformat.format(d);
			}
		}
		return s;
	}

	/**
	 * @param volume
	 *            the number need to be formatted. (Long)
	 * @return formatted String.
	 * 
	 *         Return normal String. Ex. 1234567 will return 1,234,567
	 */
	public static String bigNumFormatByComma(Long volume) {
		// Groups digits in threes: 1234567 gives 1,234,567. Negatives get a minus in front of the
		// grouped magnitude, and null gives an empty string.
		String format = "";
		if (volume != null) {
			if (volume >= 0) {
				format = priceFormater.format(volume);
			} else {
				format = "-" + bigNumFormatByComma(-volume);
			}
		}
		return format;
	}
	
	/**
	 * Removes every comma, undoing the grouping done by the comma formatters: 1,234,567 gives
	 * 1234567.
	 */
	public static String removeComma(String data) {
		return data.replace(",", "");
	}

	public static String formatTransVolume(long volume) {
		// Volumes above DataLoadScreen.BLOCKTRADE are shortened with a B/M/K suffix; the rest
		// print in full with the default locale's grouping.
		if (volume > DataLoadScreen.BLOCKTRADE) {
			return StringUtil.bigNumVolumeFormatEx1(volume);
		} else {
			DecimalFormat formatter = new DecimalFormat();
			return formatter.format(volume);
		}
	}
	public static boolean isNumeric(String str) {
		if (str == null || str.equals(""))
			return false;
		// Matches an optional sign followed by any run of digits and dots, such as -12.5. Null and
		// empty strings return false before matching.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		Matcher isNum = pattern.matcher(str);
		if(isNum.matches()){
			return true;
		}
		return false;
	}

	public static boolean isInteger(String str) {
		if (str == null || str.equals(""))
			return false;
		// An optional sign followed by zero or more digits, so a lone sign also matches.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

}
