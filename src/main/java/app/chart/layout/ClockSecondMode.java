/*
 * Stateless singleton implementing ClockFace.Mode; the private constructor leaves INSTANCE as its
 * only instance.
 */
package app.chart.layout;

public final class ClockSecondMode implements ClockFace.Mode {

    public static final ClockSecondMode INSTANCE = new ClockSecondMode();

    private ClockSecondMode() {
    }
}
