package com.talrotia.library.external.struct;

import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One vendor's grey-market quote of an IPO stock: the quote fields of PorDataStruct, the vendor
 * key (field "0"), the depth books by level (field "1001" and field "241", each level a
 * StockQuote holding both sides) and the latest trade (field "1002").
 */
public class GreyMarketDataStruct extends PorDataStruct {

    private String vendor = "";
    private Map askDepth = new HashMap();
    private Map bidDepth = new HashMap();
    private List ticks = new ArrayList();

    public GreyMarketDataStruct(String code) {
        super(code);
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setAskDepth(Map askDepth) {
        this.askDepth = askDepth == null ? new HashMap() : askDepth;
    }

    public void setBidDepth(Map bidDepth) {
        this.bidDepth = bidDepth == null ? new HashMap() : bidDepth;
    }

    /** Levels of field "1001": the volumes shown beside a single best bid and ask. */
    public Map getQuoteMap() {
        return askDepth;
    }

    /** Levels of field "241": the full bid/ask book. */
    public Map getBidAskMap() {
        return bidDepth;
    }

    public List getTicks() {
        return ticks;
    }

    public void setTicks(List ticks) {
        this.ticks = ticks == null ? new ArrayList() : ticks;
    }

    /** No nominal price: the vendor has not traded the stock. */
    public boolean isNoData() {
        return StringUtil.isBlank(getNominal());
    }

    /** Only a best bid and ask, no depth book. */
    public boolean hasSingleBidAsk() {
        return bidDepth.isEmpty();
    }

    public boolean isBidAskEmpty() {
        return StringUtil.isBlank(getBid()) && StringUtil.isBlank(getAsk()) && askDepth.isEmpty()
                && bidDepth.isEmpty();
    }

    /** Neither a price nor a bid or ask to trade on. */
    public boolean isQuoteEmpty() {
        return isNoData() && isBidAskEmpty();
    }
}
