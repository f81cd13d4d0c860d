package app.market;

import com.talrotia.library.external.utils.SettingHelper;

/** A code with its names in the three languages, as the industry name list gives them. */
public class SymbolNames {
    public String code;
    public String nameTc;
    public String nameSc;
    public String nameEn;

    /** The name in the language set; the English name when that one is empty. */
    public String getDisplayName() {
        String name = SettingHelper.checkLan(SettingHelper.TC) ? nameTc : SettingHelper.checkLan(SettingHelper.SC) ? nameSc : nameEn;
        return name == null || name.isEmpty() ? nameEn : name;
    }
}
