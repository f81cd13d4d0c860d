package app.chart.layout;

/**
 * One trading session of a day, from start to end as "hhmm" numbers (930 is 09:30).
 */
public final class TimeSegment {
    private final int start;
    private final int end;

    public TimeSegment(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
