/*
 * Callbacks SearchResultAdapter fires for a footer link tap and a row tap.
 */
package com.talrotia.library.android.mq.global.search.auto;

public interface AutoSearchListener {
    void onLinkClick(int linkCode, int linkType, int stockType);

    void onItemClick(Object object);
}
