/*
 * Abstract holder of one static method, doNothing, whose body is empty.
 */
package com.talrotia.library.external.utils;

public abstract class PlaceholderUtil {

    /**
     * 空方法
     */
    public static void doNothing() {

    }
}
