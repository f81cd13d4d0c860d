/*
 * Open and close prices with a traded volume for one bar, all boxed, so each is null until set and
 * must be checked before unboxing.
 */
package app.model;

public class PriceBar {

    private Double open;
    private Double close;
    private Long volume;

    public Double getOpen() {
        return open;
    }

    public Double getClose() {
        return close;
    }

    public Long getVolume() {
        return volume;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    public void setClose(Double close) {
        this.close = close;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

}
