/*
 * SessionHandler fills one of these from each type 18 record and files it in ReferenceLists' group
 * map by market and sub-market. It calls a setter only when that field is non-empty.
 */
package app.marketdata;

/**
 * The trading session of one market and sub-market, as hhmm texts ("930", "1600"); a time the
 * session does not have stays null.
 */
public class ChartConfig {
    /**
     * The texts are kept as given; nothing here parses or checks them as times.
     */
    private String openTime;
    private String morningCloseTime;
    /**
     * Comes from the fifth field of a session record, between morning close and afternoon open.
     */
    private String middayTime;
    private String afternoonOpenTime;
    private String closeTime;

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getMorningCloseTime() {
        return morningCloseTime;
    }

    public void setMorningCloseTime(String morningCloseTime) {
        this.morningCloseTime = morningCloseTime;
    }

    public String getMiddayTime() {
        return middayTime;
    }

    public void setMiddayTime(String middayTime) {
        this.middayTime = middayTime;
    }

    public String getAfternoonOpenTime() {
        return afternoonOpenTime;
    }

    public void setAfternoonOpenTime(String afternoonOpenTime) {
        this.afternoonOpenTime = afternoonOpenTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }
}
