/*
 * Stores QuoteEntry objects in a synchronized TreeMap keyed by string, so keys iterate in sorted
 * order. Merge folds a new entry into the stored one in place.
 */
package app.quote;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SortedQuoteStore {

    private Map entries = Collections.synchronizedMap(new TreeMap());

    public void put(String key, QuoteEntry entry) {
        entries.put(key, entry);
    }

    public Map getEntries() {
        return entries;
    }

    public QuoteEntry getEntry(String key) {
        return (QuoteEntry) entries.get(key);
    }

    /**
     * Merges an update into the stored entry and returns whether last, high,
     * previous close or timestamp differ between the two.
     */
    public boolean merge(String key, QuoteEntry other) {
        QuoteEntry entry = (QuoteEntry) entries.get(key);
        // The first entry for a key is stored exactly as passed, so later merges change the
        // caller's object.
        if (entry == null) {
            put(key, other);
            return true;
        }

        Double oldHigh = entry.getHigh();
        Double newHigh = other.getHigh();
        Double oldPrevClose = entry.getPrevClose();
        Double newPrevClose = other.getPrevClose();
        Long oldTimestamp = entry.getTimestamp();
        Long newTimestamp = other.getTimestamp();
        Double oldLow = entry.getLow();
        Double newLow = other.getLow();
        Double oldClose = entry.getLast();
        Double newClose = other.getLast();
        // A null among these values makes the comparisons below throw NullPointerException on
        // unboxing.
        long oldUpdateCount = entry.getUpdateCount();
        long newUpdateCount = other.getUpdateCount();

        // The update count only moves up.
        if (newUpdateCount > oldUpdateCount) {
            entry.setUpdateCount(newUpdateCount);
        }

        // A zero timestamp marks an untimed update: its values apply, but the stored timestamp
        // stays. With a stored 100, an incoming 0 applies and an incoming 90 is skipped.
        if (newTimestamp > oldTimestamp || newTimestamp == 0) {
            if (newTimestamp > oldTimestamp) {
                entry.setTimestamp(newTimestamp);
            }
            if (oldHigh < newHigh) {
                entry.setHigh(newHigh);
            }
            // Keeps the smallest positive previous close. With 10.5 stored, 10.2 replaces it and
            // 10.8 is ignored; a stored zero takes any positive value.
            if (newPrevClose > 0.0000001 && (oldPrevClose == 0 || oldPrevClose > newPrevClose)) {
                entry.setPrevClose(newPrevClose);
            }
            if (newClose > 0.0000001) {
                entry.setLast(newClose);
            }
            // Low is set only while it is still zero.
            if (oldLow == 0 && newLow > 0.0000001) {
                entry.setLow(newLow);
            }
        }
        // A flagged update overwrites low with any positive value, even when its timestamp is
        // older.
        if (other.isFlagged() && newLow > 0.0000001) {
            entry.setLow(newLow);
        }

        // Compares the incoming values with those read before updating, so an incoming value that
        // was not applied, such as a zero close, still counts as a change.
        return !Objects.equals(newClose, oldClose) || !Objects.equals(newHigh, oldHigh)
                || !Objects.equals(newPrevClose, oldPrevClose) || !Objects.equals(newTimestamp, oldTimestamp);
    }
}
