package com.talrotia.library.market.quote;

import chart.data.ChartDataContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder for one quote's fields, kept as strings, plus its small chart's data.
 */
public class QuoteInfo {
    String code,name,remark,date,time,open,high,low,close,prevClose,ask,bid,turnover,market,currency,status;
    int index,size,count,start,end,decimals,flag;
    Object[] values;
    Map tags=new HashMap(), extras;
    /** The small chart's data at snapshot time; the preview draws it as the chart would. */
    public static class PriceRange{
        ChartDataContainer source, referenceData, secondaryData;
        /**
         * NaN until a step is known, which leaves the chart's own price step in place.
         */
        double priceStep=Double.NaN;
    }
    PriceRange range=new PriceRange();
    int colorLevels[];
    int priceLevels[];
}
