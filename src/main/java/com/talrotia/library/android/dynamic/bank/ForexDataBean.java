/*
 * Wraps one exchange-rate record from JSON: an outer record with _id and src, and a nested
 * DataBean holding the quote between two currency codes. DataBean stores the bid and offer rates
 * as floats together with an int unit. getUnitBidRate and getUnitOfferRate divide each rate by
 * unit and return a float. getBidRate and getOfferRate widen the stored floats to double. Both
 * JSON levels carry an _id key, and each maps to its own id field.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

public class ForexDataBean {
    /**
     * Null when the JSON has no data object, so callers of getData must check it before reading
     * the quote.
     */
    @SerializedName("data")
    private DataBean data;
    @SerializedName("_id")
    private String id;
    @SerializedName("src")
    private String src;

    public DataBean getData() { return data; }
    public String getId() { return id; }
    public String getSrc() { return src; }
    public void setData(DataBean data) { this.data = data; }
    public void setId(String id) { this.id = id; }
    public void setSrc(String src) { this.src = src; }

    public static class DataBean {
        @SerializedName("bidRate")
        private float bidRate;
        @SerializedName("exchangecode")
        private String exchangecode;
        @SerializedName("from_currency_code")
        private String fromCurrencyCode;
        @SerializedName("from_currency_display_name")
        private String fromCurrencyDisplayName;
        @SerializedName("from_currency_sc_display_name")
        private String fromCurrencyScDisplayName;
        /**
         * This is separate from the outer record's id, because each JSON level has its own _id.
         */
        @SerializedName("_id")
        private String id;
        @SerializedName("lastupdatetime")
        private String lastupdatetime;
        @SerializedName("offerRate")
        private float offerRate;
        @SerializedName("rate_type")
        private String rateType;
        @SerializedName("to_currency_code")
        private String toCurrencyCode;
        @SerializedName("to_currency_display_name")
        private String toCurrencyDisplayName;
        @SerializedName("to_currency_sc_display_name")
        private String toCurrencyScDisplayName;
        /**
         * Divisor for the per-unit getters. When the key is missing from the JSON it stays 0.
         */
        @SerializedName("unit")
        private int unit;
        @SerializedName("update_frequency")
        private int updateFrequency;

        /**
         * Widening the float to double exposes float rounding: a stored 7.8f reads back as
         * 7.800000190734863.
         */
        public double getBidRate() { return bidRate; }
        public String getExchangecode() { return exchangecode; }
        public String getFromCurrencyCode() { return fromCurrencyCode; }
        public String getFromCurrencyDisplayName() { return fromCurrencyDisplayName; }
        public String getFromCurrencyScDisplayName() { return fromCurrencyScDisplayName; }
        public String getId() { return id; }
        public String getLastupdatetime() { return lastupdatetime; }
        public double getOfferRate() { return offerRate; }
        public String getRateType() { return rateType; }
        public String getToCurrencyCode() { return toCurrencyCode; }
        public String getToCurrencyDisplayName() { return toCurrencyDisplayName; }
        public String getToCurrencyScDisplayName() { return toCurrencyScDisplayName; }
        public int getUnit() { return unit; }
        /**
         * Uses float division, so bidRate 780 with unit 100 gives 7.8. A unit of 0 yields
         * Infinity, or NaN when bidRate is also 0, and throws no exception.
         */
        public float getUnitBidRate() { return bidRate / unit; }
        /**
         * Same division for the offer rate, so a unit of 0 again gives Infinity or NaN.
         */
        public float getUnitOfferRate() { return offerRate / unit; }
        public int getUpdateFrequency() { return updateFrequency; }

        public void setBidRate(float bidRate) { this.bidRate = bidRate; }
        public void setExchangecode(String exchangecode) { this.exchangecode = exchangecode; }
        public void setFromCurrencyCode(String fromCurrencyCode) { this.fromCurrencyCode = fromCurrencyCode; }
        public void setFromCurrencyDisplayName(String fromCurrencyDisplayName) { this.fromCurrencyDisplayName = fromCurrencyDisplayName; }
        public void setFromCurrencyScDisplayName(String fromCurrencyScDisplayName) { this.fromCurrencyScDisplayName = fromCurrencyScDisplayName; }
        public void setId(String id) { this.id = id; }
        public void setLastupdatetime(String lastupdatetime) { this.lastupdatetime = lastupdatetime; }
        public void setOfferRate(float offerRate) { this.offerRate = offerRate; }
        public void setRateType(String rateType) { this.rateType = rateType; }
        public void setToCurrencyCode(String toCurrencyCode) { this.toCurrencyCode = toCurrencyCode; }
        public void setToCurrencyDisplayName(String toCurrencyDisplayName) { this.toCurrencyDisplayName = toCurrencyDisplayName; }
        public void setToCurrencyScDisplayName(String toCurrencyScDisplayName) { this.toCurrencyScDisplayName = toCurrencyScDisplayName; }
        public void setUnit(int unit) { this.unit = unit; }
        public void setUpdateFrequency(int updateFrequency) { this.updateFrequency = updateFrequency; }
    }
}
