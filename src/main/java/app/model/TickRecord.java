/*
 * Record kept by QuoteHistory: sequence number, label, start and end times, upper and low prices
 * as text, a Long count and a Double reference price. The boxed count and refPrice are null until
 * set, so callers must check before unboxing. The text fields are stored as given, with no parsing
 * or validation here.
 */
package app.model;

public class TickRecord {

    private String seqNo;
    private String label;
    private String startTime;
    private String endTime;
    private String upperPrice;
    private String lowPrice;
    private Long count;
    /**
     * Numeric here, whereas PriceInterval keeps its refPrice as text.
     */
    private Double refPrice;

    public String  getStartTime() {
        return this.startTime;
    }

    public Double getRefPrice() {
        return this.refPrice;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSeqNo() {
        return this.seqNo;
    }

    public String getUpperPrice() {
        return this.upperPrice;
    }

    public String getLowPrice() {
        return this.lowPrice;
    }

    public Long getCount() {
        return this.count;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setRefPrice(Double refPrice) {
        this.refPrice = refPrice;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setCount(Long count) {
        this.count = count;
    }

}
