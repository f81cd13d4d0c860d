/*
 * Describes one bank row in a quote list: its id, display flags, links and an optional window
 * during which it counts as new.
 */
package com.talrotia.library.android.dynamic.bank;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc: 报价bean
 */
public class QuoteBean {
    /**
     * Bound to the JSON key bappID, not bankID, so the field name and the key differ.
     */
    @SerializedName("bappID")
    String bankID;
    @SerializedName("linkable")
    boolean linkable;
    @SerializedName("separator")
    boolean separator;

    @SerializedName("links")
    public List<LinkBean> links;
    String newStartTime;
    String newEndTime;
    @SerializedName("serverShortForm")
    String serverShortForm;


    public String getBankID() {
        return bankID;
    }

    public List<LinkBean> getLinkBeanList() {
        return links;
    }

    public String getNewStartTime() {
        return newStartTime;
    }

    public String getServerShortForm() {
        return serverShortForm;
    }

    public boolean isLinkable() {
        return linkable;
    }

    /**
     * Returns true when either bound is empty, so a bank with no window always counts as new.
     * Otherwise both strings are parsed as epoch milliseconds and compared with exclusive bounds:
     * start 1000 and end 2000 give true at 1500 but false at exactly 1000 or 2000.
     */
    public boolean isNewBank() {
        long now = System.currentTimeMillis();
        if (TextUtils.isEmpty(newStartTime) || TextUtils.isEmpty(newEndTime)) {
            return true;
        }
        long start = StringUtil.parseLongSafe(newStartTime);
        long end = StringUtil.parseLongSafe(newEndTime);
        if (now > start && now < end) {
            return true;
        }
        return false;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }


    public void setLinksBean(List<LinkBean> linksBean) {
        this.links = linksBean;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }
}
