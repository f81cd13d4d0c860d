/*
 * Stateless singleton implementing ClockFace.Mode; the private constructor leaves INSTANCE as its
 * only instance.
 */
package app.chart.layout;

public final class ClockHourMode implements ClockFace.Mode {

    public static final ClockHourMode INSTANCE = new ClockHourMode();

    private ClockHourMode() {
    }
}
