/*
 * One shared static HashMap, created empty with initial capacity zero.
 */
package app.iap2;

import java.util.HashMap;

public abstract class KeyCache {

    public static final HashMap keyCache = new HashMap<>(0);
}
