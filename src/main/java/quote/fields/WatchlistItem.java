/*
 * Plain holder for one watchlist row. It keeps last price, change, change rate, previous close,
 * high, volume, amount, name and time as ready-made strings, plus an optional CountTotals detail.
 * All the string fields start as empty strings, so the getters return "" rather than null until a
 * setter runs.
 */
package quote.fields;

import com.talrotia.library.android.util.StringUtil;

import java.text.SimpleDateFormat;

import app.model.CountTotals;

/**
 * 列表中的基本值
 */
public class WatchlistItem {
    private String marketCode = "";
    private String prevClose = "";

    private String name = "";
    private String keyCode = "";

    private String turnover = "";
    private String trend = "";

    private String high = "";
    private String lastPrice = "";
    private String time = "";
    private String change = "";

    private String changeRate = "";
    private String volumeText = "";
    private String amount = "";
    private String seq = "";
    private String note = "";
    /**
     * Stays null until setDetail is called, so callers of getDetail must handle null.
     */
    private CountTotals detail = null;

    private SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("HH:mm");


    /**
     * Values are returned exactly as they were set, with no parsing or formatting.
     */
    public String getLastPrice() {
        return lastPrice;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public String getVolumeText() {
        return volumeText;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getHigh() {
        return high;
    }

    public String getTime() {
        return time;
    }

    public CountTotals getDetail() {
        return detail;
    }

    public String getChange() {
        return change;
    }

    public void setLastPrice(String lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setChangeRate(String changeRate) {
        this.changeRate = changeRate;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public void setVolumeText(String volumeText) {
        this.volumeText = volumeText;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDetail(CountTotals detail) {
        this.detail = detail;
    }

    public void setChange(String change) {
        this.change = change;
    }
}
