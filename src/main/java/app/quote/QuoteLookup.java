/*
 * Holds two plain HashMaps, handed out by reference for callers to fill, plus an enabled flag that
 * defaults to true.
 */
package app.quote;

import java.util.HashMap;
import java.util.Map;

public class QuoteLookup {

	private boolean enabled = true;
	private Map primary = new HashMap();
    private Map secondary = new HashMap();
    
	public Map getSecondary() {
		return secondary;
	}

	public Map getPrimary() {
		return primary;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
