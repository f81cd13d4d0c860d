/*
 * Describes one forex or commodity item parsed from JSON, with the same display-name logic as
 * ForexBean but keyed on fxcode and image. The Traditional Chinese name comes from the JSON key
 * name, not nameTc. toString joins fxcode and the localized name into one line of text.
 */
package com.talrotia.library.android.dynamic.bank;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

public class ForexCommodityBean {
    @SerializedName("fxcode")
    private String fxcode;
    @SerializedName("image")
    private String image;
    @SerializedName("nameEng")
    private String nameEng;
    @SerializedName("nameSc")
    private String	nameSc;
    /**
     * The JSON key name feeds nameTc, so getNameTc returns whatever the server sends as name.
     */
    @SerializedName("name")
    private String	nameTc;

    public String getFxcode() {
        return fxcode;
    }
    public String getImage() {
        return image;
    }
    /**
     * Falls back to fxcode with every FOREX. removed, so FOREX.XAU gives XAU. A non-empty
     * localized name replaces that fallback. An empty nameEng ends the method before the ENG
     * check.
     */
    public String getName() {
        String forexName = "";
        if (!TextUtils.isEmpty(getFxcode())) {
            forexName = getFxcode().replace("FOREX.", "");
        }
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            String nameTc = getNameTc();
            if (nameTc != null && nameTc.length()>0) forexName = nameTc;
        }
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            String nameSc = getNameSc();
            if (nameSc != null && nameSc.length()>0) forexName = nameSc;
        }
        if (TextUtils.isEmpty(getNameEng()))
            return forexName;
        else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            String nameEng = getNameEng();
            if (nameEng != null && nameEng.length()>0) forexName = nameEng;
        }
        return forexName;
    }
    public String getNameEng() {
        return nameEng;
    }
    public String getNameSc() {
        return nameSc;
    }
    public String getNameTc() {
        return nameTc;
    }
    public void setFxcode(String fxcode) {
        this.fxcode = fxcode;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }
    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }
    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    @NonNull
    @Override
    public String toString() {
        // Two spaces separate fxcode from the name, and a platform line separator ends the text. A
        // null fxcode prints as null.
        return fxcode + "  " + getName() + System.lineSeparator();
    }
}
