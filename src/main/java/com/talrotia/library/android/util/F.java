/*
 * Groups string keys for quote fields such as ask, bid, board lot, change, currency, nominal,
 * suspension and three name variants. Each key is a number written as text. @Keep stops code
 * shrinking from removing or renaming each constant.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

/***************************************************
 F means the key
 *************************************************/
public final class F {
    @Keep
    public static final String ASK = "52";
    @Keep
    public static final String BID = "53";
    @Keep
    public static final String BOARD_LOT = "84";
    @Keep
    public static final String CHG = "40";
    @Keep
    public static final String CHG_PER = "36";
    @Keep
    public static final String CURRENCY = "85";
    @Keep
    public static final String NAME_EN = "4";
    @Keep
    public static final String NAME_SC = "3";
    @Keep
    public static final String NAME_TC = "2";
    @Keep
    public static final String NOMINAL = "34";
    @Keep
    public static final String STOCKSPREADTYPE = "201";
    @Keep
    public static final String SUSPEND = "286";
}
