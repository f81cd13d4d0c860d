/*
 * Public abstract type that adds nothing to TimerBase.
 */
package app.time;

public abstract class Timer extends TimerBase {
}
