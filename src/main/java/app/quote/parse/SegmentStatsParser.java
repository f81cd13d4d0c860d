/*
 * Parses a six-field '|'-separated item into CountStats. Fields 0 and 2 are each a '#'-list of
 * eleven counts summed into three bands, and fields 1, 3, 4 and 5 are single integers. Unparsable
 * integers count as 0, and input without exactly six fields returns an empty CountStats.
 */
package app.quote.parse;

import com.talrotia.library.android.util.StringUtil;

import app.model.CountStats;

import java.util.List;

public class SegmentStatsParser extends BaseParser {

    private static SegmentStatsParser _instance;
    String defaultCode = "534";

    private SegmentStatsParser() {
    }

    public static SegmentStatsParser getInstance() {
        if (_instance == null) {
            _instance = new SegmentStatsParser();
        }
        return _instance;
    }

    /**
     * The bands are entries 0–2, 3–5 and 6–10, and a list without exactly eleven entries leaves
     * the stats unchanged. For example, "1#1#1#2#2#2#1#1#1#1#1" gives bands of 3, 6 and 5,
     * totalling 14.
     */
    private void sumSegments(String statsStr, CountStats countStats, boolean isPrev) {
        String[] records = statsStr.split("#");
        if (records.length == 11) {
            int break1 = 0;
            int break2 = 0;
            int break3 = 0;
            for (int i = 0; i < records.length; i++) {
                if (i < 3) {
                    break1 += StringUtil.parseIntWithDefault(records[i], 0);
                } else if (i < 6) {
                    break2 += StringUtil.parseIntWithDefault(records[i], 0);
                } else {
                    break3 += StringUtil.parseIntWithDefault(records[i], 0);
                }
            }
            // The prev list fills the down, no and up prev bands and puts its total in up. The
            // other list fills the up, no and down next bands and puts its total in down.
            if (isPrev) {
                countStats.setDownPrev(break1);
                countStats.setNoPrev(break2);
                countStats.setUpPrev(break3);
                countStats.setUp(break1 + break2 + break3);
            } else {
                countStats.setUpNext(break1);
                countStats.setNoNext(break2);
                countStats.setDownNext(break3);
                countStats.setDown(break1 + break2 + break3);
            }
        }
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String items[] = result.split("\\|");
        CountStats countStats = new CountStats();
        if (items.length == 6) {
            sumSegments(items[0], countStats, false);
            sumSegments(items[2], countStats, true);
            // Field 1 goes to downTrv, field 3 to upTrv, field 4 to no and field 5 to noTrv.
            int upTrv = StringUtil.parseIntWithDefault(items[3], 0);
            int downTrv = StringUtil.parseIntWithDefault(items[1], 0);
            int noTrv = StringUtil.parseIntWithDefault(items[5], 0);
            int no = StringUtil.parseIntWithDefault(items[4], 0);
            countStats.setUpTrv(upTrv);
            countStats.setDownTrv(downTrv);
            countStats.setNo(no);
            countStats.setNoTrv(noTrv);
        }
        return countStats;
    }

}
