/*
 * Bid and ask text for one price level; both are null until set, and LevelBook treats null and
 * empty alike as no value.
 */
package app.model;

public class LevelQuote {
    private String bid;
    private String ask;

    public LevelQuote() {
    }

    public String getAsk() {
        return this.ask;
    }

    public String getBid() {
        return this.bid;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
