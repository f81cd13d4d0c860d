/*
 * Empty abstract base type that declares no members for subclasses to inherit.
 */
package app.chart.layout;

public abstract class TimeBase {
}
