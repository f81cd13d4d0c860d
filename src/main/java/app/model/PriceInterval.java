/*
 * Describes one price interval: a sequence number, start and end times, and reference, low and
 * upper prices as text, plus indicator and confirmed flags. IntervalSeries dedupes on seqNo, sorts
 * on startTime read as HH:mm:ss, and searches on indicator.
 */
package app.model;

public class PriceInterval {
    /**
     * Text fields start as empty strings rather than null. A fresh interval therefore has no seqNo
     * for IntervalSeries to dedupe on, and an unset startTime fails to parse when IntervalSeries
     * sorts.
     */
    String seqNo = "";
    String startTime = "";
    String endTime = "";
    String refPrice = "";
    String lowPrice = "";
    String upperPrice = "";
    /**
     * Both flags start false; IntervalSeries reads only indicator.
     */
    boolean indicator = false;
    boolean confirmed = false;

    public PriceInterval() {
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getLowPrice() {
        return this.lowPrice;
    }

    public String getRefPrice() {
        return this.refPrice;
    }

    public String getSeqNo() {
        return this.seqNo;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getUpperPrice() {
        return this.upperPrice;
    }

    public boolean isIndicator() {
        return this.indicator;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setRefPrice(String refPrice) {
        this.refPrice = refPrice;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Tab-separated fields for logging; confirmed is left out.
     */
    @Override
    public String toString() {
        return "seqNo=" + this.seqNo + "\t startTime=" + this.startTime + "\t endTime=" + this.endTime + "\t refPrice=" + this.refPrice + "\t lowPrice=" + this.lowPrice + "\t upperPrice=" + this.upperPrice + "\t indicator=" + this.indicator;
    }
}
