/*
 * Declares a single method, get, that returns an Object.
 */
package app.chart.layer2;

public interface ObjectProvider {
    Object get();
}
