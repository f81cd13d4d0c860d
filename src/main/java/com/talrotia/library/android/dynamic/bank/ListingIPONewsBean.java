/*
 * Holds one news item attached to an IPO listing, with every JSON value kept as a String, flags
 * and dates included. The class has getters only and no setters, so its fields are filled only by
 * Gson's reflective parsing.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

public class ListingIPONewsBean {

    /**
     * The JSON key is capitalised while the field is not; the annotation bridges the two.
     */
    @SerializedName("BreakingNews")
    private String breakingNews;
    @SerializedName("contentReady")
    private String contentReady;
    @SerializedName("datatype")
    private String datatype;
    @SerializedName("headline")
    private String headline;
    @SerializedName("language")
    private String language;
    @SerializedName("newsDate")
    private String newsDate;
    @SerializedName("newsID")
    private String newsID;
    @SerializedName("packageCd")
    private String packageCd;
    @SerializedName("refID")
    private String refID;
    /**
     * Kept as the raw string from the JSON; nothing here checks or loads it.
     */
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @SerializedName("topic")
    private String topic;
    @SerializedName("topicID")
    private String topicID;

    public String getBreakingNews() {
        return breakingNews;
    }

    public String getContentReady() {
        return contentReady;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getHeadline() {
        return headline;
    }

    public String getLanguage() {
        return language;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getNewsID() {
        return newsID;
    }

    public String getPackageCd() {
        return packageCd;
    }

    public String getRefID() {
        return refID;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTopic() {
        return topic;
    }

    public String getTopicID() {
        return topicID;
    }

}
