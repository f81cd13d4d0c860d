/*
 * Describes a day split into a morning and an afternoon session from four int bounds, and turns
 * them into one or two TimeSegment ranges when it is built. If the morning close equals the
 * afternoon open, the two sessions merge into a single segment. For example, (930, 1130, 1300,
 * 1500) gives two segments, while (930, 1200, 1200, 1500) gives one segment from 930 to 1500. The
 * start time is taken from the first segment's start. Equality and hashing use only the four
 * bounds, because the segments are derived from them.
 */
package app.chart.layout;

import java.util.Arrays;
import java.util.Collections;

import java.util.List;

public final class TimeModel {

    private final int amOpen;
    private final int amClose;
    private final int pmOpen;
    private final int pmClose;
    private final List<TimeSegment> segments;
    private final long startTime;

    public TimeModel(int amOpen, int amClose, int pmOpen, int pmClose) {
        this.amOpen = amOpen;
        this.amClose = amClose;
        this.pmOpen = pmOpen;
        this.pmClose = pmClose;
        // Without a break between the sessions the day is one continuous segment
        this.segments = amClose == pmOpen ? Collections.singletonList(new TimeSegment(amOpen, pmClose)) : Arrays.asList(new TimeSegment(amOpen, amClose), new TimeSegment(pmOpen, pmClose));
        // The segments list always holds one or two entries, so index 0 always exists.
        this.startTime = this.segments.get(0).getStart();
    }

    public final long getStartTime() {
        return this.startTime;
    }

    /**
     * Both list forms used here are fixed-size, so callers cannot add or remove segments through
     * the returned list.
     */
    public final List<TimeSegment> getSegments() {
        return this.segments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeModel)) {
            return false;
        }
        TimeModel other = (TimeModel) o;
        if (amOpen != other.amOpen) {
            return false;
        }
        if (amClose != other.amClose) {
            return false;
        }
        if (pmOpen != other.pmOpen) {
            return false;
        }
        return pmClose == other.pmClose;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, using the usual 31 multiplier, so equal
        // models hash alike.
        return ((amOpen * 31 + amClose) * 31 + pmOpen) * 31 + pmClose;
    }

    @Override
    public String toString() {
        return "TimeModel(amOpen=" + amOpen + ", amClose=" + amClose + ", pmOpen=" + pmOpen + ", pmClose=" + pmClose + ")";
    }
}
