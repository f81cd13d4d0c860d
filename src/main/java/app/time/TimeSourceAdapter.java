/*
 * Thin front for MonotonicTimeSource.INSTANCE: read and toString forward to it. Mark treats a mark
 * as a plain long count of nanoseconds, so ofNanos returns its argument as it is and since
 * measures time elapsed from it.
 */
package app.time;

/**
 * Reads time marks from the monotonic time source.
 */
public final class TimeSourceAdapter {
    public static final TimeSourceAdapter INSTANCE = new TimeSourceAdapter();

    private TimeSourceAdapter() {
    }

    public long read() {
        return MonotonicTimeSource.INSTANCE.reading();
    }

    public String toString() {
        return MonotonicTimeSource.INSTANCE.toString();
    }

    public static abstract class Mark implements Comparable {

        public static long ofNanos(long nanos) {
            return nanos;
        }

        public static long since(long mark) {
            return MonotonicTimeSource.INSTANCE.elapsedSince(mark);
        }
    }
}
