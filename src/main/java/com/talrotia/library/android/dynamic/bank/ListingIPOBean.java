/*
 * Carries one IPO listing as parsed from JSON, with nearly every value, prices and rates included,
 * held as a raw String that callers must parse themselves. Most fields are bound by
 * @SerializedName and only read through getters. liststatus, serverTimestamp and isGreymarket also
 * have setters, so callers can change them after parsing. ListingIpoResultBean holds a list of
 * these, and each may carry its own list of ListingIPONewsBean items and an ordered fee table.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class ListingIPOBean {

    @SerializedName("code")
    private String code;                        //股票代码
    @SerializedName("namechi")
    private String namechi;                    //中文名称
    @SerializedName("nameeng")
    private String nameeng;                     //英文名称
    @SerializedName("listdate")
    private String listdate;                    //上市日期
    @SerializedName("listprice")
    private String listprice;                   //上市价格
    @SerializedName("offerp")
    private String offerp;
    @SerializedName("offerpv2")
    private String offerpv2;
    @SerializedName("admissionfee")
    private String admissionfee;
    @SerializedName("industry")
    private String industry;                    //行业
    @SerializedName("oversubscribtionrate")
    private String oversubscribtionrate;
    @SerializedName("onelotsuccessrate")
    private String onelotsuccessrate;
    @SerializedName("listmethod")
    private String listmethod;                  //上市方式
    @SerializedName("boardlot")
    private String boardlot;                    //买卖单位
    @SerializedName("guaranteeonelotsize")
    private String guaranteeonelotsize;
    @SerializedName("appperiod")
    private String appperiod;                   //认购时间
    @SerializedName("appstart")
    private String appstart;
    @SerializedName("append")
    private String append;
    @SerializedName("resdate")
    private String resdate;
    @SerializedName("ipotype")
    private String ipotype;

    private String serverTimestamp;             //记录服务器返回的时间

    /**
     * Starts false and changes through setGreymarket; the getter is isGreymarket() rather than a
     * get-prefixed name.
     */
    private boolean isGreymarket = false;

    public String getAdmissionfee() {
        return admissionfee;
    }

    public String getAppend() {
        return append;
    }

    public String getAppperiod() {
        return appperiod;
    }

    public String getAppstart() {
        return appstart;
    }

    public String getBoardlot() {
        return boardlot;
    }

    public String getCode() {
        return code;
    }

    public String getGuaranteeonelotsize() {
        return guaranteeonelotsize;
    }

    public String getIndustry() {
        return industry;
    }

    public String getIpotype() {
        return ipotype;
    }

    public String getListdate() {
        return listdate;
    }

    public String getListmethod() {
        return listmethod;
    }

    public String getListprice() {
        return listprice;
    }

    /**
     * Reads liststatus, which is declared further down the class together with subscriptionfee and
     * relatednews.
     */
    public String getListstatus() {
        return liststatus;
    }

    public String getNamechi() {
        return namechi;
    }

    public String getNameeng() {
        return nameeng;
    }

    public String getOfferp() {
        return offerp;
    }

    public String getOfferpv2() {
        return offerpv2;
    }

    public String getOnelotsuccessrate() {
        return onelotsuccessrate;
    }

    public String getOversubscribtionrate() {
        return oversubscribtionrate;
    }

    /**
     * May be null when the JSON has no relatednews key.
     */
    public List<ListingIPONewsBean> getRelatednews() {
        return relatednews;
    }

    public String getResdate() {
        return resdate;
    }

    public String getServerTimestamp() {
        return serverTimestamp;
    }

    /**
     * Returns the field itself rather than a copy, so edits by the caller change this bean.
     */
    public LinkedHashMap<String, String> getSubscriptionfee() {
        return subscriptionfee;
    }

    public boolean isGreymarket() {
        return isGreymarket;
    }

    public void setGreymarket(boolean greymarket) {
        isGreymarket = greymarket;
    }

    public void setListstatus(String liststatus) {
        this.liststatus = liststatus;
    }

    public void setServerTimestamp(String serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    /**
     * A LinkedHashMap keeps fee entries in the order Gson inserts them from the JSON object, so
     * iterating shows them in server order. Declaring the field after the methods does not affect
     * parsing.
     */
    @SerializedName("subscriptionfee")
    private LinkedHashMap<String, String> subscriptionfee;

    @SerializedName("relatednews")
    private List<ListingIPONewsBean> relatednews;

    @SerializedName("liststatus")
    private String liststatus;


    /**
     * Builds a one-line dump for logging. Null fields print as the text null, and offerpv2,
     * listmethod, ipotype, serverTimestamp and isGreymarket are not included. Each relatednews
     * item prints with Object's default toString, because ListingIPONewsBean does not override it.
     */
    @Override
    public String toString() {
        return "ListingIPOBean{" +
                "code='" + code + '\'' +
                ", namechi='" + namechi + '\'' +
                ", nameeng='" + nameeng + '\'' +
                ", listdate='" + listdate + '\'' +
                ", listprice='" + listprice + '\'' +
                ", offerp='" + offerp + '\'' +
                ", admissionfee='" + admissionfee + '\'' +
                ", industry='" + industry + '\'' +
                ", oversubscribtionrate='" + oversubscribtionrate + '\'' +
                ", onelotsuccessrate='" + onelotsuccessrate + '\'' +
                ", appperiod='" + appperiod + '\'' +
                ", appstart='" + appstart + '\'' +
                ", append='" + append + '\'' +
                ", resdate='" + resdate + '\'' +
                ", boardlot='" + boardlot + '\'' +
                ", guaranteeonelotsize='" + guaranteeonelotsize + '\'' +
                ", subscriptionfee=" + subscriptionfee +
                ", relatednews=" + relatednews +
                ", liststatus='" + liststatus + '\'' +
                '}';
    }
}
