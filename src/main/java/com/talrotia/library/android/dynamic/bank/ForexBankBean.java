/*
 * Plain mutable holder for one bank's quote on an exchange code: names, icons, update times, a
 * link list and four double rates. It has only getters and setters, with no derived values or
 * language selection, so each field reads back exactly as it was set. There are no SerializedName
 * annotations, so if Gson fills it the JSON keys must equal the field names, such as links and
 * nBidRate.
 */
package com.talrotia.library.android.dynamic.bank;

import java.util.List;

public class ForexBankBean {
    private String bankID;
    private String displayTime;
    private String exchangecode;
    private String gotoIcon;
    private String lastupdatetime;
    private boolean linkable;
    /**
     * Exposed as getLinkBeanList and setLinksBean. The names differ from the field, but both hand
     * the same list reference in and out without copying it.
     */
    private List<LinkBean> links;
    private String listIcon;
    private String name;
    private String shortName;
    /**
     * The rate doubles default to 0.0 when never set, which looks the same as a real zero rate.
     */
    private double nBidRate;
    private double nOfferRate;
    private double tBidRate;
    private double tOfferRate;

    public String getBankID() { return bankID; }
    public String getDisplayTime() { return displayTime; }
    public String getExchangecode() { return exchangecode; }
    public String getGotoIcon() { return gotoIcon; }
    public String getLastupdatetime() { return lastupdatetime; }
    public List<LinkBean> getLinkBeanList() { return links; }
    public String getListIcon() { return listIcon; }
    public String getName() { return name; }
    public String getShortName() { return shortName; }
    /**
     * The getter names keep the lowercase n and t prefixes of the fields, as in getnBidRate and
     * gettOfferRate.
     */
    public double getnBidRate() { return nBidRate; }
    public double getnOfferRate() { return nOfferRate; }
    public double gettBidRate() { return tBidRate; }
    public double gettOfferRate() { return tOfferRate; }
    public boolean isLinkable() { return linkable; }

    public void setBankID(String bankID) { this.bankID = bankID; }
    public void setDisplayTime(String displayTime) { this.displayTime = displayTime; }
    public void setExchangecode(String exchangecode) { this.exchangecode = exchangecode; }
    public void setGotoIcon(String gotoIcon) { this.gotoIcon = gotoIcon; }
    public void setLastupdatetime(String lastupdatetime) { this.lastupdatetime = lastupdatetime; }
    public void setLinkable(boolean linkable) { this.linkable = linkable; }
    public void setLinksBean(List<LinkBean> links) { this.links = links; }
    public void setListIcon(String listIcon) { this.listIcon = listIcon; }
    public void setName(String name) { this.name = name; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public void setnBidRate(double nBidRate) { this.nBidRate = nBidRate; }
    public void setnOfferRate(double nOfferRate) { this.nOfferRate = nOfferRate; }
    public void settBidRate(double tBidRate) { this.tBidRate = tBidRate; }
    public void settOfferRate(double tOfferRate) { this.tOfferRate = tOfferRate; }
}
