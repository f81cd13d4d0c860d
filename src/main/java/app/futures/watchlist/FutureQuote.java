/*
 * Holds one futures contract's quote as display-ready strings, filled by applyUpdate from the
 * keyed field map of a QuoteItem whose code matches, with numbers formatted to the decimal places
 * derived from the contract code. Chart updates arrive through applyChartUpdate. It merges I5
 * fields into the shared chart when the main or index side is active and the chart exists, and
 * otherwise queues them in pending lists that callers read through copy getters and empty with the
 * clear methods. The chart, entries, active flags and pending lists are guarded by the instance
 * lock, and each pending list is also locked on itself. getPrice picks a night-mode price from the
 * close and live values.
 */
package app.futures.watchlist;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.ExtraInfo;
import app.model.IntervalSeries;
import app.model.KeyedItems;
import app.model.TextRecord;
import app.res.StringRes2;
import chart.data.ChartDataContainer;
import chart.util.ChartDataUtil;
import quote.QuoteItem;

public class FutureQuote {

    /**
     * Replaced wholesale whenever an update carries field "422"; no merging is done here.
     */
    private IntervalSeries detail;

    public String getWaterState() {
        return waterState;
    }

    public String getOpenInterest() {
        return openInterest;
    }

    public String getSecondaryCode() {
        return secondaryCode;
    }

    public String getDivisor() {
        return divisor;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public String getTurnover() {
        return turnover;
    }

    public String getRatio() {
        return ratio;
    }

    public IntervalSeries getDetail() {
        return detail;
    }

    /**
     * Every pending-list method takes the instance lock first and then the list lock, so the two
     * locks are always acquired in the same order.
     */
    public synchronized boolean isMainPendingEmpty(){
        synchronized (mainPending){
            return mainPending.isEmpty();
        }
    }
    public synchronized boolean isIndexPendingEmpty(){
        synchronized (indexPending){
            return indexPending.isEmpty();
        }
    }

    public boolean isDayMode() {
        return dayMode;
    }

    /**
     * When a flag is false or chart is null, applyChartUpdate queues that side's I5 field maps
     * instead of merging them.
     */
    private volatile boolean mainActive;
    private volatile boolean indexActive;
    /**
     * Both quote sides pass through FutureUtil.formatValue; bid uses extraInfo's first value and
     * ask its second.
     */
    private String askPrice; //賣
    private String bidPrice;
    private volatile ChartDataContainer chart;
    private String change;
    private String changePercent;
    private String code;
    private volatile List entries = new ArrayList();
    private ExtraInfo extraInfo;
    /**
     * Stays "0" unless the two-argument constructor replaces it with
     * FutureUtil.getDecimalPattern(code); setCode does not change it.
     */
    private String group = "0";
    private KeyedItems depth;
    private String indexCode;
    private String high;
    private String lastPrice;
    private String low;
    /**
     * Selects the "dayChart" or "nightChart" key in applyChartUpdate, and getPrice returns a
     * number only when this is false.
     */
    private boolean dayMode = true;
    /**
     * Null means no value yet; getPrice falls back from live to close and then to NaN.
     */
    private Double liveValue = null;
    private Double closeValue = null;
    /**
     * Raw field maps held back until the chart side becomes active; only cleared by the clear
     * methods.
     */
    private final ArrayList indexPending = new ArrayList();
    private final ArrayList mainPending = new ArrayList();
    /**
     * -1 until updatePosition finds the code's suffix in FutureUtil's code map; a failed indexOf
     * also sets -1.
     */
    private int position = -1;
    private String nominal;
    private String openVolume;
    /**
     * Decimal places for formatFixed and formatNumber; 0 until a code is given.
     */
    private int precision;
    private String previousClose;
    private String secondaryCode;
    private String totalVolume;
    private String water;
    private String waterState;
    private String turnover;
    private String divisor;
    private String ratio;
    private String openInterest;

    public synchronized void setChart(ChartDataContainer chart) {
        this.chart = chart;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setLastPrice(String lastPrice) {
        this.lastPrice = lastPrice;
    }

    /**
     * Recomputes precision and position from the new code, but leaves group as it was.
     */
    public void setCode(String code) {
        this.code = code;
        precision = FutureUtil.getDecimalPlaces(code);
        this.updatePosition(code);
    }

    public synchronized void setEntries(List entries) {
        this.entries = entries;
    }

    public synchronized void setMainActive(boolean active) {
        this.mainActive = active;
    }

    public synchronized void setIndexActive(boolean active) {
        this.indexActive = active;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setCloseValue(Double closeValue) {
        this.closeValue = closeValue;
    }

    public void setLiveValue(Double liveValue) {
        this.liveValue = liveValue;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public void setSecondaryCode(String secondaryCode) {
        this.secondaryCode = secondaryCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public synchronized void addMainPending(Map  update) {
        synchronized (mainPending){
            this.mainPending.add(update);
        }
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public synchronized void addIndexPending(Map  update) {
        synchronized (indexPending){
            this.indexPending.add(update);
        }
    }

    public void applyUpdate(QuoteItem quoteItem) {
        // A null item or a different code leaves every field untouched. Each key below is applied
        // only when present, so a partial update keeps earlier values.
        if((quoteItem != null)&&(quoteItem.getCode().equals(this.code))){
            Map quote = quoteItem.getFields();
            if(quote.containsKey("422")){
                this.detail = (IntervalSeries) quote.get("422");
            }
            // Handled before the bid and ask keys so that prices arriving in the same update use
            // the new extraInfo. A null value becomes an empty ExtraInfo rather than null.
            if (quote.containsKey("119")) {
                this.extraInfo = (quote.get("119") == null)?new ExtraInfo():(ExtraInfo)quote.get("119");
            }
            if (quote.containsKey("53")) {
                // A null value becomes "" before formatting; any other value is turned into text
                // by string concatenation.
                this.bidPrice = quote.get("53") == null ? "" : quote.get("53") + "";
                this.bidPrice = FutureUtil.formatValue(this.bidPrice, this.extraInfo == null ? null : this.extraInfo.getFirst(), quoteItem.getCode());
            }
            if (quote.containsKey("52")) {
                this.askPrice = quote.get("52") == null ? "" : quote.get("52") + "";
                this.askPrice = FutureUtil.formatValue(this.askPrice, this.extraInfo == null ? null : this.extraInfo.getSecond(), quoteItem.getCode());
            }
            if (quote.containsKey("34")) {
                this.nominal = StringUtil.formatFixed(quote.get("34"), this.precision);
            }
            // The sign of the formatted water value chooses the label, with 0.0 as the parse
            // default. For example, "-2.50" gives the low label, "3" the high label, and "" or "0"
            // the premium label.
            if (quote.containsKey("409")) {
                this.water = quote.get("409") == null ? "" : StringUtil.formatDecimal(quote.get("409"), this.precision, true);
                double waterValue = StringUtil.parseDoubleWithDefault(water, 0.0D);
                if (waterValue > 0) {
                    this.waterState = AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_high);
                } else if (waterValue < 0) {
                    this.waterState = AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_low);
                } else {
                    this.waterState = AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_premium);
                }
            }
            if (quote.containsKey("40")) {
                this.change = StringUtil.formatNumber(quote.get("40"), this.precision, true);
            }
            if (quote.containsKey("36")) {
                // The percentage always uses 2 decimals, independent of the contract precision.
                this.changePercent = StringUtil.formatPercent(quote.get("36"), 2, true);
            }
            if (quote.containsKey("54")) {
                this.previousClose = StringUtil.formatFixed(quote.get("54"), this.precision);
            }
            if (quote.containsKey("41")) {
                this.high = StringUtil.formatFixed(quote.get("41"), this.precision);
            }
            if (quote.containsKey("42")) {
                this.low = StringUtil.formatFixed(quote.get("42"), this.precision);
            }
            if (quote.containsKey("49")) {
                this.lastPrice = StringUtil.formatFixed(quote.get("49"), this.precision);
            }

            // Turnover and divisor may arrive in separate updates, so ratio is recomputed whenever
            // either arrives, using the other's stored value. It keeps its previous value when
            // either is empty or the divisor is zero. For example, turnover 1500 and divisor 1000
            // give 1.5 at 3 decimals.
            if (quote.containsKey("38")) {
                this.turnover = StringUtil.formatFixed(quote.get("38"), 0);
                if ((!TextUtils.isEmpty(divisor)) && (!TextUtils.isEmpty(turnover)) && (Double.parseDouble(divisor) != 0)) {
                    this.ratio = StringUtil.formatFixed(Double.parseDouble(turnover) / Double.parseDouble(divisor), 3);
                }
            }
            // Runs after the turnover key, so when both arrive together the final ratio uses the
            // new divisor.
            if (quote.containsKey("39")) {
                divisor = StringUtil.formatFixed(quote.get("39"), 0);
                if ((!TextUtils.isEmpty(divisor)) && (!TextUtils.isEmpty(turnover)) && (Double.parseDouble(divisor) != 0)) {
                    this.ratio = StringUtil.formatFixed(Double.parseDouble(turnover) / Double.parseDouble(divisor), 3);
                }
            }

            if (quote.containsKey("123")) {//未平倉
                this.openInterest = StringUtil.formatFixed(quote.get("123"), 0);
            }
            if (quote.containsKey("125")) {
                this.totalVolume = StringUtil.formatFixed(quote.get("125"), 0);
            }
            if (quote.containsKey("126")) {
                this.openVolume = StringUtil.formatFixed(quote.get("126"), 0);
            }
            // The first depth payload object becomes depth itself. Later payloads overwrite
            // matching keys, add new ones, and never remove keys that are absent.
            if ((quote.containsKey("120")) && (quote.get("120") != null)) {

                KeyedItems blockTrade = (KeyedItems) quote.get("120");
                if (this.depth == null) {
                    this.depth = blockTrade;
                } else {
                    for (String temp : (Set<String>) blockTrade.getItemsByKey().keySet()) {
                        this.depth.getItemsByKey().put(temp, (TextRecord) blockTrade.getItemsByKey().get(temp));
                    }
                }
            }
        }
    }

    /**
     * Splits on "." and uses the part before the first dot as the code-map key, then looks for the
     * part after it in the returned list. For example, "ABC.X1" looks up key "ABC" and takes the
     * index of "X1". If the key has no list, position is left unchanged.
     */
    public void updatePosition(String code) {
        //根據code找出所在位置
        if ((!TextUtils.isEmpty(code)) && (FutureUtil.getCodeMap() != null)) {
            String[] temp1 = code.split("\\.");
            List temp = (List) FutureUtil.getCodeMap().get(temp1[0]);
            if (temp != null) {
                position = temp.indexOf(temp1[1]);
            }
        }
    }

    /**
     * Only items carrying "I5" are handled. The main case is tested first, so a product code that
     * both ends with this code and equals indexCode goes to the "default" series. On a merge, this
     * code is recorded under the day or night chart key in pendingUpdateState so the caller knows
     * which chart changed.
     */
    public void applyChartUpdate(QuoteItem quoteItem, HashMap pendingUpdateState) {
        if((quoteItem != null)&&(!TextUtils.isEmpty(quoteItem.getCode()))) {
            if (quoteItem.getFields().containsKey("I5")) {
                String productCode = quoteItem.getCode();
                String chartType = this.dayMode ? "dayChart" : "nightChart";
                if (productCode.endsWith(this.code)) {
                    // Holding the instance lock keeps the null and active check and the merge
                    // atomic with respect to setChart, setMainActive and getChart.
                    synchronized (this) {
                        if ((chart != null) && (mainActive)) {
                            this.chart = ChartDataUtil.mergeUpdate(this.chart, "default", productCode, "I5", quoteItem.getFields(), false);
                            pendingUpdateState.put(chartType, this.code);
                        } else {
                            addMainPending(quoteItem.getFields());
                        }
                    }
                } else if (productCode.equals(indexCode)) {
                    // Mirrors the main branch, but merges into the "index" series and queues into
                    // indexPending.
                    synchronized (this) {
                        if ((chart != null) && (indexActive)) {
                            this.chart = ChartDataUtil.mergeUpdate(this.chart, "index", productCode, "I5", quoteItem.getFields(), false);
                            pendingUpdateState.put(chartType, this.code);
                        } else {
                            addIndexPending(quoteItem.getFields());
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the queue in place; copies already handed out by getMainPendingList are unaffected.
     */
    public synchronized void clearMainPending() {
        synchronized (mainPending){
            this.mainPending.clear();
        }
    }

    /**
     * After a left swipe only the close value is used. Any other direction prefers the live value
     * and falls back to close; for example, live null and close 101.5 gives 101.5. Day mode, or
     * both values null, gives NaN.
     */
    public Double getPrice() {
        if (!this.dayMode) {
            Double priceTmp;
            if (FutureUtil.swipeDirection == FutureUtil.DIRECTION_LEFT) {
                priceTmp = closeValue;
            } else {
                priceTmp = liveValue;
                if (priceTmp == null) {
                    priceTmp = closeValue;
                }
            }
            return priceTmp != null ? priceTmp : Double.NaN;
        }
        return Double.NaN;
    }

    public synchronized void clearIndexPending() {
        synchronized (indexPending){
            this.indexPending.clear();
        }

    }


    public String getAskPrice() {
        return askPrice;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public synchronized ChartDataContainer getChart() {
        return this.chart;
    }

    public String getChange() {
        return change;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getCode() {
        return code;
    }

    public int getPrecision() {
        return precision;
    }

    public synchronized List getEntries() {
        return entries;
    }

    public KeyedItems getDepth() {
        return depth;
    }

    /**
     * Returns a snapshot copy, so callers can iterate while new updates are being queued.
     */
    public synchronized List getMainPendingList() {
        synchronized (mainPending){
            return new ArrayList(mainPending);
        }
    }

    public String getTotalVolume() {
        return totalVolume;
    }

    /**
     * Same snapshot behaviour as getMainPendingList, for the index queue.
     */
    public synchronized  List getIndexPendingList() {
        synchronized (indexPending){
            return new ArrayList(indexPending);
        }
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public int getPosition() {
        return position;
    }

    public String getOpenVolume() {
        return openVolume;
    }

    public String getNominal() {
        return nominal;
    }

    public String getPreviousClose() {
        return previousClose;
    }

    public String getGroup() {
        return group;
    }

    public String getWater() {
        return water;
    }

    @Override
    public String toString() {
        return code + "   nominal:" + nominal + "   chg:" + change;
    }


    /**
     * Leaves code null, precision 0, position -1, group "0" and dayMode true until setters run.
     */
    public FutureQuote() {
    }

    /**
     * Unlike setCode, this also derives group from the code.
     */
    public FutureQuote(boolean dayMode, String code) {
        this.dayMode = dayMode;
        this.code = code;
        this.precision = FutureUtil.getDecimalPlaces(code);
        this.group = FutureUtil.getDecimalPattern(code);
        this.updatePosition(code);
    }
}
