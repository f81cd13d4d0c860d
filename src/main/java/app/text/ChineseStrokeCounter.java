/*
 * Loads a classpath table once, when the class loads, and returns the integer stored for a code
 * point, or -1 when there is none.
 */
package app.text;

import java.util.Properties;
import java.util.Scanner;

public abstract class ChineseStrokeCounter {

	private static Properties strokeTable = new Properties();

	static {
		Scanner scanner = new Scanner(ChineseStrokeCounter.class.getClassLoader().getResourceAsStream("config/ChineseStroke.csv"));
		// The first line maps to key 19968, the next to 19969, and so on.
		int charSet = 19968;
		for (; scanner.hasNextLine(); ) {
			String value = scanner.nextLine();
			strokeTable.setProperty(charSet + "", value);
			charSet++;
		}
		scanner.close();
	}

	public static int getStrokeCount(int cp) {
		String digit = strokeTable.getProperty(cp + "");
		if (digit == null) {
			digit = "-1";
		}
		return Integer.valueOf(digit);
	}
}
