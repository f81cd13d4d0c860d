/*
 * A mutable holder of text fields, each null until its setter runs. RecentSearchStocks.addStock
 * fills the code, the three names, board lot, currency, spread type, quote type and suspend, and
 * leaves name and the quote fields null.
 */
package com.talrotia.library.external.struct;

/**
 * A stock found by a search, kept in the recent-search list: code, names, lot, currency, spread
 * and quote type, and its last quote.
 */
public class RecentSearchStruct {

    /**
     * RecentSearchStocks stores the entry under this value when it is added, so a later setCode
     * does not re-key the entry in that map.
     */
    private String code;
    private String name;
    private String name_tc;
    private String name_sc;
    private String name_eng;
    /**
     * Kept as text, as addStock passes it, and never parsed here.
     */
    private String boardLot;
    private String currency;
    private String spreadType;
    /**
     * nominal through chgPer make up the last quote, which addStock does not set; they hold values
     * only once a caller sets them one by one.
     */
    private String nominal;
    private String ask;
    private String bid;
    private String chg;
    private String chgPer;
    private String quoteType;
    /**
     * Passed through from addStock as text, like quoteType, with no check of its value.
     */
    private String suspend;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_tc() {
        return name_tc;
    }

    public void setName_tc(String name_tc) {
        this.name_tc = name_tc;
    }

    public String getName_sc() {
        return name_sc;
    }

    public void setName_sc(String name_sc) {
        this.name_sc = name_sc;
    }

    public String getName_eng() {
        return name_eng;
    }

    public void setName_eng(String name_eng) {
        this.name_eng = name_eng;
    }

    public String getBoardLot() {
        return boardLot;
    }

    public void setBoardLot(String boardLot) {
        this.boardLot = boardLot;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setChg(String chg) {
        this.chg = chg;
    }

    public void setChgPer(String chgPer) {
        this.chgPer = chgPer;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }

    public String getSuspend() {
        return suspend;
    }

    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }
}
