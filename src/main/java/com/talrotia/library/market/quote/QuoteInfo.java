package com.talrotia.library.market.quote;

import chart.data.ChartDataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain holder for one quote's fields, kept as strings, plus its chart price range.
 */
public class QuoteInfo {
    String code,name,remark,date,time,open,high,low,close,prevClose,ask,bid,turnover,market,currency,status;
    int index,size,count,start,end,decimals,flag;
    Object[] values;
    Map tags=new HashMap(), extras;
    public static class PriceRange{
        ChartDataContainer source;
        List items=new ArrayList();
        /**
         * NaN marks a range bound that has not been set yet; any comparison with NaN is false.
         */
        Double low=Double.NaN,high=Double.NaN;
    }
    PriceRange range=new PriceRange();
    int colorLevels[];
    int priceLevels[];
}
