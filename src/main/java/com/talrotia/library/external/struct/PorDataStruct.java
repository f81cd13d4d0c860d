/*
 * Holds one stock's quote as a flat set of display strings, each with a plain getter and setter.
 * Three fields are not text: the section number, the vcmIndicator flag and the changed flag. Every
 * text field starts as an empty string, so a fresh object reads back "" rather than null until a
 * setter stores something else. The setters store whatever they are given, null included, without
 * checks. Only getName works out a value, falling back from the single name to a pick among the
 * three language names. GreyMarketDataStruct reads nominal, bid and ask through the getters to
 * decide whether a quote is empty.
 */
package com.talrotia.library.external.struct;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppGlobals;

/**
 * One stock row of a list, watchlist or portfolio: quote fields as display text, set by the
 * parsers and read by the adapters. Text fields start empty.
 */
public class PorDataStruct extends DataStruct {

    private String aStock = "";
    private String adrChgPercent = "";
    private String adrPrvClose = "";
    private String ashareEvent = "";
    /**
     * GreyMarketDataStruct.isBidAskEmpty checks ask and bid with StringUtil.isBlank, so the
     * default "" counts there as no quote.
     */
    private String ask = "";
    private String available_tr_days = "";
    private String bid = "";
    private String call_price = "";
    private String cas_on = "";
    /**
     * The four changewithin fields are separate strings; nothing here derives one from another or
     * from chg.
     */
    private String changewithin15min = "";
    private String changewithin1hr = "";
    private String changewithin30min = "";
    private String changewithin5min = "";
    /**
     * chg and chgPercent are set on their own. Setting one does not update the other, since no
     * code here computes either.
     */
    private String chg = "";
    private String chgPercent = "";
    /**
     * changed defaults to false; it is written by setChange and read by isChanged, whose names
     * differ from the field's.
     */
    private boolean changed;
    /**
     * code stays "" when the no-argument constructor is used, until setCode is called.
     */
    private String code = "";
    private String codeType = "";
    private String codeType4SZ_HK = "";
    private String corderNO = "";
    private String cornerstone = "";
    private String currency = "";
    private String date = "";
    private String delta = "";
    private String e_r = "";
    private String event = "";
    private String ex_price = "";
    private String fin_status = "";
    private String fluc = "";
    private String gearing_r = "";
    private String gearing_r_per = "";
    private String handingfee = "";
    private String high = "";
    private String hk_ip_date = "";
    private String iV = "";
    private String iep = "";
    private String iev = "";
    private String itr_otr = "";
    private String last_trade_date = "";
    private String limitState = "";
    private String limit_up = "";
    private String low = "";
    private String lower_distrike = "";
    private String lpl = "";
    /**
     * lplPre, o_qty_pre and to_call_pre sit beside lpl, o_qty and to_call; no code here copies a
     * value between a field and its _pre partner.
     */
    private String lplPre = "";
    private String mktCap = "";
    private String moneyness = "";
    private String mthHigh = "";
    private String mthLow = "";
    /**
     * name overrides the three language names below. It stays "" unless setName is called, and
     * while it is empty getName falls back.
     */
    private String name = "";
    private String name_en = "";
    private String name_sc = "";
    private String name_tc = "";
    /**
     * nominal also decides GreyMarketDataStruct.isNoData, which treats a blank nominal as no data.
     */
    private String nominal = "";
    private String open = "";
    private String o_qty = "";
    private String o_qty_pre = "";
    private String p_return = "";
    private String peRatio = "";
    private String pos_on = "";
    /**
     * The seven post fields are kept apart from high, low, volume, turnover, nominal and chg;
     * nothing here fills one group from the other.
     */
    private String postChg = "";
    private String postChgPercent = "";
    private String postHigh = "";
    private String postLow = "";
    private String postNominal = "";
    private String postTurnover = "";
    private String postVolume = "";
    /**
     * The seven pre fields, like the post ones, are independent of the plain fields of the same
     * name.
     */
    private String preChg = "";
    private String preChgPercent = "";
    private String preHigh = "";
    private String preLow = "";
    private String preNominal = "";
    private String preTurnover = "";
    private String preVolume = "";
    private String premium = "";
    private String priceAvg = "";
    private String prvClose = "";
    private String s_Premium = "";
    /**
     * The four s_ulyasset_name fields are plain text with no fallback among them, unlike getName.
     */
    private String s_ulyasset_name = "";
    private String s_ulyasset_nameEN = "";
    private String s_ulyasset_nameSC = "";
    private String s_ulyasset_nameTC = "";
    private String sec_type = "";
    /**
     * section is an int that defaults to 0, not text; it changes only through setSection.
     */
    private int section;
    private String shortSell = "";
    private String shrHld = "";
    private String spcl_order = "";
    private String suspend = "";
    private String szProInvester = "";
    private String to_call = "";
    private String to_call_pre = "";
    private String to_strike = "";
    private String turnover = "";
    private String up_distrike = "";
    /**
     * vcmIndicator defaults to false. Its getter is getVcmIndicator, not the is form the changed
     * flag uses.
     */
    private boolean vcmIndicator;
    private String volume = "";
    private String volume_ratio = "";
    private String vwap = "";
    private String wkHigh52 = "";
    private String wkLow52 = "";
    private String yield = "";

    /**
     * Leaves every field at its default, so getCode returns "" until setCode is called.
     */
    public PorDataStruct() {
    }

    public PorDataStruct(String code) {
        // Stores the code as given; a null argument replaces the "" default with null.
        this.code = code;
    }

    public String getAStock() {
        return aStock;
    }

    public void setAStock(String aStock) {
        this.aStock = aStock;
    }

    public String getAdrChgPercent() {
        return adrChgPercent;
    }

    public void setAdrChgPercent(String adrChgPercent) {
        this.adrChgPercent = adrChgPercent;
    }

    public String getAdrPrvClose() {
        return adrPrvClose;
    }

    public void setAdrPrvClose(String adrPrvClose) {
        this.adrPrvClose = adrPrvClose;
    }

    public String getAshareEvent() {
        return ashareEvent;
    }

    public void setAshareEvent(String ashareEvent) {
        this.ashareEvent = ashareEvent;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        // Stores the value as given. A later GreyMarketDataStruct.isBidAskEmpty call sees exactly
        // this value.
        this.ask = ask;
    }

    public String getAvailable_tr_days() {
        return available_tr_days;
    }

    public void setAvailable_tr_days(String available_tr_days) {
        this.available_tr_days = available_tr_days;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        // Like setAsk, stores the value as given for GreyMarketDataStruct's bid checks.
        this.bid = bid;
    }

    public String getCall_price() {
        return call_price;
    }

    public void setCall_price(String call_price) {
        this.call_price = call_price;
    }

    public String getCas_on() {
        return cas_on;
    }

    public void setCas_on(String cas_on) {
        this.cas_on = cas_on;
    }

    public String getChangewithin15min() {
        return changewithin15min;
    }

    public void setChangewithin15min(String changewithin15min) {
        this.changewithin15min = changewithin15min;
    }

    public String getChangewithin1hr() {
        return changewithin1hr;
    }

    public void setChangewithin1hr(String changewithin1hr) {
        this.changewithin1hr = changewithin1hr;
    }

    public String getChangewithin30min() {
        return changewithin30min;
    }

    public void setChangewithin30min(String changewithin30min) {
        this.changewithin30min = changewithin30min;
    }

    public String getChangewithin5min() {
        return changewithin5min;
    }

    public void setChangewithin5min(String changewithin5min) {
        this.changewithin5min = changewithin5min;
    }

    public String getChg() {
        return chg;
    }

    public void setChg(String chg) {
        // Does not touch chgPercent; callers that show both must set both.
        this.chg = chg;
    }

    public String getChgPercent() {
        return chgPercent;
    }

    public void setChgPercent(String chgPercent) {
        this.chgPercent = chgPercent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Replaces the code passed to the constructor; nothing else here keys on it.
        this.code = code;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCodeType4SZ_HK() {
        return codeType4SZ_HK;
    }

    public void setCodeType4SZ_HK(String codeType4SZ_HK) {
        this.codeType4SZ_HK = codeType4SZ_HK;
    }

    public String getCorderNO() {
        return corderNO;
    }

    public void setCorderNO(String corderNO) {
        this.corderNO = corderNO;
    }

    public String getCornerstone() {
        return cornerstone;
    }

    public void setCornerstone(String cornerstone) {
        this.cornerstone = cornerstone;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getE_r() {
        return e_r;
    }

    public void setE_r(String e_r) {
        this.e_r = e_r;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEx_price() {
        return ex_price;
    }

    public void setEx_price(String ex_price) {
        this.ex_price = ex_price;
    }

    public String getFin_status() {
        return fin_status;
    }

    public void setFin_status(String fin_status) {
        this.fin_status = fin_status;
    }

    public String getFluc() {
        return fluc;
    }

    public void setFluc(String fluc) {
        this.fluc = fluc;
    }

    public String getGearing_r() {
        return gearing_r;
    }

    public void setGearing_r(String gearing_r) {
        this.gearing_r = gearing_r;
    }

    public String getGearing_r_per() {
        return gearing_r_per;
    }

    public void setGearing_r_per(String gearing_r_per) {
        this.gearing_r_per = gearing_r_per;
    }

    public String getHandingfee() {
        return handingfee;
    }

    public void setHandingfee(String handingfee) {
        this.handingfee = handingfee;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getHk_ip_date() {
        return hk_ip_date;
    }

    public void setHk_ip_date(String hk_ip_date) {
        this.hk_ip_date = hk_ip_date;
    }

    public String getIV() {
        return iV;
    }

    public void setIV(String iV) {
        this.iV = iV;
    }

    public String getIep() {
        return iep;
    }

    public void setIep(String iep) {
        this.iep = iep;
    }

    public String getIev() {
        return iev;
    }

    public void setIev(String iev) {
        this.iev = iev;
    }

    public String getItr_otr() {
        return itr_otr;
    }

    public void setItr_otr(String itr_otr) {
        this.itr_otr = itr_otr;
    }

    public String getLast_trade_date() {
        return last_trade_date;
    }

    public void setLast_trade_date(String last_trade_date) {
        this.last_trade_date = last_trade_date;
    }

    public String getLimitState() {
        return limitState;
    }

    public void setLimitState(String limitState) {
        this.limitState = limitState;
    }

    public String getLimit_up() {
        return limit_up;
    }

    public void setLimit_up(String limit_up) {
        this.limit_up = limit_up;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getLower_distrike() {
        return lower_distrike;
    }

    public void setLower_distrike(String lower_distrike) {
        this.lower_distrike = lower_distrike;
    }

    public String getLpl() {
        return lpl;
    }

    public void setLpl(String lpl) {
        this.lpl = lpl;
    }

    public String getLplPre() {
        return lplPre;
    }

    public void setLplPre(String lplPre) {
        this.lplPre = lplPre;
    }

    public String getMktCap() {
        return mktCap;
    }

    public void setMktCap(String mktCap) {
        this.mktCap = mktCap;
    }

    public String getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public String getMthHigh() {
        return mthHigh;
    }

    public void setMthHigh(String mthHigh) {
        this.mthHigh = mthHigh;
    }

    public String getMthLow() {
        return mthLow;
    }

    public void setMthLow(String mthLow) {
        this.mthLow = mthLow;
    }

    /** The name set, else the one of the app's language among the three a US quote gives. */
    public String getName() {
        // TextUtils.isEmpty is true for both null and "", so an empty or null name falls back to
        // the three language fields. For example, after setName("X") the result is "X" whatever
        // name_tc, name_sc and name_en hold.
        return TextUtils.isEmpty(name) ? AppGlobals.pickLocalizedText(name_tc, name_sc, name_en) : name;
    }

    public void setName(String name) {
        // Setting "" or null turns the fallback back on for getName.
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        // name_en only matters to getName while name is empty; getName_en itself returns it
        // unchanged.
        this.name_en = name_en;
    }

    public String getName_sc() {
        return name_sc;
    }

    public void setName_sc(String name_sc) {
        // name_sc is passed to the localized pick only while name is empty.
        this.name_sc = name_sc;
    }

    public String getName_tc() {
        return name_tc;
    }

    public void setName_tc(String name_tc) {
        // name_tc is likewise used only as a fallback for getName.
        this.name_tc = name_tc;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        // Changing nominal also changes what GreyMarketDataStruct.isNoData and isQuoteEmpty
        // return.
        this.nominal = nominal;
    }

    public String getO_qty() {
        return o_qty;
    }

    public void setO_qty(String o_qty) {
        this.o_qty = o_qty;
    }

    public String getO_qty_pre() {
        return o_qty_pre;
    }

    public void setO_qty_pre(String o_qty_pre) {
        this.o_qty_pre = o_qty_pre;
    }

    public String getP_return() {
        return p_return;
    }

    public void setP_return(String p_return) {
        this.p_return = p_return;
    }

    public String getPeRatio() {
        return peRatio;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public String getPos_on() {
        return pos_on;
    }

    public void setPos_on(String pos_on) {
        this.pos_on = pos_on;
    }

    public String getPostChg() {
        return postChg;
    }

    public void setPostChg(String postChg) {
        // The post setters affect only their own field; chg, chgPercent and the other plain fields
        // are left as they are.
        this.postChg = postChg;
    }

    public String getPostChgPercent() {
        return postChgPercent;
    }

    public void setPostChgPercent(String postChgPercent) {
        this.postChgPercent = postChgPercent;
    }

    public String getPostHigh() {
        return postHigh;
    }

    public void setPostHigh(String postHigh) {
        this.postHigh = postHigh;
    }

    public String getPostLow() {
        return postLow;
    }

    public void setPostLow(String postLow) {
        this.postLow = postLow;
    }

    public String getPostNominal() {
        return postNominal;
    }

    public void setPostNominal(String postNominal) {
        this.postNominal = postNominal;
    }

    public String getPostTurnover() {
        return postTurnover;
    }

    public void setPostTurnover(String postTurnover) {
        this.postTurnover = postTurnover;
    }

    public String getPostVolume() {
        return postVolume;
    }

    public void setPostVolume(String postVolume) {
        this.postVolume = postVolume;
    }

    public String getPreChg() {
        return preChg;
    }

    public void setPreChg(String preChg) {
        // The pre setters likewise change only their own field.
        this.preChg = preChg;
    }

    public String getPreChgPercent() {
        return preChgPercent;
    }

    public void setPreChgPercent(String preChgPercent) {
        this.preChgPercent = preChgPercent;
    }

    public String getPreHigh() {
        return preHigh;
    }

    public void setPreHigh(String preHigh) {
        this.preHigh = preHigh;
    }

    public String getPreLow() {
        return preLow;
    }

    public void setPreLow(String preLow) {
        this.preLow = preLow;
    }

    public String getPreNominal() {
        return preNominal;
    }

    public void setPreNominal(String preNominal) {
        this.preNominal = preNominal;
    }

    public String getPreTurnover() {
        return preTurnover;
    }

    public void setPreTurnover(String preTurnover) {
        this.preTurnover = preTurnover;
    }

    public String getPreVolume() {
        return preVolume;
    }

    public void setPreVolume(String preVolume) {
        this.preVolume = preVolume;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPriceAvg() {
        return priceAvg;
    }

    public void setPriceAvg(String priceAvg) {
        this.priceAvg = priceAvg;
    }

    public String getPrvClose() {
        return prvClose;
    }

    public void setPrvClose(String prvClose) {
        this.prvClose = prvClose;
    }

    public String getS_Premium() {
        return s_Premium;
    }

    public void setS_Premium(String s_Premium) {
        this.s_Premium = s_Premium;
    }

    public String getS_ulyasset_name() {
        return s_ulyasset_name;
    }

    public void setS_ulyasset_name(String s_ulyasset_name) {
        this.s_ulyasset_name = s_ulyasset_name;
    }

    public String getS_ulyasset_nameEN() {
        return s_ulyasset_nameEN;
    }

    public void setS_ulyasset_nameEN(String s_ulyasset_nameEN) {
        this.s_ulyasset_nameEN = s_ulyasset_nameEN;
    }

    public String getS_ulyasset_nameSC() {
        return s_ulyasset_nameSC;
    }

    public void setS_ulyasset_nameSC(String s_ulyasset_nameSC) {
        this.s_ulyasset_nameSC = s_ulyasset_nameSC;
    }

    public String getS_ulyasset_nameTC() {
        return s_ulyasset_nameTC;
    }

    public void setS_ulyasset_nameTC(String s_ulyasset_nameTC) {
        this.s_ulyasset_nameTC = s_ulyasset_nameTC;
    }

    public String getSec_type() {
        return sec_type;
    }

    public void setSec_type(String sec_type) {
        this.sec_type = sec_type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        // Any int is accepted; no range is checked here.
        this.section = section;
    }

    public String getShortSell() {
        return shortSell;
    }

    public void setShortSell(String shortSell) {
        this.shortSell = shortSell;
    }

    public String getShrHld() {
        return shrHld;
    }

    public void setShrHld(String shrHld) {
        this.shrHld = shrHld;
    }

    public String getSpcl_order() {
        return spcl_order;
    }

    public void setSpcl_order(String spcl_order) {
        this.spcl_order = spcl_order;
    }

    public String getSuspend() {
        return suspend;
    }

    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }

    public String getSzProInvester() {
        return szProInvester;
    }

    public void setSzProInvester(String szProInvester) {
        this.szProInvester = szProInvester;
    }

    public String getTo_call() {
        return to_call;
    }

    public void setTo_call(String to_call) {
        this.to_call = to_call;
    }

    public String getTo_call_pre() {
        return to_call_pre;
    }

    public void setTo_call_pre(String to_call_pre) {
        this.to_call_pre = to_call_pre;
    }

    public String getTo_strike() {
        return to_strike;
    }

    public void setTo_strike(String to_strike) {
        this.to_strike = to_strike;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getUp_distrike() {
        return up_distrike;
    }

    public void setUp_distrike(String up_distrike) {
        this.up_distrike = up_distrike;
    }

    public boolean getVcmIndicator() {
        return vcmIndicator;
    }

    public void setVcmIndicator(boolean vcmIndicator) {
        // Stored as a plain boolean with no link to the text fields.
        this.vcmIndicator = vcmIndicator;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        // volume is separate from preVolume and postVolume; setting one leaves the others as they
        // are.
        this.volume = volume;
    }

    public String getVolume_ratio() {
        return volume_ratio;
    }

    public void setVolume_ratio(String volume_ratio) {
        this.volume_ratio = volume_ratio;
    }

    public String getVwap() {
        return vwap;
    }

    public void setVwap(String vwap) {
        this.vwap = vwap;
    }

    public String getWkHigh52() {
        return wkHigh52;
    }

    public void setWkHigh52(String wkHigh52) {
        this.wkHigh52 = wkHigh52;
    }

    public String getWkLow52() {
        return wkLow52;
    }

    public void setWkLow52(String wkLow52) {
        this.wkLow52 = wkLow52;
    }

    public String getYield() {
        return yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }
    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        // open is declared among the text fields and also starts as "".
        this.open = open;
    }

    /** Whether the row changed since it was last drawn (the adapter flashes it once). */
    public boolean isChanged() {
        // The flag stays true until setChange(false) is called; nothing here resets it on its own.
        return changed;
    }

    public void setChange(boolean changed) {
        // Only this setter changes the flag; none of the quote setters set it when a value
        // changes.
        this.changed = changed;
    }
}
