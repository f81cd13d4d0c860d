package app.chart.layout;

/**
 * A clock's hands: ClockHourMode, ClockMinuteMode and ClockSecondMode name which one is meant.
 */
public final class ClockFace {
    private ClockFace() {
    }

    /** Marks one hand of the clock. */
    public interface Mode {
    }
}
