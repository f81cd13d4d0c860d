/*
 * Keeps quote levels keyed by price in insertion order; re-adding a price replaces its level in
 * place.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuoteBook {
    Map levels = new LinkedHashMap<Double, QuoteLevel>();
    public void addLevel(Double price, QuoteLevel level) { levels.put(price, level); }
}
