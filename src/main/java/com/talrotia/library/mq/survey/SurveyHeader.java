/*
 * Serializable header settings for the survey screen: title text per language and light and dark
 * color strings. Each color getter picks the dark or light field using AppGlobals.isConnected and
 * falls back to a built-in hex default when that field is blank; getContent picks the text by app
 * language. SurveyActivity passes the colors to Color.parseColor, so non-blank values must be in a
 * form it accepts, such as "#RRGGBB".
 */
package com.talrotia.library.mq.survey;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.io.Serializable;

public class SurveyHeader implements Serializable {
    /**
     * Empty by default, so a language with no text set yields an empty title rather than null.
     */
    public String contentEn="";
    public String contentTc="";
    public String contetnSc="";

    public String backgroundColorLight;
    public String backgroundColorDark;

    public String closeBtnColorLight;
    public String closeBtnColorDark;

    public String titleColorLight;
    public String titleColorDark;

    private static final String TITLE_COLOR_DEFAULT = "#FFFFFF";
    private static final String BACKGROUND_COLOR_DEFAULT_DARK = "#0D1D32";
    private static final String BACKGROUND_COLOR_DEFAULT_LIGHT = "#235579";
    private static final String CLOSE_BTN_COLOR_DEFAULT = "#FFFFFF";

    public String getBackgroundColor() {
        // Example: isConnected true with backgroundColorDark blank gives "#0D1D32"; false with
        // backgroundColorLight blank gives "#235579". Only the background has separate dark and
        // light defaults.
        String colorStr = AppGlobals.isConnected ? backgroundColorDark : backgroundColorLight;
        if(StringUtil.isBlank(colorStr)) {
            colorStr = AppGlobals.isConnected ? BACKGROUND_COLOR_DEFAULT_DARK : BACKGROUND_COLOR_DEFAULT_LIGHT;
        }
        return colorStr;
    }
    public String getCloseBtnColor() {
        String colorStr = AppGlobals.isConnected ? closeBtnColorDark : closeBtnColorLight;
        if(StringUtil.isBlank(colorStr)) {
            colorStr = CLOSE_BTN_COLOR_DEFAULT;
        }
        return colorStr;
    }
    public String getContent() {
        // TC wins over SC if both checks pass; any other language uses the English text.
        String contentStr = "";
        if(SettingHelper.checkLan(SettingHelper.TC)) {
            contentStr = contentTc;
        } else if(SettingHelper.checkLan(SettingHelper.SC)) {
            contentStr = contetnSc;
        } else {
            contentStr = contentEn;
        }
        return contentStr;
    }
    public String getTitleColor() {
        String colorStr = AppGlobals.isConnected ? titleColorDark : titleColorLight;
        if(StringUtil.isBlank(colorStr)) {
            colorStr = TITLE_COLOR_DEFAULT;
        }
        return colorStr;
    }
}
