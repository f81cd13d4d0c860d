/*
 * Holds one bank's configuration as Gson parses it from JSON, with nested beans for forex domains,
 * an association file and app URL schemes. Most text comes in three language variants (Eng, Sc,
 * Tc). Each unsuffixed getter asks SettingHelper.checkLan for SC first, then ENG, and otherwise
 * returns the Tc value, so supporting another language means changing every such getter. Gson
 * fills the fields by their Java names, so renaming a field changes the JSON key it reads unless a
 * SerializedName is added.
 */
package com.talrotia.library.android.dynamic.bank;

import androidx.annotation.Keep;

import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Fields are package-private and mostly have no setters. Gson writes them reflectively, so a key
 * missing from the JSON leaves a string null and a boolean false.
 */
public class BankBean {
    String adTargeting;
    String app2appDisclaimerEng;
    String app2appDisclaimerSc;
    String app2appDisclaimerTc;
    /**
     * Null when the JSON has no associationFile object, and getAssociationFile then returns null.
     */
    AssociationFileBean associationFile;
    /**
     * The JSON key is bappID, while the getter keeps the Java name, getBankID.
     */
    @SerializedName("bappID")
    String bankID;
    ForexDomainBean forexDomain;
    String forexRemarksEng;
    String forexRemarksSc;
    String forexRemarksTc;
    String gotoIcon;
    /**
     * Read from the JSON key isBroker; its accessors are isBroker() and setBroker, following the
     * boolean naming pattern.
     */
    boolean isBroker;
    boolean isNew;
    String listIcon;
    String method;
    String nameEng;
    String nameSc;
    String nameTc;
    /**
     * The four oapi server fields are plain strings with getters only, and nothing here checks
     * their format.
     */
    String oapiDecryptServer;
    String oapiDomain;
    String oapiEncryptServer;
    String oapiLogServer;
    String shortNameEng;
    String shortNameSc;
    String shortNameTc;
    UrlSchemeBean urlScheme;

    /**
     * Gson maps the JSON keys HKD and USD onto these uppercase field names exactly, so renaming
     * them to camel case would leave both null.
     */
    public static class ForexDomainBean {
        String HKD;
        String USD;

        public String getHKD() {
            return HKD;
        }
        public String getUSD() {
            return USD;
        }
    }

    public static class AssociationFileBean {
        boolean isNeedEncrypt;
        String targetURL;

        /**
         * Keep stops code shrinking from removing this getter even when no static caller is found.
         */
        @Keep
        public boolean getIsNeedEncrypt() { return isNeedEncrypt; }
        public String getTargetURL() { return targetURL; }
    }

    /**
     * Every field carries a SerializedName equal to its own name, so renaming a Java field here
     * leaves the JSON key unchanged.
     */
    public static class UrlSchemeBean {
        @SerializedName("androidCustomScheme")
        private String androidCustomScheme;
        @SerializedName("androidScheme")
        private String androidScheme;
        @SerializedName("iOSScheme")
        private String iOSScheme;
        @SerializedName("isNeedEncrypt")
        private boolean isNeedEncrypt;
        @SerializedName("landingAndroid")
        private String landingAndroid;
        @SerializedName("landingAndroidEng")
        private String landingAndroidEng;
        @SerializedName("landingAndroidSc")
        private String landingAndroidSc;
        @SerializedName("landingAndroidTc")
        private String landingAndroidTc;
        @SerializedName("landingiOS")
        private String landingiOS;
        @SerializedName("landingiOSEng")
        private String landingiOSEng;
        @SerializedName("landingiOSSc")
        private String landingiOSSc;
        @SerializedName("landingiOSTc")
        private String landingiOSTc;
        @SerializedName("packageName")
        private String packageName;

        /**
         * The scheme getters return their raw values and, unlike getLandingAndroid, ignore the
         * current language.
         */
        public String getAndroidCustomScheme() {
            return androidCustomScheme;
        }

        public String getAndroidScheme() {
            return androidScheme;
        }

        public String getIOSScheme() {
            return iOSScheme;
        }

        /**
         * Picks the landing by language: checkLan(SC) gives Sc, checkLan(ENG) gives Eng, anything
         * else gives Tc. The plain landingAndroid field is never read here, so setLandingAndroid
         * has no effect on this result.
         */
        public String getLandingAndroid() {
            if (SettingHelper.checkLan(SettingHelper.SC)) {
                return landingAndroidSc;
            } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
                return landingAndroidEng;
            }
            return landingAndroidTc;
        }

        public String getLandingAndroidEng() {
            return landingAndroidEng;
        }

        public String getLandingAndroidSc() {
            return landingAndroidSc;
        }

        public String getLandingAndroidTc() {
            return landingAndroidTc;
        }

        /**
         * Unlike getLandingAndroid, this returns the plain landingiOS field and does no language
         * selection.
         */
        public String getLandingiOS() {
            return landingiOS;
        }

        public String getLandingiOSEng() {
            return landingiOSEng;
        }

        public String getLandingiOSSc() {
            return landingiOSSc;
        }

        public String getLandingiOSTc() {
            return landingiOSTc;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Reads the JSON isNeedEncrypt key of the URL scheme; the getter name differs from
         * AssociationFileBean.getIsNeedEncrypt, which reads its own separate flag.
         */
        public boolean isIsNeedEncrypt() {
            return isNeedEncrypt;
        }

        public void setAndroidCustomScheme(String androidCustomScheme) {
            this.androidCustomScheme = androidCustomScheme;
        }

        public void setAndroidScheme(String androidScheme) {
            this.androidScheme = androidScheme;
        }

        public void setIOSScheme(String iOSScheme) {
            this.iOSScheme = iOSScheme;
        }

        public void setIsNeedEncrypt(boolean isNeedEncrypt) {
            this.isNeedEncrypt = isNeedEncrypt;
        }

        public void setLandingAndroid(String landingAndroid) {
            this.landingAndroid = landingAndroid;
        }

        public void setLandingAndroidEng(String landingAndroidEng) {
            this.landingAndroidEng = landingAndroidEng;
        }

        public void setLandingAndroidSc(String landingAndroidSc) {
            this.landingAndroidSc = landingAndroidSc;
        }

        public void setLandingAndroidTc(String landingAndroidTc) {
            this.landingAndroidTc = landingAndroidTc;
        }

        public void setLandingiOS(String landingiOS) {
            this.landingiOS = landingiOS;
        }

        public void setLandingiOSEng(String landingiOSEng) {
            this.landingiOSEng = landingiOSEng;
        }

        public void setLandingiOSSc(String landingiOSSc) {
            this.landingiOSSc = landingiOSSc;
        }

        public void setLandingiOSTc(String landingiOSTc) {
            this.landingiOSTc = landingiOSTc;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public boolean isBroker() {
        return isBroker;
    }

    public void setBroker(boolean broker) {
        isBroker = broker;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getAdTargeting() {
        return adTargeting;
    }

    /**
     * Uses the same selection as the other localized getters: SC is tested before ENG, and any
     * other setting gets the Tc disclaimer. The chosen variant is returned as is, even when it is
     * null.
     */
    public String getApp2appDisclaimer() {
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return app2appDisclaimerSc;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return app2appDisclaimerEng;
        }
        return app2appDisclaimerTc;
    }

    public String getApp2appDisclaimerEng() { return app2appDisclaimerEng; }
    public String getApp2appDisclaimerSc() { return app2appDisclaimerSc; }
    public String getApp2appDisclaimerTc() { return app2appDisclaimerTc; }

    public AssociationFileBean getAssociationFile() { return associationFile; }

    /**
     * Holds the value read from the JSON bappID key.
     */
    public String getBankID() { return bankID; }

    public ForexDomainBean getForexDomain() { return forexDomain; }

    /**
     * Sc for checkLan(SC), Eng for checkLan(ENG), otherwise Tc; may return null if the chosen variant
     * is absent.
     */
    public String getForexRemarks() {
        if (SettingHelper.checkLan(SettingHelper.SC)){
            return forexRemarksSc;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)){
            return forexRemarksEng;
        }
        return forexRemarksTc;
    }
    public String getForexRemarksEng() { return forexRemarksEng; }
    public String getForexRemarksSc() { return forexRemarksSc; }
    public String getForexRemarksTc() { return forexRemarksTc; }

    public String getGotoIcon() { return gotoIcon; }

    public String getListIcon() { return listIcon; }

    public String getMethod() { return method; }

    /**
     * Sc for checkLan(SC), Eng for checkLan(ENG), otherwise Tc; no fallback to another language when
     * the chosen one is null.
     */
    public String getName() {
        if (SettingHelper.checkLan(SettingHelper.SC)){
            return nameSc;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)){
            return nameEng;
        }
        return nameTc;
    }
    public String getNameEng() { return nameEng; }
    public String getNameSc() { return nameSc; }
    public String getNameTc() { return nameTc; }

    public String getOapiDecryptServer() { return oapiDecryptServer; }
    public String getOapiDomain() { return oapiDomain; }
    public String getOapiEncryptServer() { return oapiEncryptServer; }
    public String getOapiLogServer() { return oapiLogServer; }

    /**
     * Sc for checkLan(SC), Eng for checkLan(ENG), otherwise Tc.
     */
    public String getShortName() {
        if (SettingHelper.checkLan(SettingHelper.SC)){
            return shortNameSc;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)){
            return shortNameEng;
        }
        return shortNameTc;
    }
    /**
     * Unlike the other variant getters, this one lowercases, so ABC gives abc. A null shortNameEng
     * throws NullPointerException here.
     */
    public String getShortNameEng() { return shortNameEng.toLowerCase(); }

    public UrlSchemeBean getUrlScheme() { return urlScheme; }
}
