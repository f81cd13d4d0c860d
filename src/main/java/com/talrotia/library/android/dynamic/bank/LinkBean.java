/*
 * Holds one link entry with its type, landing target, status and the same label in three texts,
 * and picks which text to show from the current language setting. The fields are public as well as
 * having accessors.
 */
package com.talrotia.library.android.dynamic.bank;

import com.talrotia.library.external.utils.SettingHelper;

public class LinkBean {
    public String type;
    public String landing;
    public String textTc;
    public String textEng;
    public String textSc;
    public String status;

    public String getLanding() {
        return landing;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Checks SettingHelper.SC before ENG, so textSc wins if both checks would pass. When neither
     * passes, textTc is returned as the fallback, and any of the three may be null.
     */
    public String getText() {
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return textSc;
        }
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            // Spaces become carriage returns so each word wraps on its own line; textEng keeps the
            // text as it came, and a link without English text shows none.
            return textEng == null ? null : textEng.replace(" ", "\r");
        }
        return textTc;
    }

    public String getTextEng() {
        return textEng;
    }

    public String getTextSc() {
        return textSc;
    }

    public String getTextTc() {
        return textTc;
    }

    public String getType() {
        return type;
    }

    public void setLanding(String landing) {
        this.landing = landing;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTextEng(String textEng) {
        this.textEng = textEng;
    }

    public void setTextSc(String textSc) {
        this.textSc = textSc;
    }

    public void setTextTc(String textTc) {
        this.textTc = textTc;
    }

    public void setType(String type) {
        this.type = type;
    }

}
