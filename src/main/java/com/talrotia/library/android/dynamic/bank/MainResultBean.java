/*
 * Wraps the filelist entries plus the resetForexCounterTime string.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc: 主数据GSON
 */
public class MainResultBean {

    List<MainBean> filelist;

    @SerializedName("resetForexCounterTime")
    String resetForexCounterTime;

    public List<MainBean> getFilelist() {
        return filelist;
    }

    public String getResetForexCounterTime() {
        return resetForexCounterTime;
    }

    /**
     * Prints only the entry count, such as 3 for three entries, or "null " with a trailing space
     * when filelist is absent.
     */
    @Override
    public String toString() {
        return filelist == null ? "null " : filelist.size() + "";
    }
}
