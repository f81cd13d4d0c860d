/*
 * Converts comma-separated holding lines into maps keyed by field name, one per accepted line, in
 * input order.
 */
package app.news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShareholderParser {
    public static ArrayList parseHoldings(ArrayList list) {
        if (list == null)
            return null;

        ArrayList newVec = new ArrayList();

        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            String line = (String)iter.next();
            HashMap map = new HashMap();
            String[] strs = line.split(",");
            // Lines with fewer than seven fields are skipped, and fields past the seventh are
            // ignored. split drops trailing empty strings, so a line ending in empty fields can
            // fall below seven and be skipped.
            if(strs.length < 7) continue;
            map.put("code", strs[0]);
            map.put("shrHld", strs[1]);
            map.put("priceAvg", strs[2]);
            map.put("handingfee", strs[3]);
            map.put("date", strs[4]);
            map.put("remarks", strs[5]);
            map.put("corderNO", strs[6]);
            newVec.add(map);
        }

        return newVec;
    }
}
