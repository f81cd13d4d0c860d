/*
 * Distinguishes three kinds of stock by market, as a closed set.
 */
package com.talrotia.library.android.mq.global.search.meltevex;

public enum MelteVexType {
    HK_STOCK,
    ASHARE_STOCK,
    US_STOCK
}
