/*
 * Holds six public string fields for one quote item (title, link, subtitle, image URL, message and
 * button text); each setter only assigns its field, and the fields can also be read or written
 * directly.
 */
package com.talrotia.library.market.quote;

public class QuoteItemInfo {
    public String title;
    public String link;
    public String subtitle;
    public String imageUrl;
    public String message;
    public String buttonText;
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
