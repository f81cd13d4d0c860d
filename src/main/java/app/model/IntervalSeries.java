/*
 * Keeps PriceInterval objects in a list ordered by start time, latest first, with one entry per
 * non-empty sequence number. addInterval drops any interval sharing the newcomer's seqNo, appends
 * the newcomer, then re-sorts the whole list. Because of that order, findIndicated and
 * hasIndicator meet the latest indicator interval first.
 */
package app.model;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IntervalSeries {

    List intervals = new ArrayList();

    public void addInterval(final PriceInterval interval) {

        // An existing entry with an empty or null seqNo never matches, so intervals without a
        // seqNo accumulate. At most one match is removed.
        PriceInterval duplicate = null;
        Iterator it = intervals.iterator();
        while (it.hasNext()) {
            PriceInterval pi = (PriceInterval) it.next();
            if (!TextUtils.isEmpty(pi.getSeqNo()) && pi.getSeqNo().equals(interval.getSeqNo())) {
                duplicate = pi;
                break;
            }
        }

        if (duplicate != null) {
            intervals.remove(duplicate);
        }

        intervals.add(interval);

        // The comparator orders intervals by start time, latest first. A start time that fails to
        // parse yields 0.
        Collections.sort(intervals, new Comparator<PriceInterval>() {
            @Override
            public int compare(PriceInterval a, PriceInterval b) {

                int av = 0;

                // Only the time of day is compared, in HH:mm:ss form, so 09:30:00 sorts ahead of
                // 09:15:00 regardless of date.
                DateFormat sdf = StringUtil.getSimpleDateFormat("HH:mm:ss");

                try {
                    Date ad = sdf.parse(a.getStartTime());
                    Date bd = sdf.parse(b.getStartTime());
                    av = bd.compareTo(ad);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                return av;
            }
        });

    }

    /**
     * Returns the first indicator interval in list order, which after addInterval's sort is the
     * one with the latest start time. Returns null when no interval is flagged.
     */
    public PriceInterval findIndicated() {

        if (intervals.size() > 0) {
            Iterator it = intervals.iterator();
            while (it.hasNext()) {
                PriceInterval interval = (PriceInterval) it.next();
                if (interval.isIndicator()) return interval;
            }
        }

        return null;

    }

    public List getIntervals() {
        return intervals;
    }

    public boolean hasIndicator() {

        boolean has = false;

        if (intervals.size() == 0) return has;

        Iterator it = intervals.iterator();
        while (it.hasNext()) {
            PriceInterval interval = (PriceInterval) it.next();
            if (interval.isIndicator()) {
                has = true;
                break;
            }
        }

        return has;

    }

    /**
     * One line per interval, each ending in a newline; an empty series gives an empty string.
     */
    @Override
    public String toString() {

        String line = "";
        Iterator it = intervals.iterator();

        while (it.hasNext()) {
            PriceInterval interval = (PriceInterval) it.next();
            line += interval.toString() + "\n";
        }

        return line;

    }

}
