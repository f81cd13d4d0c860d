/*
 * Static helpers that turn numbers and strings into display text and back. Fixed-decimal and
 * signed formatting is built on BigDecimal.setScale. Large values are abbreviated either in the
 * Chinese ten-thousand and hundred-million scale, with unit text from resource strings, or in
 * K/M/B. Other helpers group thousands, size bytes, parse leniently (returning -1, a caller
 * default or null on failure), split comma-separated text with quoted fields, and do
 * BigDecimal-backed double arithmetic. Calendar and SimpleDateFormat factories default to
 * GMT+08:00. Most fixed-decimal paths end in formatWithRounding, and the language-dependent paths
 * pick their unit scale through SettingHelper.checkLan; the only static state is thousandsFormat.
 */
package com.talrotia.library.android.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import app.res.StringRes2;

public class StringUtil {

	/**
	 * Groups digits in threes and prints no fraction; only formatLong uses it, and it passes whole
	 * longs, so no digits are dropped.
	 */
	private static final DecimalFormat thousandsFormat = new DecimalFormat("###,###");
	/**
	 * Rounds HALF_UP and prefixes "+" only to positive results, e.g. ("2.345", 2, true) gives
	 * BigDecimal 2.35 and "+2.35"; negatives keep the minus from BigDecimal.toString.
	 */
	public static String formatDecimal(final Object v, int decimal, boolean isSign) {
		return StringUtil.formatWithRounding(v, decimal, BigDecimal.ROUND_HALF_UP, isSign);
	}

	/**
	 * Null gives "". Text that parseDoubleSafe rejects comes back unchanged, and so does any input
	 * that parses to exactly -1, since that is the failure sentinel.
	 */
	public static String formatPrice(final Object v, int priceDecimal) {
		String priceString = "";
		if (v == null) {
			return priceString;
		}
		priceString = v.toString();
		double price = parseDoubleSafe(priceString);
		if (price == -1) {
			return priceString;
		}
		int decimal = priceDecimal;
		// Only a three-decimal setting is narrowed: 1234.5678 gives "1234.57" while 12.3456 keeps
		// three digits as "12.346".
		if (decimal == 3) {
			// 三位小数的价格大于 999.999 时只显示两位小数
			if (price > 999.999) {
				decimal = 2;
			}
		}
		return StringUtil.formatFixed(priceString, decimal);
	}

	/**
	 * 格式化数值为亿、万单位
	 * 
	 * @param number
	 *            原始数值
	 * @param decimal
	 *            小数点
	 * @return String
	 */
	private static String formatCnUnits(Number number, int decimal, final boolean... isSign) {
		// Parses through toString. Values from 100,000,000 up are divided into the hundred-million
		// unit and values from 10,000 up into the ten-thousand unit, each followed by the resource
		// string for that unit. With decimal 2, 123456 becomes 12.3456 and prints "12.35" plus the
		// ten-thousand unit.
		String result = "";
		if (number == null || number.toString().equals("")) {
			return result;
		}
		Double dbNumber;
		try {
			dbNumber = Double.valueOf(number.toString());
		} catch (Exception e) {
			return result;
		}
		// One HALF_UP format serves whichever tier is chosen below; it pads to exactly decimal
		// fraction digits.
		DecimalFormat df = createDecimalFormat(decimal);
		if (dbNumber > 0) {
			if (dbNumber >= 100000000) {
				dbNumber = dbNumber / 100000000.000d;
				if (decimal == 0) {
					// With decimal 0 the rounding uses new BigDecimal(double), which carries the
					// exact binary value of the quotient, not its shortest decimal text.
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_billion);
					result = tempV;
				} else {
					result = df.format(dbNumber) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_billion);
				}
			} else if (dbNumber >= 10000) {
				dbNumber = dbNumber / 10000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_tenthousand);
					result = tempV;
				} else {
					result = df.format(dbNumber) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_tenthousand);
				}
			} else {
				if (decimal == 0) {
					// With decimal 0 a value under 10000 is rounded to a whole number with no unit,
					// as other decimal counts show the bare number.
					String tempV = "" + new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP);
					result = tempV;
				} else {
					result = result + df.format(dbNumber);
				}
			}
			// The null check covers a caller passing a null array explicitly; only the first flag
			// is read, and only positive values get "+".
			if (isSign != null && isSign.length > 0 && isSign[0]) {
				result = "+" + result;
			}
		} else if (dbNumber < 0) {
			// The recursive call passes no sign flag, so a negative never gets "+" and prints as
			// "-" followed by its magnitude's formatting.
			result = "-"+formatCnUnits(-dbNumber,decimal);
		}else{
			result = "0";
		}
		return result;
	}
	
	/**
	 * Uses the same tiers and rounding as formatCnUnits but never adds a sign: a negative value is
	 * formatted by its magnitude alone, so -25000 and 25000 give the same text.
	 */
	private static String formatCnUnitsPlain(Number number, int decimal) {
		String result = "";
		if (number == null || number.toString().equals("")) {
			return result;
		}
		Double dbNumber;
		try {
			dbNumber = Double.valueOf(number.toString());
		} catch (Exception e) {
			return result;
		}
		DecimalFormat df = createDecimalFormat(decimal);
		if (dbNumber > 0) {
			if (dbNumber >= 100000000) {
				dbNumber = dbNumber / 100000000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_billion);
					result = tempV;
				} else {
					result = df.format(dbNumber) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_billion);
				}
			} else if (dbNumber >= 10000) {
				dbNumber = dbNumber / 10000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_tenthousand);
					result = tempV;
				} else {
					result = df.format(dbNumber) + AppGlobals.getResString(StringRes2.com_talrotia_measurement_tenthousand);
				}
			} else {
				if (decimal == 0) {
					String tempV = "" + new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP);
					result = tempV;
				} else {
					result = result + df.format(dbNumber);
				}
			}
		} else if (dbNumber < 0) {
			result = formatCnUnitsPlain(-dbNumber,decimal);
		}else{
			result = "0";
		}
		return result;
	}
	/**
	 * 格式化数值 Billion, Million, Thousand - 1.23B, 1.32M, 1.23K
	 * 
	 * @param number
	 * @param decimal
	 * @return String
	 */
	public static String formatEnUnits(Number number, int decimal, final boolean... isSign) {
		// Tiers are 1,000,000,000 for B, 1,000,000 for M and 1,000 for K. With decimal 2, 1234567
		// becomes 1.234567 and prints "1.23M".
		String result = "";
		if (number == null) {
			return result;
		}
		Double dbNumber;
		try {
			dbNumber = Double.valueOf(number.toString());
		} catch (Exception e) {
			return "";
		}
		DecimalFormat df = createDecimalFormat(decimal);
		if (dbNumber > 0) {
			if (dbNumber >= 1000000000) {
				dbNumber = dbNumber / 1000000000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "B";
				}
			} else if (dbNumber >= 1000000d) {
				dbNumber = dbNumber / 1000000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "M";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "M";
				}
			} else if (dbNumber >= 1000) {
				dbNumber = dbNumber / 1000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "K";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "K";
				}
			} else {
				// Rounding works on the shortest decimal form of the value, so a double sitting
				// just under a .5 boundary in binary, such as 1.005, rounds as written.
				if (decimal == 0) {
					String tempV = ""+ BigDecimal.valueOf(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP);
					result = tempV;
				} else {
					result = result + df.format(BigDecimal.valueOf(dbNumber));
				}
			}
			// Unlike formatCnUnits, this test does not check isSign for null.
			if (isSign.length > 0 && isSign[0]) {
				result = "+" + result;
			}
		} else if (dbNumber < 0) {
			// Recursing without the sign flag keeps "+" off negatives, e.g. -1500 with decimal 1
			// gives "-1.5K".
			result = "-"+formatEnUnits(-dbNumber,decimal);
		}else{
			result = "0";
		}
		return result;
	}
	
	/**
	 * Same tiers as formatEnUnits with no "+" and no "-": negative input is formatted by its
	 * magnitude.
	 */
	public static String formatEnUnitsPlain(Number number, int decimal) {
		String result = "";
		if (number == null) {
			return result;
		}
		Double dbNumber;
		try {
			dbNumber = Double.valueOf(number.toString());
		} catch (Exception e) {
			return "";
		}
		DecimalFormat df = createDecimalFormat(decimal);
		if (dbNumber > 0) {
			if (dbNumber >= 1000000000) {
				dbNumber = dbNumber / 1000000000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "B";
				}
			} else if (dbNumber >= 1000000d) {
				dbNumber = dbNumber / 1000000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "M";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "M";
				}
			} else if (dbNumber >= 1000) {
				dbNumber = dbNumber / 1000.000d;
				if (decimal == 0) {
					String tempV = new BigDecimal(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP) + "K";
					result = tempV;
				} else {
					result = df.format(dbNumber) + "K";
				}
			} else {
				if (decimal == 0) {
					String tempV = ""+ BigDecimal.valueOf(dbNumber).setScale(0, BigDecimal.ROUND_HALF_UP);
					result = tempV;
				} else {
					result = result + df.format(BigDecimal.valueOf(dbNumber));
				}
			}
		} else if (dbNumber < 0) {
			result = formatEnUnitsPlain(-dbNumber,decimal);
		}else{
			result = "0";
		}
		return result;
	}
	/**
	 * 格式化数值1000以下不用千位表示，1000以上使用千位
	 * 
	 * @param number
	 * @param decimal
	 * @return String
	 */
	public static String formatCompact(Number number, int decimal) {
		String rtrStr = "";
		if (number == null) {
			return rtrStr;
		}
		// The tier is chosen on the truncated long, so 999.9 prints "999". Every negative number
		// also lands here unabbreviated, e.g. -5000 gives "-5000".
		if (number.longValue() < 1000) {
			rtrStr = number.longValue() + "";
		} else {
			rtrStr = formatEnUnits(number, decimal);
		}
		return rtrStr;
	}

	/**
	 * 格式化数值10000以下不用千位表示，10000以上使用千位，0显示为空
	 * @param number 传入一个数值
	 * @param decimal
	 * @return
	 */
	public static String formatCompactNonZero(Number number, int decimal) {
		String rtrStr = "";
		// Zero is tested after truncation to long, so 0.4 also returns "".
		if (number == null || number.longValue() == 0) {
			return rtrStr;
		}
		// 12345 with decimal 1 goes to formatEnUnits and prints "12.3K"; 9999.9 prints "9999".
		if (number.longValue() < 10000) {
			rtrStr = number.longValue() + "";
		} else {
			rtrStr = formatEnUnits(number, decimal);
		}
		return rtrStr;
	}
	/**
	 * @param value
	 *            bytes number
	 * @return String 带单位的数值
	 */
	public static String formatBytes(Object value) {
		// Tiers use powers of 1024 with one fraction digit, e.g. 1536 gives "1.5K". Nothing
		// catches the parse, so null (which becomes "null") or non-numeric text throws
		// NumberFormatException.
		DecimalFormat df = createDecimalFormat(1);
		Double numberValue = Double.valueOf("" + value);
		if (numberValue < 0) {
			return "0.0B";
		}
		if (numberValue >= 1024 * 1024 * 1024) {
			return df.format(numberValue / 1073741824.000d) + "G";
		} else if (numberValue >= 1024 * 1024) {
			return df.format(numberValue / 1048576.000d) + "M";
		} else if (numberValue >= 1024) {
			return df.format(numberValue / 1024.000d) + "K";
		} else {
			return df.format(numberValue) + "B";
		}
	}

	/**
	 * 数字
	 * 
	 * @param v
	 *            value
	 * @param decimal
	 *            小数点后位数
	 * @param isSign
	 *            是否带+号
	 * @return String
	 */
	public static String formatNumber(final Object v, int decimal, boolean isSign) {
		return StringUtil.formatWithOptions(v, decimal, isSign, false, false);
	}

	/**
	 * @param decimal
	 *            int
	 * @return DecimalFormat
	 */
	private static DecimalFormat createDecimalFormat(int decimal) {
		// Builds "0" plus a dot and decimal zeros, e.g. "0.000" for 3, so fraction digits are
		// padded as well as limited. A decimal of 0 or below gives "0" with no fraction.
		StringBuilder str = new StringBuilder("0");
		if (decimal > 0) {
			str.append(".");
			for (int i = 0; i < decimal; i++) {
				str.append("0");
			}
		}

		DecimalFormat df = new DecimalFormat(str.toString());
		// DecimalFormat rounds HALF_EVEN by default; HALF_UP here matches the BigDecimal rounding
		// used elsewhere in the class.
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	/**
	 * 判断文字是否为空、空白或 "null"
	 * 
	 * @param str
	 *            原文字
	 * @return boolean
	 */

	public static boolean isBlank(String str) {
		// True for null or empty, for the literal "null" in any letter case, and for text that
		// trim() empties.
		if (TextUtils.isEmpty(str))
			return true;
		if ("null".equalsIgnoreCase(str)) {
			return true;
		}
		if ("".equals(str.trim())) {
			return true;
		}
		return false;
	}

	/** Whether the code carries the prefix of a stock, index or forex market (no futures contract). */
	public static boolean isSpecialCode(String code) {
		// Matching is case-sensitive, and a null code throws NullPointerException.
		for (String prefix : new String[]{"SH.", "SZ.", "A.", "US.", "SZSE.", "CSI.", "GLOBAL.", "FOREX."}) {
			if (code.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		if(str==null || str.equals("")){
			return false;
		}
		// Accepts an optional sign followed by any mix of digits and dots, so "1.2.3", "." and "-"
		// pass while "1e5" and "1,000" fail.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		return pattern.matcher(str).matches();
	}

	public static boolean isDecimalNumber(String value) {
		if (value == null) {
			return false;
		}
		// Commas and percent signs are removed wherever they occur. The rest needs digits, an
		// optional fraction with at least one digit and an optional exponent: "1,234.5%" passes,
		// while ".5" and "+1" fail.
		final String newValue = value.replace(",", "")
				.replace("%", "");
		return newValue.matches("-?\\d+(\\.\\d+)?([Ee][+-]?\\d+)?");
	}
	// double乘法 - BigDecimal 实现
	public static double multiply2(double v1, double v2) {
		// Double.toString gives the shortest decimal text, so 0.1 enters as exactly 0.1 and 0.1 ×
		// 3 returns 0.3, where plain double math gives 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * Any failure, null included, is logged and yields -1, so callers cannot tell an input of "-1"
	 * from a parse failure.
	 */
	public static double parseDoubleSafe(String value) {
		double result;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = -1;
		}
		return result;
	}
	/**
	 * Same as parseDoubleSafe but returns the caller's default on failure.
	 */
	public static double parseDoubleWithDefault(String value, double initV) {
		double result;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = initV;
		}
		return result;
	}
	/**
	 * Null input returns null without logging; unparseable text is logged and also returns null.
	 */
	public static Double toDoubleOrNull(Object value) {
		Double result = null;
		if (value != null) {
			try {
				result = Double.parseDouble(value.toString());
			} catch (Exception e) {
				LogUtil.printError(e);
			}
		}
		return result;
	}

	/**
	 * The float, int and long parsers below follow the same pattern: -1 on failure, or the
	 * supplied default, or null. Integer and long parsing reject fractions and out-of-range text,
	 * e.g. "1.5" gives -1.
	 */
	public static float parseFloatSafe(String value) {
		float result;
		try {
			result = Float.parseFloat(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = -1;
		}
		return result;
	}
	public static float parseFloatWithDefault(String value, float initV) {
		float result;
		try {
			result = Float.parseFloat(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = initV;
		}
		return result;
	}
	public static int parseIntSafe(String value) {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = -1;
		}
		return result;
	}
	public static int parseIntWithDefault(String value, int initV) {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = initV;
		}
		return result;
	}
	public static long parseLongSafe(String value) {
		long result;
		try {
			result = Long.parseLong(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = -1;
		}
		return result;
	}
	public static long parseLongWithDefault(String value, long initV) {
		long result;
		try {
			result = Long.parseLong(value);
		} catch (Exception e) {
			LogUtil.printError(e);
			result = initV;
		}
		return result;
	}
	/**
	 * Null input returns null quietly; text that Long.parseLong rejects is logged and returns
	 * null.
	 */
	public static Long toLongOrNull(Object value) {
		Long result = null;
		if (value != null) {
			try {
				result = Long.parseLong(value.toString());
			} catch (Exception e) {
				LogUtil.printError(e);
			}
		}
		return result;
	}
	/**
	 * get next character without space
	 * 
	 * @param data
	 *            String
	 * @param startaIdx
	 *            int
	 * @return index
	 */
	private static int skipSpaces(String data, int startaIdx) {
		// Only the ' ' character is skipped, not tabs. The result is the first non-space index or
		// data.length(), so callers can compare it against the length to stop.
		if (startaIdx >= data.length()) {
			return startaIdx;
		}
		char aChar = data.charAt(startaIdx);
		while (' ' == aChar) {
			startaIdx++;
			if (startaIdx >= data.length()) {
				break;
			}
			aChar = data.charAt(startaIdx);
		}
		return startaIdx;
	}

	/**
	 * 半角转全角
	 * 
	 * @param input
	 *            String.
	 * @return 全角字符串.
	 */
	public static String toFullWidth(String input) {
		// A space maps to U+3000; characters from U+007F upward are kept. Null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				// Printable ASCII 0x21 to 0x7E shifts by 65248 into the full-width forms block;
				// control characters below 0x21 are kept as they are.
				c[i] = (char) (c[i] + 65248);

			}
		}
		return new String(c);
	}
	/**
	* para data
	* 
	* @param list
	*            List<String>
	* @param data
	*            String
	* @param startIdx
	*            int
	* @return int
	*/
	public static int parseQuotedField(List<String> list, String data, int startIdx) {
	// splitCsv calls this with startIdx just past the opening quote. It walks pairs of the current
	// and next character and stops at a quote followed by a comma. On a doubled quote it steps
	// past the first one, so a pair collapses to a single quote. Tracing "a""b",c from index 1
	// adds a"b and returns 7, the start of c.
	StringBuffer field = new StringBuffer("");

	int ln = data.length();
	int i = startIdx;
	// When at most one character follows the quote, an empty field is added and startIdx comes
	// back unchanged, so splitCsv reads that character again as a new field: "x gives "" then x.
	if (i + 1 >= ln) {
	  list.add(field.toString());
	  return startIdx;
	}
	char aChar = data.charAt(i);
	char bChar = data.charAt(i + 1);
	while (true) {
	  if ('"' == aChar && ',' == bChar) {
	    break;
	  }
	  if ('"' == aChar && '"' == bChar) {
	    i++;
	  }
	  field.append(aChar);
	  i++;
	  aChar = data.charAt(i);
	  i++;
	  // At the end of the data the loop stops before appending aChar, so the final character,
	  // normally the closing quote, is left out of the field.
	  if (i >= ln) {
	    i--;
	    break;
	  }
	  bChar = data.charAt(i);
	  i--;
	}
	list.add(field.toString());
	// i rests on the closing quote, so +2 steps over it and the comma before skipping spaces.
	return skipSpaces(data, i + 2);
	}  
	// double加法 - BigDecimal 实现
	public static double add2(double v1, double v2) {
		// Same decimal-text conversion as multiply2, so 0.1 + 0.2 returns 0.3.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	// 解析 plain 字串
	private static int parsePlainField(List<String> list, String data, int startIdx) {

		// Has no quote handling and reads up to the next comma. Trailing spaces stay in the field,
		// and the returned index skips the comma and the next field's leading spaces.
		StringBuffer field = new StringBuffer("");

		int ln = data.length();
		int i = startIdx;
		// An index at or past the end adds an empty field.
		if (i >= ln) {
			list.add(field.toString());
			return startIdx;
		}

		while (i < ln) {
			char aChar = data.charAt(i);
			if (',' == aChar) {
				break;
			}
			field.append(aChar);
			i++;
		}
		list.add(field.toString());
		return skipSpaces(data, i + 1);
	}

	public static String formatLong(Long num) {
		if(num == null){
			return "";
		}else if(num < 0){
			// Formats the magnitude and prefixes "-", e.g. -1234567 gives "-1,234,567".
			return "-"+thousandsFormat.format(-num);
		}else{
			return thousandsFormat.format(num);
		}
	}

	// double减法
	public static double subtract2(double v1, double v2) {
		// Same decimal-text conversion as multiply2, so 0.3 - 0.1 returns 0.2.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 转换为###.###的刻度
	 * @param value
	 * @param decimal
	 * @return
	 */
	public static String formatWithDecimals(Double value, int decimal) {
		// With no required integer digit, a value below 1 prints without a leading zero, e.g. 0.5
		// with decimal 2 gives ".50", while 1234.5 gives "1,234.50". The default HALF_EVEN
		// rounding is kept, so 2.5 with decimal 0 prints "2".
		if (value == null) {
			return "";
		} else if (value >= 0) {
			String format = "###,###";
			// The "." is added only when decimal is above 0, so decimal 0 or a negative decimal
			// prints no fraction digits and no separator.
			if (decimal > 0) {
				format += ".";
				for (int i = 0; i < decimal; i++) {
					format += "0";
				}
			}
			return new DecimalFormat(format).format(value);
		} else {
			return "-" + formatWithDecimals(-value,decimal);
		}
	}

	/**
	 * 将数值格式化为 K、M、B 单位
	 * @param dbNumber
	 * @param detail
	 * @param showTenthousand
	 * @param moreThan
	 * @return
	 */
	public static String formatAbbreviated(Double dbNumber, int detail, boolean showTenthousand, int moreThan) {
		// Below the threshold, which is moreThan when showTenthousand is true and 1,000,000
		// otherwise, the value goes to formatWithRounding with detail decimals. Above it, the
		// value is abbreviated with three decimals, or two when detail is 2.
		if (dbNumber == null || dbNumber.toString().equals("") || dbNumber.toString() == null) {
			return "";
		} else if (dbNumber == 0) {
			return "0";
		}
		String rtrStr = "";
		Double n = dbNumber;
		if (n > 0) {
			int moreThanValue = moreThan;
			if(!showTenthousand){
				moreThanValue = 1000000;
			}
			if (n < moreThanValue) {
				rtrStr = formatWithRounding(n, detail, BigDecimal.ROUND_HALF_UP, false);
			} else {
				DecimalFormat df = createDecimalFormat(detail != 2 ? 3 : 2);
				long num = n.longValue();
				if (n >= 1000000000) {
					// Adding 500000 before integer division rounds to the nearest million, e.g.
					// 2500600000 becomes 2501 and prints "2.501B"; the M tier does the same to the
					// nearest thousand.
					rtrStr = df.format(((num + 500000) / 1000000) / 1000.0d) + "B";
				} else if (n >= 1000000d) {
					rtrStr = df.format(((num + 500) / 1000) / 1000.0d) + "M";
				} else if (n >= 1000) {
					// K values are not pre-rounded, e.g. 12345 gives "12.345K". A moreThan below
					// 1000 leaves values between it and 1000 matching no tier, so they return "".
					rtrStr = df.format((num) / 1000.0d) + "K";
				}
			}
		} else {
			rtrStr = "-"+formatAbbreviated(-n,detail,showTenthousand,moreThan);
		}
		if (rtrStr.equals("")) {
			return "";
		} else {
			return rtrStr;
		}
	}

	/**
	 * 以逗号分割文字
	 * 
	 * @param data
	 *            String
	 * @return String[]
	 */
	public static String[] splitCsv(String data) {
		// Each pass reads one field starting at i: a leading quote is consumed and the field is
		// parsed as quoted, otherwise as plain. Each parser returns the next field's start. "a,
		// b," gives a, b and a final empty field, "a,,b" keeps the empty middle field, and an
		// empty string gives an empty array.
		List<String> result = new ArrayList<>();
		int ln = data.length();
		int i = 0;
		while (i < ln) {
			char aChar = data.charAt(i);
			boolean quoted = false;
			if (ln > 0 && '"' == aChar) {
				quoted = true;
				i++;
			}
			if (i < ln) {
				if (quoted) {
					i = parseQuotedField(result, data, i);
				} else {
					i = parsePlainField(result, data, i);
				}
			}
		}
		// Neither parser adds a field after a trailing comma, because their index runs past the
		// end, so the empty last field is added here.
		if (ln > 0 && ',' == data.charAt(ln - 1)) {
			result.add("");
		}
		return result.toArray(new String[] {});
	}

	/** 比较
	 * @param isGtOrLt 判断大或小  true--比较是否大于aValue  false--比较是否小于aValue
	 * @param bValue		需要比较的数值
	 * @param aValue		被比较的数值
	 * @return 
	 */
	public static boolean compareValues(boolean isGtOrLt,String bValue,String aValue){
		// Comparison is strict, so equal values return false, and a value Double.parseDouble
		// rejects prints a stack trace and also returns false.
		if(isGtOrLt){
			try {
				if(Double.parseDouble(bValue)>Double.parseDouble(aValue))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}else {
			try {
				if(Double.parseDouble(bValue)<Double.parseDouble(aValue))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	@Keep
	public static Calendar getCalendar() {
		return getCalendar(0);
	}

	@Keep
	public static SimpleDateFormat getSimpleDateFormat(String format) {
		// Each call builds a new formatter fixed to GMT+08:00 and Locale.CHINA, whatever the
		// device zone.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return simpleDateFormat;
	}

	public static double divide2(double v1, double v2) {
    	// Ten decimal places, HALF_UP, e.g. 1 / 3 gives 0.3333333333.
    	return divideWithScale(v1,v2,10);
    }
	 /**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度.
	 *
	 * @param v1   被除数
	 * @param v2   除数
	 * @param scale 表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static double divideWithScale(double v1, double v2, int scale) {
	// A zero divisor makes BigDecimal.divide throw ArithmeticException.
	if (scale < 0) {
	    throw new IllegalArgumentException("The scale must be a positive integer or zero");
	}
	BigDecimal b1 = new BigDecimal(Double.toString(v1));
	BigDecimal b2 = new BigDecimal(Double.toString(v2));
	return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 根据不同语种显示对应的单位
	 * @param value
	 * @param detail
	 * @param isSign
	 * @return
	 */
	public static String formatByLanguage(Number value, int detail, final boolean... isSign) {
		// The English setting selects the K/M/B scale; any other language selects the ten-thousand
		// and hundred-million scale, and the sign flags are passed through.
		if (SettingHelper.checkLan(SettingHelper.ENG)) {
			return StringUtil.formatEnUnits(value, detail, isSign);
		} else {
			return StringUtil.formatCnUnits(value, detail, isSign);
		}
	}
	
	/**
	 * 根据不同语种显示对应的单位
	 * @param value
	 * @param detail
	 * @return
	 */
	public static String formatByLanguagePlain(Number value, int detail) {
		// Same language choice, using the variants that print no sign.
		if (SettingHelper.checkLan(SettingHelper.ENG)) {
			return StringUtil.formatEnUnitsPlain(value, detail);
		} else {
			return StringUtil.formatCnUnitsPlain(value, detail);
		}
	}

	/**
	 * 处理股票代码如果是a股市场的代码前缀补充上sh或sz
	 * @param originStr 原始字符串
	 * @param initZeroNum 左边补零后的长度
	 * @return 处理后的股票代码
	 */
	public static String formatStockCode(String originStr, int initZeroNum) {
		// Splits at the first dot. "SH" and "SZ" become their short resource strings, and any
		// other prefix becomes empty, so "US.AAPL" gives " AAPL" with a leading space. A code with
		// no dot is zero-padded instead.
		if(TextUtils.isEmpty(originStr)){
			return "";
		}
		int idx = originStr.indexOf(".");
		if (idx >= 0) {
			String header = originStr.substring(0,idx);
			if (header.equals("SH")) {
				header = AppGlobals.getResString(StringRes2.com_talrotia_sh_short);
			} else if (header.equals("SZ")) {
				header = AppGlobals.getResString(StringRes2.com_talrotia_sz_short);
			} else {
				header = "";
			}
			return header + " " + originStr.substring(idx+1);
		} else {
			return padLeftZeros(originStr, initZeroNum);
		}
	}

	/**
	 * 数值
	 *
	 * @param value
	 *            value
	 * @param decimal
	 *            小数点后位数
	 * @param isSign
	 *            是否带+号
	 * @param withParentheses
	 *            是否需要括号
	 * @param isPercentage
	 *            是否百分比
	 * @return String
	 */
	public static String formatWithOptions(Object value, int decimal, boolean isSign, boolean withParentheses, boolean isPercentage) {
		// Percent is appended before parentheses wrap, e.g. "+1.50" becomes "(+1.50%)". An empty
		// result from formatDecimal stays empty with neither added.
		String result = formatDecimal(value, decimal, isSign);
		if ("".equals(result)) {
			return "";
		} else {
			if (isPercentage) {
				result = result + "%";
			}
			if (withParentheses) {
				result = "(" + result + ")";
			}
			return result;
		}
	}

	/**
	 * 格式化数据,四舍五入;带符号时,舍入为0的负数保留负号
	 * @param str 原始数值
	 * @param scale 小数点后位数
	 * @param isSign 是否带+号
	 * @param withParentheses 是否需要括号
	 * @param isPercentage 是否百分比
	 * @return
	 */
	public static String formatScaled(Object str, int scale, boolean isSign, boolean withParentheses, boolean isPercentage){
		// Rounds HALF_UP like formatWithRounding, but the sign tests read the unrounded input. So
		// 0.004 at scale 2 gives "+0.00" here and "0.00" there, and -0.004 gives "-0.00", because
		// BigDecimal prints no minus on a zero.
		String sminusscale;
		try {
			// equals("") and the placeholder checks only match String arguments; other types go
			// straight to BigDecimal through toString.
			if (str != null && !str.equals("")
					&& !str.equals("--.000")
					&& !str.equals("--")) {
				BigDecimal bminus = new BigDecimal(str.toString()).setScale(scale,BigDecimal.ROUND_HALF_UP);
				sminusscale = bminus.toString();
			}else {
				sminusscale = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			sminusscale = "";
		}

		if (isSign && !sminusscale.equals("")) {
			if(parseDoubleWithDefault(str.toString(), 0)>0){
				sminusscale="+"+sminusscale;
			}
			if(parseDoubleSafe(sminusscale) == 0 && parseDoubleWithDefault(str.toString(), 0)<0){
				sminusscale="-"+sminusscale;
			}
		}
		if ("".equals(sminusscale)) {
			return "";
		} else {
			if (isPercentage) {
				sminusscale = sminusscale + "%";
			}
			if (withParentheses) {
				sminusscale = "(" + sminusscale + ")";
			}
			return sminusscale;
		}
	}

	/**
	 * 百分比
	 *
	 * @param value
	 *            value
	 * @param decimal
	 *            小数点后位数
	 * @param isSign
	 *            是否带+号
	 * @return String
	 */
	public static String formatPercent(Object value, int decimal, boolean isSign) {
		// Always wraps in parentheses, e.g. (1.234, 2, true) gives "(+1.23%)".
		return StringUtil.formatPercentWrapped(value, decimal, isSign, true);
	}

	/**
	 * 百分比
	 *
	 * @param value
	 *            value - 原数值
	 * @param decimal
	 *            int - 小数点后位数
	 * @param isSign
	 *            boolean - 是否带+号
	 * @param withParentheses
	 *            boolean - 是否带括号
	 * @return String
	 */
	public static String formatPercentWrapped(Object value, int decimal, boolean isSign, boolean withParentheses) {
		return StringUtil.formatWithOptions(value, decimal, isSign, withParentheses, true);
	}

	/**
	 * 补零
	 * @param originStr 原始字符串
	 * @param initZeroNum 左边补零后的长度
	 * @return 处理后的股票代码
	 */
	public static String padLeftZeros(String originStr, int initZeroNum) {
		// Only text that Integer.valueOf accepts is padded, e.g. ("1", 6) gives "000001". Text
		// with letters or beyond int range comes back unchanged, and a length already at or above
		// initZeroNum adds no zeros.
		String rtrStr = "";
		if(originStr==null || originStr.equals("") || originStr.equals("-")){
			return "";
		}
		try {
			Integer.valueOf(originStr);
		} catch (NumberFormatException e) {
			return originStr;
		}
		final int len = originStr.length();
		if (len == 0) {
			rtrStr = "";
		} else {
			rtrStr = originStr;
			for (int i = 0; i < initZeroNum-len; i++) {
				rtrStr = "0"+rtrStr;
			}
		}
		return rtrStr;
	}

	/**
	 * 格式化日期,格式为dd/MM/yyyy
	 * @param date 毫秒数
	 * @return 格式化过的日期
	 */
	public static String formatDate(long date) {
		// Zero and negative millis give "". The Calendar only carries the instant back out through
		// getTime, so the zone shown is the formatter's GMT+08:00.
		if(date<=0){
			return "";
		}
		DateFormat dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
		Calendar calendar = StringUtil.getCalendar();
		calendar.setTimeInMillis(date);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 将数值格式化为 K、M、B 单位,截取到一位小数
	 * @param value double型
	 * @return
	 */
	public static String formatUnitsTruncated(Number value) {
		// Cuts digits instead of rounding: 1999999 becomes 1.999999 and prints "1.9M". Below 1000,
		// pointNum -1 cuts at the dot, so 12.7 prints "12".
		String rtrStr = "";
		if (value == null) {
			return rtrStr;
		}
		Double numberValue;
		try {
			numberValue = value.doubleValue();
		} catch (Exception e) {
			return rtrStr;
		}
		if (numberValue > 0) {
			Double n;
			String unit;
			int pointNum;
			if (numberValue >= 1000000000) {
				n = numberValue / 1000000000.0;
				unit = "B";
				pointNum = 1;
			} else if (numberValue >= 1000000) {
				n = numberValue / 1000000.0;
				unit = "M";
				pointNum = 1;
			} else if (numberValue >= 1000) {
				n = numberValue / 1000.0;
				unit = "K";
				pointNum = 1;
			} else {
				// The small float nudge is added before the integer part is taken from
				// Double.toString.
				n = numberValue+0.0001f;
				unit = "";
				pointNum = -1;
			}
			String figureStr = n.toString();
			// 截取到指定的小数位
			figureStr = figureStr.substring(0, figureStr.indexOf(".") + pointNum + 1);
			rtrStr = figureStr + unit;
		} else if (numberValue < 0) {
			// Negatives are formatted by magnitude and prefixed, e.g. -2500 gives "-2.5K".
			rtrStr = formatUnitsTruncated(-numberValue);
			rtrStr = "-" + rtrStr;
		}else{
			rtrStr = "0";
		}
		return rtrStr;
	}

	/**
	 * 将空值替换为--
	 * @param s 原始数值
	 * @return 格式化后的数值
	 */
	public static String nullToDash(String s) {
		// Uses the isBlank rules, so "NULL" and whitespace also become "--".
		return isBlank(s) ? "--" : s;
	}
	
	/**
	 * 将K、M、B单位数字还原
	 */
	public static Double parseAbbreviated(String v) {
		// Strips every comma, then scales by an upper-case suffix, e.g. "1,234.5K" gives
		// 1234500.0. A lower-case suffix is not matched, and an unparseable number part gives -1
		// times the multiplier, e.g. "xK" gives -1000.0.
		if (v == null) {
			return null;
		}
		v = v.replaceAll(",", "");
		if (v.equals("")) {
			return null;
		}
		
		if (v.endsWith("K")) {
			return parseDoubleSafe(v.substring(0, v.length() - 1)) * 1000;
		} else if (v.endsWith("M")) {
			return parseDoubleSafe(v.substring(0, v.length() - 1)) * 1000000;
		} else if (v.endsWith("B")) {
			return parseDoubleSafe(v.substring(0, v.length() - 1)) * 1000000000;
		} else {
			return parseDoubleSafe(v);
		}
	}

	/**
	 * 格式化日期时间,格式为dd/MM/yyyy HH:mm
	 * @param date 毫秒数
	 * @return 格式化后的日期时间
	 */
	public static String formatDateTime(long date) {
		// Same zone and non-positive rule as formatDate, with hours and minutes on the 24-hour
		// clock.
		if(date<=0){
			return "";
		}
		DateFormat dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
		Calendar calendar = StringUtil.getCalendar();
		calendar.setTimeInMillis(date);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 格式化时间,格式为HH:mm
	 * @param date 毫秒数
	 * @return 格式化后的时间
	 */
	public static String formatTime(long date) {
		// Same zone and non-positive rule as formatDate, showing only hours and minutes.
		if(date<=0){
			return "";
		}
		DateFormat dateFormat = StringUtil.getSimpleDateFormat("HH:mm");
		Calendar calendar = StringUtil.getCalendar();
		calendar.setTimeInMillis(date);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 所有为空或为0都显示“- -”
	 * @param str 原始数值
	 * @return 格式后的数值
	 */
	public static String valueOrDash(String str) {
		// "0.00" and other zero values become "- -". Non-blank text that does not parse yields -1
		// from parseDoubleSafe, so it is returned unchanged.
		if (isBlank(str) || parseDoubleSafe(str) == 0) {
			str = "- -";
		}
		return str;
	}

	/**
	 * 数字 - 指定小数位,四舍五入
	 * @param v
	 *            Object
	 * @param decimal
	 *            int
	 * @return String
	 */

	public static String formatFixed(final Object v, int decimal) {
		// No sign flag, so positives get no "+".
		return StringUtil.formatWithRounding(v, decimal, BigDecimal.ROUND_HALF_UP, false);
	}

	/**
	 * 指定小数位数
	 * @param v 原始数值(String/Double/Long...)
	 * @param decimal int - 小数点后位数
	 * @param roundingMode int - RoundingMode
	 * @param isSign boolean - TRUE - 显示+号, 正数属性
	 * @return String
	 */
	public static String formatWithRounding(final Object v, int decimal, final int roundingMode, boolean isSign) {
		// null, "", "--" and "--.000" give "", as does anything BigDecimal rejects, such as "abc"
		// or " 1", after a stack trace is printed. A Double passes through toString, so 0.1 enters
		// as 0.1. roundingMode takes the int constants of BigDecimal.
		String sv;
		try {
			if (v != null && !v.equals("") && !v.equals("--.000")
					&& !v.equals("--")) {
				BigDecimal bv  = new BigDecimal(v.toString());
				bv = bv.setScale(decimal, roundingMode);
				sv = bv.toString();
			} else {
				sv = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			sv = "";
		}
		
		// The "+" test reads the rounded text, so 0.004 at two decimals prints "0.00" with no
		// sign.
		if (isSign && !sv.equals("")) {
			if(parseDoubleSafe(sv) > 0){
				sv = "+" + sv;
			}
		}
		return sv;
	}

	@Keep
	public static Calendar getCalendar(final int type) {
		// Type 1 gives America/New_York with Locale.US, type 2 gives GMT with Locale.US, and any
		// other value gives GMT+08:00 with Locale.CHINA. Each call returns a new Calendar set to
		// the current time.
		TimeZone tz = null;
		Locale loc = Locale.CHINA;
		if (type == 1) {
			tz = TimeZone.getTimeZone("America/New_York");
			loc = Locale.US;
		} else if (type == 2) {
			tz = TimeZone.getTimeZone("GMT");
			loc = Locale.US;
		} else
			tz = TimeZone.getTimeZone("GMT+08:00");
		return Calendar.getInstance(tz, loc);
	}

	@Keep
	public static SimpleDateFormat getSimpleDateFormat(String format, final int type) {
		// Uses the same type-to-zone and locale mapping as getCalendar(int), applied to a new
		// formatter on each call.
		TimeZone tz = null;
		Locale loc = Locale.CHINA;
		if (type == 1) {
			tz = TimeZone.getTimeZone("America/New_York");
			loc = Locale.US;
		} else if (type == 2) {
			tz = TimeZone.getTimeZone("GMT");
			loc = Locale.US;
		} else
			tz = TimeZone.getTimeZone("GMT+08:00");
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, loc);
		simpleDateFormat.setTimeZone(tz);
		return simpleDateFormat;
	}
}
