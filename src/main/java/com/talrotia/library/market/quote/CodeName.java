/*
 * Pairs an integer code with its name in a mutable holder.
 */
package com.talrotia.library.market.quote;

public class CodeName {
    public int code;
    public String name;

    public CodeName(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
