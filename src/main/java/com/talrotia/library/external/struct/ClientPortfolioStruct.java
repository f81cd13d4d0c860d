package com.talrotia.library.external.struct;

/**
 * One holding of the client's trading account, as the trade API's portfolio-holding reply hands
 * it over (TradeAPIInterface.sendAPIPortfolioHolding): the stock code and the quantity on hand,
 * as the trade API formats it (e.g. "1,000").
 */
public class ClientPortfolioStruct {

    private final String stockCode;
    private final String stockOnHand;

    public ClientPortfolioStruct(String stockCode, String stockOnHand) {
        this.stockCode = stockCode;
        this.stockOnHand = stockOnHand;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockOnHand() {
        return stockOnHand;
    }
}
