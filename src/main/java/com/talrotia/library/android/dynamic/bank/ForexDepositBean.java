/*
 * Holds one bank's deposit offer for a currency as parsed from JSON: bank type, condition, min and
 * max, and a rate for each term from seven days to one year, all kept as strings. There are only
 * two names, Chinese and English. getName picks one through SettingHelper.checkLan and falls back
 * to the other when StringUtil.isBlank reports the first as blank. toString combines the bank type
 * with that chosen name.
 */
package com.talrotia.library.android.dynamic.bank;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

public class ForexDepositBean {
    @SerializedName("banktype")
    private String banktype;
    @SerializedName("condition")
    private String condition;
    @SerializedName("currency")
    private String currency;
    /**
     * Min, max and the term rates stay strings with no parsing here, so callers must convert them
     * and handle blank or non-numeric values.
     */
    @SerializedName("max")
    private String max;
    @SerializedName("min")
    private String min;
    @SerializedName("namechi")
    private String namechi;
    @SerializedName("nameeng")
    private String nameeng;
    @SerializedName("newmoney")
    private String newmoney;
    @SerializedName("onemonth")
    private String onemonth;
    @SerializedName("oneyear")
    private String oneyear;
    @SerializedName("sevenday")
    private String	sevenday;
    @SerializedName("sixmonth")
    private String	sixmonth;
    @SerializedName("threemonth")
    private String	threemonth;

    public String getBanktype() {
        return banktype;
    }
    public String getCondition() {
        return condition;
    }
    public String getCurrency() {
        return currency;
    }
    public String getMax() {
        return max;
    }
    public String getMin() {
        return min;
    }
    /**
     * Picks the preferred language name and falls back to the other one when it is blank. Only
     * checkLan(ENG) prefers English. checkLan(SC) and every other language prefer namechi, so one
     * Chinese name serves both Sc and Tc.
     */
    public String getName() {
        // The SC branch and the final default are identical. When StringUtil.isBlank(namechi) is
        // true, both return nameeng as is, even if it is null too.
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            if (StringUtil.isBlank(namechi))
                return nameeng;
            else
                return namechi;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            // English is preferred only in this branch. A blank nameeng falls back to namechi,
            // which is returned without a check of its own.
            if (StringUtil.isBlank(nameeng))
                return namechi;
            else
                return nameeng;
        }
        if (StringUtil.isBlank(namechi))
            return nameeng;
        else
            return namechi;
    }
    public String getNamechi() {
        return namechi;
    }
    public String getNameeng() {
        return nameeng;
    }
    public String getNewmoney() {
        return newmoney;
    }
    public String getOnemonth() {
        return onemonth;
    }
    public String getOneyear() {
        return oneyear;
    }
    public String getSevenday() {
        return sevenday;
    }
    public String getSixmonth() {
        return sixmonth;
    }
    public String getThreemonth() {
        return threemonth;
    }
    public void setBanktype(String banktype) {
        this.banktype = banktype;
    }
    public void setCondition(String condition) {
        this.condition = condition;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setMax(String max) {
        this.max = max;
    }
    public void setMin(String min) {
        this.min = min;
    }
    public void setNamechi(String namechi) {
        this.namechi = namechi;
    }
    public void setNameeng(String nameeng) {
        this.nameeng = nameeng;
    }
    public void setNewmoney(String newmoney) {
        this.newmoney = newmoney;
    }
    public void setOnemonth(String onemonth) {
        this.onemonth = onemonth;
    }
    public void setOneyear(String oneyear) {
        this.oneyear = oneyear;
    }
    public void setSevenday(String sevenday) {
        this.sevenday = sevenday;
    }
    public void setSixmonth(String sixmonth) {
        this.sixmonth = sixmonth;
    }
    public void setThreemonth(String threemonth) {
        this.threemonth = threemonth;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses getName, so the printed name follows the current language setting. A null bank type
        // or name prints as null.
        return "banktype: " + getBanktype() + "  name:" + getName();
    }
}
