/*
 * Mutable pair of a public int value and boolean flag.
 */
package com.talrotia.library.market.quote;

public class IntBoolPair {
    public int value;
    public boolean flag;

    public IntBoolPair(int v, boolean b) {
        value = v;
        flag = b;
    }
}
