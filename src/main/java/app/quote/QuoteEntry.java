/*
 * Per-key quote state that SortedQuoteStore.merge compares and updates. Prices, update count and
 * timestamp start at zero rather than null because merge unboxes them in comparisons. Merge also
 * reads zero as "no value yet" for prevClose and low.
 */
package app.quote;

public class QuoteEntry {
    
    private Double last = 0.0;
    private String source;
    private Double high = 0.0;
    private Double prevClose = 0.0;
    private Double low = 0.0;
    private Long updateCount = 0l;
    private Long timestamp = 0l;
    private boolean dirty = false;
    private boolean flagged = false;
    
    public Double getLast() {
        return last;
    }
    
    public Double getHigh() {
        return high;
    }
    
    public Double getPrevClose() {
        return prevClose;
    }
    
    public Double getLow() {
        return low;
    }
    
    /**
     * Unboxes updateCount, so if it is set to null this getter throws NullPointerException.
     */
    public long getUpdateCount() {
        return updateCount;
    }
    
    public Long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Merge lets a flagged update overwrite low whatever its timestamp.
     */
    public boolean isFlagged() {
        return flagged;
    }
    
    public void setLast(Double close) {
        this.last = close;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public void setHigh(Double high) {
        this.high = high;
    }
    
    public void setPrevClose(Double prevClose) {
        this.prevClose = prevClose;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    public void setLow(Double low) {
        this.low = low;
    }
    
    public void setUpdateCount(Long updateCount) {
        this.updateCount = updateCount;
    }
    
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
    
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
    
}
