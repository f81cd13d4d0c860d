/*
 * Holds six string attributes of a stock, set only through the constructor, since the class has no
 * setters. Getters expose five of them; currency is stored but has no getter.
 */
package app.velbenix;

public class StockRecord implements Cloneable {
    private String symbol;
    private String name;
    private String industry;
    private String market;
    private String currency;
    private String status;

    // コンストラクタ
    public StockRecord(String symbol, String name, String industry, String market, String currency, String status) {
        this.symbol = symbol;
        this.name = name;
        this.industry = industry;
        this.market = market;
        this.currency = currency;
        this.status = status;
    }

    // getters
    public String getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMarket() {
        return market;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getName() {
        return name;
    }

    public String getIndustry() {
        return industry;
    }

}
