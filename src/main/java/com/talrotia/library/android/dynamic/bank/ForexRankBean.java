/*
 * Models one forex rate record as Gson reads it: a top-level wrapper with its display time, source
 * and id, a nested DataBean naming the currency pair, and two TT_NotesBean rate blocks inside
 * DataBean. Each class is a plain holder whose @SerializedName keys tie fields to JSON names, so
 * renaming a Java field is harmless, but changing an annotation string stops that value from being
 * filled. Nothing is computed here. Readers walk getData() and then getNotes() or getT_T() to
 * reach bidRate, offerRate, unit and lastupdatetime, and must check each step for null when a JSON
 * object is missing.
 */
package com.talrotia.library.android.dynamic.bank;

import com.google.gson.annotations.SerializedName;

public class ForexRankBean {

    @SerializedName("display_time")
    private String displayTime;
    @SerializedName("data")
    private DataBean data;
    @SerializedName("src")
    private String src;
    /**
     * The JSON key begins with an underscore, so the annotation maps it onto the plain field name
     * id.
     */
    @SerializedName("_id")
    private String id;

    public DataBean getData() {
        return data;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Static nested, so it holds no reference to an enclosing ForexRankBean; both rate blocks
     * reuse the same TT_NotesBean type.
     */
    public static class DataBean {

        @SerializedName("Notes")
        private TT_NotesBean Notes;
        @SerializedName("exchangecode")
        private String exchangecode;
        /**
         * The JSON key contains a slash, which no Java identifier can hold, so the field is
         * spelled T_T and bound through the annotation.
         */
        @SerializedName("T/T")
        private TT_NotesBean T_T;
        @SerializedName("from_currency_code")
        private String fromCurrencyCode;
        @SerializedName("to_currency_code")
        private String toCurrencyCode;
        @SerializedName("from_currency_sc_display_name")
        private String fromCurrencyScDisplayName;
        @SerializedName("to_currency_sc_display_name")
        private String toCurrencyScDisplayName;
        @SerializedName("from_currency_display_name")
        private String fromCurrencyDisplayName;
        @SerializedName("to_currency_display_name")
        private String toCurrencyDisplayName;

        public String getExchangecode() {
            return exchangecode;
        }

        public String getFromCurrencyCode() {
            return fromCurrencyCode;
        }

        public String getFromCurrencyDisplayName() {
            return fromCurrencyDisplayName;
        }

        public String getFromCurrencyScDisplayName() {
            return fromCurrencyScDisplayName;
        }

        public TT_NotesBean getNotes() {
            return Notes;
        }

        public TT_NotesBean getT_T() {
            return T_T;
        }

        public String getToCurrencyCode() {
            return toCurrencyCode;
        }

        public String getToCurrencyDisplayName() {
            return toCurrencyDisplayName;
        }

        public String getToCurrencyScDisplayName() {
            return toCurrencyScDisplayName;
        }

        public void setExchangecode(String exchangecode) {
            this.exchangecode = exchangecode;
        }

        public void setFromCurrencyCode(String fromCurrencyCode) {
            this.fromCurrencyCode = fromCurrencyCode;
        }

        public void setFromCurrencyDisplayName(String fromCurrencyDisplayName) {
            this.fromCurrencyDisplayName = fromCurrencyDisplayName;
        }

        public void setFromCurrencyScDisplayName(String fromCurrencyScDisplayName) {
            this.fromCurrencyScDisplayName = fromCurrencyScDisplayName;
        }

        public void setNotes(TT_NotesBean Notes) {
            this.Notes = Notes;
        }

        public void setT_T(TT_NotesBean T_T) {
            this.T_T = T_T;
        }

        public void setToCurrencyCode(String toCurrencyCode) {
            this.toCurrencyCode = toCurrencyCode;
        }

        public void setToCurrencyDisplayName(String toCurrencyDisplayName) {
            this.toCurrencyDisplayName = toCurrencyDisplayName;
        }

        public void setToCurrencyScDisplayName(String toCurrencyScDisplayName) {
            this.toCurrencyScDisplayName = toCurrencyScDisplayName;
        }

        /**
         * Holds one set of rates; the same shape serves both the Notes and the T/T blocks.
         */
        public static class TT_NotesBean {

            /**
             * Primitive doubles stay 0.0 when the key is absent, so a zero bidRate or offerRate
             * can mean either a real zero or a missing value.
             */
            @SerializedName("bidRate")
            private double bidRate;
            @SerializedName("offerRate")
            private double offerRate;
            /**
             * An int, so a whole JSON number parses, while a fractional value such as 1.5 makes
             * Gson fail the parse instead of rounding it.
             */
            @SerializedName("unit")
            private int unit;
            /**
             * Kept as the raw JSON string; no date parsing happens in this class.
             */
            @SerializedName("lastupdatetime")
            private String lastupdatetime;

            public double getBidRate() {
                return bidRate;
            }

            public String getLastupdatetime() {
                return lastupdatetime;
            }

            public double getOfferRate() {
                return offerRate;
            }

            public int getUnit() {
                return unit;
            }

            public void setBidRate(double bidRate) {
                this.bidRate = bidRate;
            }

            public void setLastupdatetime(String lastupdatetime) {
                this.lastupdatetime = lastupdatetime;
            }

            public void setOfferRate(double offerRate) {
                this.offerRate = offerRate;
            }

            public void setUnit(int unit) {
                this.unit = unit;
            }
        }
    }
}
