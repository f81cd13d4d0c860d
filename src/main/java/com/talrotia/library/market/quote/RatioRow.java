/*
 * Holds one labelled row: a width and height, a remark, and a buy and a sell amount kept as
 * strings. From the two amounts it derives whole-number buy and sell percentages. Both amount
 * setters recompute the percentages. They stay empty until both amounts are non-blank and their
 * sum is positive, and once set they add up to exactly 100.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.StringUtil;

public class RatioRow {
    private int width;
    private int height;
    private String name;
    private String remark;
    private String buyPercent;
    private String sellPercent;
    private String buyAmount;
    private String sellAmount;
    private boolean selected;

    public RatioRow(String n, int w, int h) {
        name = n;
        width = w;
        height = h;
        selected = false;
    }

    /**
     * Rebuilds both percentage strings from scratch. Each call first empties them, so a blank
     * amount or a total of zero or less leaves both empty instead of keeping older values.
     */
    private void calculatePercent() {
        buyPercent = "";
        sellPercent = "";
        if (!StringUtil.isBlank(buyAmount) && !StringUtil.isBlank(sellAmount)) {
            double buy = StringUtil.parseDoubleSafe(buyAmount);
            double sell = StringUtil.parseDoubleSafe(sellAmount);
            double total = buy + sell;
            if(total > 0){
                Double pre = (buy/total) * 100;
                // n is the buy share formatted with zero decimals and parsed back to an int; for
                // buy 300 and sell 100 the total is 400, the share is 75, and the row shows 75 and
                // 25.
                int n = StringUtil.parseIntSafe(StringUtil.formatFixed(pre, 0));
                double buyP = buy * 100 / total;
                double sellP = sell * 100 / total;
                // A non-zero side of at most one percent is forced to show as 1 (or buy as 99 when
                // sell is that side), so it never reads as 0; for buy 1 and sell 199 the buy share
                // is 0.5 and n becomes 1.
                if(0 < buyP && buyP <= 1){
                    n = 1;
                }else if(0 < sellP && sellP <= 1){
                    n = 99;
                }
                // A negative amount can push n below zero: buy -50 and sell 150 give a total of
                // 100 and n of -50, which becomes 0 here, so sell shows 100.
                if(n < 0){
                    n = 0;
                }
                buyPercent = n + "";
                sellPercent = (100 - n) + "";
            }
        }
    }

    /**
     * Each setter recomputes, so setting one amount while the other is still blank clears both
     * percentages.
     */
    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
        calculatePercent();
    }

    public void setSellAmount(String sellAmount) {
        this.sellAmount = sellAmount;
        calculatePercent();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getBuyPercent() {
        return buyPercent;
    }

    public String getSellPercent() {
        return sellPercent;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    public String getSellAmount() {
        return sellAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
