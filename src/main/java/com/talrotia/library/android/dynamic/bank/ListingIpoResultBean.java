/*
 * Top-level result of the IPO listing response: the listing array, a remark and the response
 * timestamp, all read-only once Gson has filled them.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListingIpoResultBean {

    @SerializedName("listing")
    private List<ListingIPOBean> listing;
    @SerializedName("remark")
    private String remark;
    @SerializedName("timestamp")
    private String timestamp;

    public List<ListingIPOBean> getListing() {
        return listing;
    }

    public String getRemark() {
        return remark;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Printing listing calls each ListingIPOBean.toString, so the output grows long with many
     * entries.
     */
    @Override
    public String toString() {
        return "ListingIpoResultBean{" +
                "listing=" + listing +
                ", remark='" + remark + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
