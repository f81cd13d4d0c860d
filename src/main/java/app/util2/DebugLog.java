/*
 * Offers logging entry points that discard their input; callers still evaluate every argument they
 * pass.
 */
package app.util2;

public abstract class DebugLog {

  // All methods are intentionally no-ops.

  public static void logReset() {}

  public static void logEvent(String name) {}

  public static void logEventWithValue(String name, Object obj) {}

  public static void logEventWithValues(String name, Object obj1, Object obj2, Object obj3) {}

}
