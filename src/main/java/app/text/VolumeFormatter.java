/*
 * Turns volume and amount numbers, or their decimal strings, into short fixed-width labels with an
 * H, K, M or B suffix, rounding half up on the first dropped digit. Zero, negative or unparseable
 * input gives an empty string.
 */
package app.text;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VolumeFormatter {

	// vol
	// 1 -   999 = unchanged
	// 1000 -  9949 = 10H-  99H (/ 100)
	// 9950 - 99499 = 10K-  99K (/ 1000)
	
	public static String formatVolume(long vol) {
		String result = "";

		if (vol > 0) {
			if (vol <= 999) {
				result = String.format("%3d", vol);
			} else if (vol <= 9949) {
				// vol % 100 > 49 rounds up from a remainder of 50, so 1250 gives "13H" and 1249
				// gives "12H"; the range ends at 9949, so the result never reaches "100H".
				if (vol % 100 > 50 -1)
					result = String.format("%2dH", vol / 100 + 1);
				else
					result = String.format("%2dH", vol / 100);
			} else if (vol <= 99499) {
				if (vol % 1000 > 500 -1)
					result = String.format("%2dK", vol / 1000 + 1);
				else
					result = String.format("%2dK", vol / 1000);
			} else {
				// 99500 and above
				result = ">9K";
			}
		}

		return result;
	}
	
	public static String formatVolumeString(String vol) {
		String result = "";

		if (
				!"".equals(vol.trim())
				&& isInteger(vol)
		) {
			long vol_long;
			try {
				// A digit string too long for a long fails parseLong and yields an empty result.
				vol_long = Long.parseLong(vol);
				result = formatVolume(vol_long);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	// amount
	// 1 - 9999 = unchanged
	// 10000 - 999499 = K (/ 1000)
	// 999500 - 9949999 = x.yM
	// 9950000 - 999499999 = M (/ 1000000)
	// 999500000 - 9949999999 = x.yB
	// above = B (/ 1000000000)
	
	public static String formatAmount(long s) {
		String amt = "";
		if (s > 9949999999D) {
			long l = s / 1000000000;
			// a is the first digit dropped below l: 12,600,000,000 gives l = 12 and a = 6, printed
			// "13B".
			long a = (s / 100000000) - (10*l);
			if (a >= 5) {
				amt = String.format("%1dB", l + 1);
			} else {
				amt = String.format("%1dB", l);
			}
		} else if (s > 999499999) {
			// Here l counts tenths of a billion: 1,250,000,000 gives l = 12 and a = 5, so l
			// becomes 13, printed "1.3B".
			long l = s / 100000000;
			long a = (s / 10000000) - (10*l);
			if (a >= 5) {
				l++;
			}
			long n1 = l / 10;
			long n2 = l % (long)10;
			amt = String.format("%1d.%01dB", n1, n2);
		} else if (s > 9949999) {
			long l = s / 1000000;
			long a = (s / 100000) - (10*l);
			if (a >= 5) {
				amt = String.format("%3dM", l + 1);
			} else {
				amt = String.format("%3dM", l);
			}
		}  else if (s > 999499) {
			// l counts tenths of a million: 1,234,000 gives l = 12 and a = 3, printed "1.2M".
			long l = s / 100000;
			long a = (s / 10000) - (10*l);
			if (a >= 5) {
				l++;
			}
			
			long n1 = l / 10;
			long n2 = l % 10;
			amt = String.format("%1d.%01dM", n1, n2);
		}  else if (s > 9999) {
			long t = s / 1000;
			long a = (s / 100) - (10*t);
			if (a >= 5) {
				t = t + 1;
			}
			amt = String.format("%1dK", t);
		} else if (s > 0) {
			amt = String.format("%1d", (short)s);
		}
		return amt;
	}

	public static String formatAmountString(String s) {
		if(TextUtils.isEmpty(s)) {
            return "";
        }
		String result = "";
		if (
				!"".equals(s.trim())
				&& isInteger(s)
		)
		{
			long vol_long;
			try {
				vol_long = Long.parseLong(s);
				result = formatAmount(vol_long);
			} catch (NumberFormatException e) {
			}
		} else if (
				!"".equals(s.trim())
				&& (s.contains("K") || s.contains("M") || s.contains("B"))
		)
		{
			// Strings that already hold K, M or B are passed through unchanged.
			result = s;
		}

		return result;
	}

	public static boolean isInteger(String str) {
		boolean result = true;

		// An optional leading minus is allowed, but negative values still format to an empty
		// string.
		Pattern pattern = Pattern.compile("[-]?[0-9]+");

		Matcher matcher = pattern.matcher(str);

		if (matcher.matches()) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
