/*
 * Singleton monotonic clock measured from the moment the class is loaded. reading gives the
 * nanoseconds elapsed since then, and elapsedSince measures from an earlier reading to now through
 * ChartController.difference in nanoseconds.
 */
package app.time;

import kotlin.time.DurationUnit;

/**
 * Uses [System.nanoTime] as its underlying realization of monotonic time.
 *
 */
public final class MonotonicTimeSource {
    public static final MonotonicTimeSource INSTANCE = new MonotonicTimeSource();
    /**
     * Read once, when the class loads, so every reading is taken from this same base.
     */
    private static final long startNanos = System.nanoTime();

    private MonotonicTimeSource() {
    }

    private final long elapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    public final long elapsedSince(long startedAt) {
        return ChartController.difference(this.elapsedNanos(), startedAt, DurationUnit.NANOSECONDS);
    }

    public long reading() {
        return TimeSourceAdapter.Mark.ofNanos(this.elapsedNanos());
    }

    public String toString() {
        return "TimeSource(System.nanoTime())";
    }
}
