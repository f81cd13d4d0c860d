package app.marketdata;

/**
 * One hot sector of the 81 list (MarketDataCache.getDepthList): its name and the codes of its
 * stocks, in the order the sector tab shows them.
 */
public class SectorItem {
    private final String name;
    private final String[] codes;

    public SectorItem(String name, String[] codes) {
        this.name = name;
        this.codes = codes;
    }

    public String getName() {
        return name;
    }

    public String[] getCodes() {
        return codes;
    }
}
