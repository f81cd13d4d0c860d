/*
 * Callback that receives the code and name of a chosen entry.
 */
package com.talrotia.library.android.mq.global.search;

public interface SearchSelectListener {
    void onSelect(String code, String name);
}
