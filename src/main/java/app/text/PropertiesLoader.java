/*
 * Reads key-value resources under config/ on the classpath into plain maps, and can turn
 * comma-separated values into string arrays.
 */
package app.text;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class PropertiesLoader {

	public static Map toStringArrayMap(Map table) {
		Map result = new HashMap();
		for (Object e : table.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			String key = ((String) entry.getKey());
			String value = ((String) entry.getValue());
			// Each value is split on commas, so "a,b" becomes ["a","b"]; a key or value that is
			// not a String throws ClassCastException.
			result.put(key, value.split(","));
		}
		return result;
	}

	public static Map loadProperties(String fileName) {
		Properties p = new Properties();
		Map values = new HashMap();
		BufferedInputStream bis = null;
		try {
			// If the resource is missing or unreadable, load fails, the error is printed and an
			// empty map is returned.
			bis = new BufferedInputStream(PropertiesLoader.class.getClassLoader().getResourceAsStream("config/" + fileName));
			p.load(bis);
			for (Object pk : p.keySet()) {
				String key = ((String) pk);
				values.put(key, p.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}

}
