/*
 * Gson model for a pre-listing reply: the list of entries under "prelisting" and a remark string.
 * Each entry maps the hkexid, first and latest posting dates, listing status, Chinese and English
 * names, board and nature from the lower-case JSON keys.
 */
package com.talrotia.library.mq.calendar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreListingResponse {

    @SerializedName("prelisting")
    @Expose
    private List<ListingItem> preListings = null;
    @SerializedName("remark")
    @Expose
    private String remark;

    /**
     * Returns the raw List, so callers must cast its elements to ListingItem; the value stays null
     * when the reply has no prelisting key.
     */
    public List getPreListings() {
        return preListings;
    }

    public static class ListingItem {

        @SerializedName("hkexid")
        @Expose
        private String hkexId;
        @SerializedName("firstpostingdate")
        @Expose
        private String firstPostingDate;
        @SerializedName("latestpostingdate")
        @Expose
        private String latestPostingDate;
        @SerializedName("liststatus")
        @Expose
        private String listStatus;
        @SerializedName("namechi")
        @Expose
        private String chineseName;
        @SerializedName("nameeng")
        @Expose
        private String englishName;
        @SerializedName("board")
        @Expose
        private String board;
        @SerializedName("nature")
        @Expose
        private String nature;

        public String getBoard() {
            return board;
        }

        public String getFirstPostingDate() {
            return firstPostingDate;
        }

        public String getLatestPostingDate() {
            return latestPostingDate;
        }

        public String getListStatus() {
            return listStatus;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getEnglishName() {
            return englishName;
        }
    }
}
