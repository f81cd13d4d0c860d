package com.talrotia.library.android.dynamic.bank;

import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

public class ForexCryptoCurrencyBean {
    @SerializedName("abbr")
    private String abbr;
    @SerializedName("fxcode")
    private String fxcode;
    @SerializedName("img")
    private String img;
    @SerializedName("nameEn")
    private String	nameEn;
    @SerializedName("nameSc")
    private String	nameSc;
    @SerializedName("nameTc")
    private String	nameTc;

    public String getAbbr() {
        return abbr;
    }
    public String getFxcode() {
        return fxcode;
    }
    public String getImg() {
        return img;
    }
    /**
     * English is the default here and is also returned for checkLan(ENG). Tc or Sc replace it only
     * when non-empty, and the result is null if nameEn is also missing.
     */
    public String getName() {
        String forexName = getNameEn();
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            String nameTc = getNameTc();
            if (nameTc != null && nameTc.length()>0) forexName = nameTc;
        }
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            String nameSc = getNameSc();
            if (nameSc != null && nameSc.length()>0) forexName = nameSc;
        }
        return forexName;
    }
    public String getNameEn() {
        return nameEn;
    }
    public String getNameSc() {
        return nameSc;
    }
    public String getNameTc() {
        return nameTc;
    }
}
