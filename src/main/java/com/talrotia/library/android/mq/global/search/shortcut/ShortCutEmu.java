/*
 * Defines the fixed set of search shortcuts. Each has a lookup key, a theme attribute for its
 * icon, a string resource for its name, three numbers and an event label. getShortcutEmu maps a
 * key string back to its constant. getIcon and getName resolve resources only when called, through
 * the current activity's theme and AppGlobals. MORE is the only entry whose three numbers are all
 * -1.
 */
package com.talrotia.library.android.mq.global.search.shortcut;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import com.talrotia.library.android.util.AppGlobals;

import app.res.AttrRes;
import app.res.StringRes2;

public enum ShortCutEmu {

    TRADE("Trade", AttrRes.com_talrotia_icon_third_party_trading,
            StringRes2.com_talrotia_global_search_shortcut_trade,
            25, 0, 0, "ClickTrade"),

    SCREENER("Screener", AttrRes.com_talrotia_icon_stockscreener,
            StringRes2.com_talrotia_global_search_shortcut_screener,
            85, 0, 0, "ClickStockScreener"),

    WARRANT("Warrant", AttrRes.com_talrotia_icon_warrcbbc,
            StringRes2.com_talrotia_global_search_shortcut_warrant,
            80, 7, 0, "ClickWarrCBBC"),

    FUTURE("Future", AttrRes.com_talrotia_icon_futures,
            StringRes2.com_talrotia_global_search_shortcut_future,
            60, 0, -1, "ClickFutures"),

    CONSTITUENT("Index", AttrRes.com_talrotia_icon_constituents,
            StringRes2.com_talrotia_global_search_shortcut_constituent,
            80, 2, 0, "ClickConstituent"),

    INTERVAL_RANK("Rank", AttrRes.com_talrotia_icon_intrvlrank,
            StringRes2.com_talrotia_global_search_shortcut_interval_rank,
            80, 1, 3, "ClickIntvlRank"),

    VELBENIX("VELBENIX", AttrRes.com_talrotia_icon_velbenix,
            StringRes2.com_talrotia_global_search_shortcut_velbenix,
            55, 0, -1, "ClickVELBENIX"),

    DIVIDEND("Dividend", AttrRes.com_talrotia_icon_dividend,
            StringRes2.com_talrotia_global_search_shortcut_dividend,
            90, 1, 0, "ClickDividend"),

    CAPITAL_FLOW("Capital", AttrRes.com_talrotia_icon_capitalflow,
            StringRes2.com_talrotia_global_search_shortcut_capital_flow,
            80, 6, 0, "ClickCapFlow"),

    DTDC("DTDC", AttrRes.com_talrotia_icon_dtdc,
            StringRes2.com_talrotia_global_search_shortcut_dtdc,
            80, 4, 2, "ClickDTDC"),

    ADR("ADR", AttrRes.com_talrotia_icon_adr,
            StringRes2.com_talrotia_global_search_shortcut_adr,
            80, 4, 3, "ClickADR"),

    ETF("ETF", AttrRes.com_talrotia_icon_etf,
            StringRes2.com_talrotia_global_search_shortcut_etf,
            80, 5, -1, "ClickETF"),

    RETS("Reits", AttrRes.com_talrotia_icon_reits,
            StringRes2.com_talrotia_global_search_shortcut_reits,
            80, 4, 4, "ClickREITS"),

    AH("AH", AttrRes.com_talrotia_icon_ah,
            StringRes2.com_talrotia_global_search_shortcut_ah,
            80, 4, 0, "ClickAH"),

    HOTSECTOR("Hot", AttrRes.com_talrotia_icon_hotsector,
            StringRes2.com_talrotia_global_search_shortcut_hotsector,
            80, 4, 5, "ClickHotSector"),

    IPO("IPO", AttrRes.com_talrotia_icon_ipo,
            StringRes2.com_talrotia_global_search_shortcut_ipo,
            90, 0, -1, "ClickIPO"),

    MORE("MORE",
            AttrRes.com_talrotia_icon_more,
            StringRes2.com_talrotia_hk_more,
            -1, -1, -1, "ClickMore");

    /**
     * Holds 25 to 90 for the shortcuts and -1 for MORE, and getMenuID returns it unchanged.
     */
    @StringRes
    private final int menuID;
    /**
     * Keys are unique across all constants, so getShortcutEmu can match at most one.
     */
    private String key;
    /**
     * Holds a theme attribute id, not a drawable id; getDrawable resolves it against the current
     * activity's theme.
     */
    private int iconResID;
    private int nameID;

    /**
     * childIndex runs 0 to 7 and jumpPosition -1 to 5. Several constants share childIndex 4 (DTDC,
     * ADR, Reits, AH, Hot) and differ only by jumpPosition 2, 3, 4, 0 and 5.
     */
    private int childIndex;
    private int jumpPosition;
    private String GA;


    /**
     * Every constant uses this seven-argument constructor, and no shown method changes the fields
     * afterwards.
     */
    ShortCutEmu(String key, int iconResID, int nameID, int menuID, int childIndex, int jumpPosition, String GA) {
        this.key = key;
        this.iconResID = iconResID;
        this.nameID = nameID;
        this.menuID = menuID;
        this.childIndex = childIndex;
        this.jumpPosition = jumpPosition;
        this.GA = GA;
    }

    ShortCutEmu(int nameID, int menuID, int childIndex, int jumpPosition, String GA) {
        this.nameID = nameID;
        this.menuID = menuID;
        this.childIndex = childIndex;
        this.jumpPosition = jumpPosition;
        this.GA = GA;
    }

    /**
     * Wraps the attribute in a one-element array so the styled lookup returns index 0.
     * AppGlobals.currentActivity must be set when this runs. recycle returns the TypedArray for
     * reuse, and the drawable already read stays usable.
     */
    private Drawable getDrawable(int attrId) {
        int[] attrs = new int[]{attrId};
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(attrs);
        Drawable attrDrawable = a.getDrawable(0);
        a.recycle();
        return attrDrawable;
    }

    /**
     * 根据key查找对应的快捷项，找不到时返回null
     */
    public static ShortCutEmu getShortcutEmu(String key) {
        // Linear, case-sensitive scan: "Rank" returns INTERVAL_RANK, while "rank" or a null key
        // matches nothing and falls through to null.
        for (ShortCutEmu shortCutEmu : ShortCutEmu.values()) {
            if (shortCutEmu.getKey().equals(key)) {
                return shortCutEmu;
            }
        }
        return null;
    }


    public int getChildIndex() {
        return childIndex;
    }

    public String getGA() {
        return GA;
    }

    /**
     * Runs a new theme lookup on each call, so the icon follows whichever activity is current at
     * that moment.
     */
    public Drawable getIcon() {
        return getDrawable(iconResID);
    }

    public int getJumpPosition() {
        return jumpPosition;
    }

    public String getKey() {
        return key;
    }

    public int getMenuID() {
        return menuID;
    }

    /**
     * Resolves the string on every call instead of storing it.
     */
    public String getName() {
        return AppGlobals.getResString(nameID);
    }
}
