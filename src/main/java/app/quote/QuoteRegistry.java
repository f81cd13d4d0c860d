/*
 * Exposes one synchronized TreeMap, so entries stay in natural key order.
 */
package app.quote;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class QuoteRegistry {
	
	private Map entries = Collections.synchronizedMap(new TreeMap());

	public Map getEntries() {
		return entries;
	}
}
