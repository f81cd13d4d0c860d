/*
 * Holds one record's id, code and English, Traditional Chinese and Simplified Chinese names, and
 * picks the name to show for the current app language.
 */
package quote.fields;

import com.talrotia.library.external.utils.SettingHelper;

/**
 * 多语言名称：优先展示为当地语言，若此语言字段不存在则展示为英文
 *
 */
public class LocalizedName {
    private String id;
    private String code;
    private String nameEn;//英文名称
    private String nameTc;//繁體中文名称
    private String nameSc;//简体中文名称


    public LocalizedName(String id, String code, String nameEn, String nameTc, String nameSc) {
        this.id = id;
        this.code = code;
        this.nameEn = nameEn;
        this.nameTc = nameTc;
        this.nameSc = nameSc;
    }

    /**
     * Starts from the English name. A non-empty Traditional or Simplified name replaces it when
     * SettingHelper reports that language; both checks run in that order, so the Simplified check
     * is applied last.
     */
    public String getLocalizedName() {
        String name = nameEn;
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            if (nameTc != null && nameTc.length() > 0)
                name = nameTc;
        }
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            if (nameSc != null && nameSc.length() > 0)
                name = nameSc;
        }
        return name;
    }

    public String getCode() {
        return code;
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

    public String getId() {
        return id;
    }
}
