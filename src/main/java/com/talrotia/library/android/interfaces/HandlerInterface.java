/*
 * Callback receiving a single integer message code as what_num.
 */
package com.talrotia.library.android.interfaces;

public interface HandlerInterface {
    void handleMessage(int what_num);
}
