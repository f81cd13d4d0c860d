/*
 * Describes one currency parsed by Gson from JSON: its code, image, names in three languages and
 * the ids of the banks that list it. getName builds a base display name from the code. The name
 * for the current language, from SettingHelper.checkLan, replaces that base only when it is
 * non-empty.
 */
package com.talrotia.library.android.dynamic.bank;

import android.text.TextUtils;

import java.util.List;

import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

public class ForexBean {
    @SerializedName("code")
    private String code;
    @SerializedName("img")
    private String img;
    @SerializedName("nameEng")
    private String nameEng;
    @SerializedName("nameSc")
    private String	nameSc;
    @SerializedName("nameTc")
    private String	nameTc;
    /** Ids of the banks that quote this currency; absent in the JSON, it stays null. */
    @SerializedName("banklist")
    private List<String> banklist;
    public String getCode() {
        return code;
    }
    public List<String> getBanklist() {
        return banklist;
    }
    public String getImg() {
        return img;
    }
    /**
     * For example, code FOREX.JPY gives the base JPY, and with TC selected and nameTc set, nameTc
     * wins. An empty nameEng returns at once and skips the English check. With ENG selected and
     * nameEng present, nameEng replaces the base.
     */
    public String getName() {
        String forexName = "";
        if (!TextUtils.isEmpty(getCode()))
            forexName = getCode().replace("FOREX.", "");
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
    public void setCode(String code) {
        this.code = code;
    }
    public void setImg(String img) {
        this.img = img;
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
}
