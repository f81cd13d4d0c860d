package app.time;

/**
 * Holds a fixed set of thread local slots and a flag that is always off.
 */
public abstract class LocalPool {
    private static final int POOL_SIZE = 4;
    private static final ThreadLocal[] values;
    /**
     * Never reassigned, so isEnabled always returns false.
     */
    private static final boolean enabled = false;

    static {
        ThreadLocal[] locals = new ThreadLocal[POOL_SIZE];
        // All four slots are created once, when the class loads.
        for (int i = 0; i < POOL_SIZE; i++) locals[i] = new ThreadLocal();
        values = locals;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

}
