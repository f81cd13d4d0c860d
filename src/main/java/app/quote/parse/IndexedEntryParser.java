/*
 * Applies '#'-separated depth updates to a per-key DepthBook held in a static map and returns a
 * separate DepthBook for this call. Each record is "side|level" or "side|level|ids" with
 * comma-separated ids. A sole id of -1 truncates that side's depth to level - 1. Otherwise the ids
 * are stored on the level, and the level is merged into both books.
 */
package app.quote.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.DepthBook;
import app.model.DepthLevel;

public class IndexedEntryParser extends BaseParser {

    private static IndexedEntryParser _instance;
    /**
     * Keyed by the key from BaseParser.parse and shared by all calls; this class never removes
     * entries.
     */
    private static Map cache = new HashMap();

    private IndexedEntryParser() {
    }

    public static IndexedEntryParser getInstance() {
        if (_instance == null) {
            _instance = new IndexedEntryParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String records[] = result.split("#");
        DepthBook depthBook = (DepthBook) cache.get(key);
        DepthBook returnDepthBook = new DepthBook();
        if (depthBook == null) {
            depthBook = new DepthBook();
            cache.put(key, depthBook);
        }
        for (int i = 0; i < records.length; i++) {
            String vals[] = records[i].split("\\|");
            if (vals.length == 2 || vals.length == 3) {
                DepthLevel depthLevel = null;
                String type = vals[0];
                String ids[] = null;
                if (vals.length == 3) {
                    // A two-field record leaves ids null, so the level's codes for that side are
                    // set to null.
                    ids = vals[2].split(",");
                }
                // A non-numeric level throws, and BaseParser.parse drops the rest of the item
                // after earlier records have already changed the cached book.
                int level = Integer.parseInt(vals[1]);
                Integer levelObj = level;
                // Reusing the cached level lets ask and bid codes from separate records gather on
                // one DepthLevel.
                depthLevel = depthBook.getLevel(levelObj);
                if (depthLevel == null) {
                    depthLevel = new DepthLevel();
                }
                // Seeds the returned book with the cached book's current depths before each record
                // is applied.
                returnDepthBook.updateAskDepth(depthBook.getAskDepth());
                returnDepthBook.updateBidDepth(depthBook.getBidDepth());
                if (type.equals("A")) {
                    // For example, "A|5|-1" sets the ask depth to 4 in both books without touching
                    // level data.
                    if (ids != null && ids.length == 1 && ids[0].equals("-1")) {
                        level -= 1;
                        depthBook.setAskDepth(level);
                        returnDepthBook.setAskDepth(level);
                    } else {
                        depthLevel.setAskCodes(ids);
                        depthBook.updateAskDepth(level);
                        returnDepthBook.updateAskDepth(level);
                        depthLevel.setLevel(levelObj);
                        depthBook.mergeLevel(levelObj, depthLevel);
                        returnDepthBook.mergeLevel(levelObj, depthLevel);
                    }
                } else if (type.equals("B")) {
                    if (ids != null && ids.length == 1 && ids[0].equals("-1")) {
                        level -= 1;
                        depthBook.setBidDepth(level);
                        returnDepthBook.setBidDepth(level);
                    } else {
                        depthLevel.setBidCodes(ids);
                        depthBook.updateBidDepth(level);
                        returnDepthBook.updateBidDepth(level);
                        depthLevel.setLevel(levelObj);
                        depthBook.mergeLevel(levelObj, depthLevel);
                        returnDepthBook.mergeLevel(levelObj, depthLevel);
                    }
                }
            }
        }
        return returnDepthBook;
    }

}
