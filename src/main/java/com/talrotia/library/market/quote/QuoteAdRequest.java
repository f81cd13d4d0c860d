package com.talrotia.library.market.quote;

/**
 * The quote page's ad request, posted on "request_quote_ad_revamp" once the code's name and
 * industry are known: the banner's parameters are built from it.
 */
public class QuoteAdRequest {
    public final String code;
    /** The page's market type: 1 is a warrant, 2 a CBBC. */
    public final int codeType;
    public final String industryCode;
    public final String stockName;
    public final String issuer;

    public QuoteAdRequest(String code, int codeType, String industryCode, String stockName, String issuer) {
        this.code = code;
        this.codeType = codeType;
        this.industryCode = industryCode;
        this.stockName = stockName;
        this.issuer = issuer;
    }
}
