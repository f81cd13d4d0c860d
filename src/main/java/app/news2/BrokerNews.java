/*
 * Plain holder for one broker report, filled through setters and read through getters. The topic,
 * firm name and headline getters return an empty string when the stored value is blank. The target
 * price, rating value and rating getters return the stored value unchanged, which may be null.
 */
package app.news2;

import com.talrotia.library.android.util.StringUtil;

public class BrokerNews {

    private String topic;
    private String targetPrice;
    private String firmName;
    private String code;
    private String ratingValue;
    private String rating;
    private String headline;

    public BrokerNews() {

    }

    /**
     * Returns "" for a null or blank topic, so callers can set it as text without a null check.
     */
    public String getTopic() {
        if (!StringUtil.isBlank(topic)) {
            return topic;
        } else {
            return "";
        }
    }

    /**
     * Unlike the topic getter, no blank check is done here, so null comes back if the value was
     * never set.
     */
    public String getTargetPrice() {
        return targetPrice;
    }

    public String getFirmName() {
        if (!StringUtil.isBlank(firmName)) {
            return firmName;
        } else {
            return "";
        }
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public String getRating() {
        return rating;
    }

    public String getHeadline() {
        if (!StringUtil.isBlank(headline)) {
            return headline;
        } else {
            return "";
        }
    }


    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTargetPrice(String targetPrice) {
        this.targetPrice = targetPrice;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }
}
