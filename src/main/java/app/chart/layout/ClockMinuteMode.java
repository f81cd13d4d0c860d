/*
 * Stateless singleton implementing ClockFace.Mode; the private constructor leaves INSTANCE as its
 * only instance.
 */
package app.chart.layout;

public final class ClockMinuteMode implements ClockFace.Mode {

    public static final ClockMinuteMode INSTANCE = new ClockMinuteMode();

    private ClockMinuteMode() {
    }
}
