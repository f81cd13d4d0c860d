/*
 * Serializable holder for a list of news items, each a map of fields, with the selected position,
 * ad and analytics options, a stock code and a page type, so the whole set can travel in an Intent
 * or Bundle.
 */
package com.talrotia.library.mq.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsContentStruct implements Serializable {
    public NewsContentStruct() {
    }

    public NewsContentStruct(ArrayList<HashMap<String, Object>> list, int pos, boolean hasAd, String GA) {
        this.list = list;
        this.pos = pos;
        this.hasAd = hasAd;
        this.GA = GA;
    }

    public NewsContentStruct(ArrayList<HashMap<String, Object>> list, int pos, boolean hasAd, String GA, int pageType) {
        this.list = list;
        this.pos = pos;
        this.hasAd = hasAd;
        this.GA = GA;
        this.pageType = pageType;
    }
    /**
     * Only the first varargs value is used as pageType; with none, pageType stays -1. A call
     * without a trailing int matches the six-argument constructor below, because Java prefers a
     * non-varargs match.
     */
    public NewsContentStruct(ArrayList<HashMap<String, Object>> list, int pos, boolean hasAd, boolean needCrazyAD, String GA, String stockCode,int... pageType) {
        this.list = list;
        this.pos = pos;
        this.hasAd = hasAd;
        this.needCrazyAD = needCrazyAD;
        this.GA = GA;
        this.stockCode = stockCode;
        if(pageType != null && pageType.length > 0){
            this.pageType = pageType[0];
        }
    }

    public NewsContentStruct(ArrayList<HashMap<String, Object>> list, int pos, boolean hasAd, boolean needCrazyAD, String GA, String stockCode) {
        this.list = list;
        this.pos = pos;
        this.hasAd = hasAd;
        this.needCrazyAD = needCrazyAD;
        this.GA = GA;
        this.stockCode = stockCode;
    }

    public ArrayList<HashMap<String, Object>> list;
    /**
     * Index into list of the selected item; 0 unless a constructor sets it.
     */
    public int pos = 0;
    public boolean hasAd;
    public String GA;
    public String stockCode;
    /**
     * -1 means no page type was given.
     */
    public int pageType = -1;
    /**
     * A Boolean, so null (not set by any constructor that lacks needCrazyAD) stays distinct from
     * false.
     */
    public Boolean needCrazyAD = null;
    public boolean needBookmark = true;

}
