/*
 * Holds the banklist array of QuoteBean rows from the quote response.
 */
package com.talrotia.library.android.dynamic.bank;

import java.util.List;

/**
 * desc: 报价GSON
 */
public class QuoteResultBean {

    List<QuoteBean> banklist;


    public List<QuoteBean> getBanklist() {
        return banklist;
    }

}
