/*
 * Holds one autocomplete hit, filled by Gson from the search response's JSON array by field name:
 * a code, three localized names, and market, exchange and alternative codes. AutoSearchRequest
 * rewrites code and ibcode after parsing, and SearchResultAdapter reads the market code, the code
 * and the display name when it binds a row.
 */
package com.talrotia.library.android.mq.global.search.auto;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;

@Keep
public class AutoSeachStruct {
    private String code;
    private String nametchi;
    private String nameschi;
    private String nameen;
    private String marketcode;
    private String market;
    private String exchange;
    private String mscode;

    /**
     * The constructor doesn't set this; when mscode is non-empty, AutoSearchRequest moves the
     * parsed code here and replaces code with mscode.
     */
    private String ibcode;

    public AutoSeachStruct(String code, String nametchi, String nameschi, String nameen, String marketcode, String market, String exchange, String mscode) {
        this.code = code;
        this.nametchi = nametchi;
        this.nameschi = nameschi;
        this.nameen = nameen;
        this.marketcode = marketcode;
        this.market = market;
        this.exchange = exchange;
        this.mscode = mscode;
    }

    public String getCode() {
        return code;
    }

    public String getExchange() {
        return exchange;
    }

    public String getIbcode() {
        return ibcode;
    }

    public String getMarket() {
        return market;
    }

    public String getMarketcode() {
        return marketcode;
    }

    public String getMscode() {
        return mscode;
    }

    /**
     * A US market code, matched case-insensitively, selects AppGlobals.getLocalizedText; any other
     * value, including null or empty, selects pickLocalizedText.
     */
    public String getName() {
        if(!(TextUtils.isEmpty(marketcode)) && marketcode.toUpperCase().equals("US")){
            return AppGlobals.getLocalizedText(nametchi, nameschi, nameen);
        }else {
            return AppGlobals.pickLocalizedText(nametchi, nameschi, nameen);
        }
    }

    public String getNameen() {
        return nameen;
    }

    public String getNameschi() {
        return nameschi;
    }

    public String getNametchi() {
        return nametchi;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setIbcode(String ibcode) {
        this.ibcode = ibcode;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setMarketcode(String marketcode) {
        this.marketcode = marketcode;
    }

    public void setMscode(String mscode){
        this.mscode = mscode;
    }

    public void setNameen(String nameen) {
        this.nameen = nameen;
    }

    public void setNameschi(String nameschi) {
        this.nameschi = nameschi;
    }

    public void setNametchi(String nametchi) {
        this.nametchi = nametchi;
    }

}
