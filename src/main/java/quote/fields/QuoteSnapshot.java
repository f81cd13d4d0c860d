/*
 * Holds a quote's names and extra texts in English, Simplified and Traditional Chinese, plus a
 * subtitle, a detail and a refresh flag. isSameKey compares two snapshots by name, and the
 * localized getters choose one of the three texts from the language SettingHelper reports. Every
 * string starts empty rather than null.
 */
package quote.fields;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

/**
 * 行情快照：按语言保存名称与附加信息
 */
public class QuoteSnapshot {
    /**
     * The empty defaults mean the equals calls in isSameKey see non-null values unless a setter
     * stores null.
     */
    private String nameEn = "";
    private String nameSc = "";
    private String nameTc = "";
    private String subtitle = "";

    private String detailLocalized = "";
    private String detail = "";

    private String extraEn = "";
    private String extraSc = "";
    private String extraTc = "";
    private String extra = "";
    /**
     * Stored and returned as given; nothing in this class derives it from the other fields.
     */
    private boolean needRefresh = false;


    /**
     * The argument's extra decides the rule. When it is non-blank, all three names and extra must
     * be equal; when it is blank, only the three names are compared, so this snapshot's own extra
     * is ignored. A null argument gives false.
     */
    public boolean isSameKey(QuoteSnapshot snapshot) {//判断两个快照的名称(及extra)是否相同
        if (snapshot == null) return false;
        boolean issame = false;
        if (!StringUtil.isBlank(snapshot.extra)) {//有extra的 看extra字段是否相同
            if (snapshot.getNameTc().equals(nameTc) && snapshot.getNameEn().equals(nameEn) && snapshot.getNameSc().equals(nameSc)) {
                if (snapshot.getNameSc().equals(nameSc) && snapshot.getExtra().equals(extra)) {
                    issame = true;
                }
            }
        } else {
            if (snapshot.getNameTc().equals(nameTc) && snapshot.getNameEn().equals(nameEn) && snapshot.getNameSc().equals(nameSc)) {
                issame = true;
            }
        }

        return issame;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNameTc() {
        return nameTc;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns the English extra when neither checked language matches.
     */
    public String getDetailLocalized() {
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return extraTc;
        }
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return extraSc;
        }
        return extraEn;
    }

    public String getExtraTc() {
        return extraTc;
    }

    public String getExtraEn() {
        return extraEn;
    }

    public String getExtraSc() {
        return extraSc;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns nameEn when neither checked language matches.
     */
    public String getNameLocalized() {
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return nameTc;
        }
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return nameSc;
        }
        return nameEn;
    }

    public String getNameSc() {
        return nameSc;
    }

    public String getNameEn() {
        return nameEn;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtraTc(String extraTc) {
        this.extraTc = extraTc;
    }

    public void setExtraSc(String extraSc) {
        this.extraSc = extraSc;
    }

    public void setExtraEn(String extraEn) {
        this.extraEn = extraEn;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setDetailLocalized(String detailLocalized) {
        this.detailLocalized = detailLocalized;
    }
}
