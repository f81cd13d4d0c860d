/*
 * Product name record filled by Gson, where the JSON keys "tcName", "scName" and "enName" supply
 * the three language names and isNeedChart is kept as a string.
 */
package quote.fields;

import com.talrotia.library.external.utils.SettingHelper;
import com.google.gson.annotations.SerializedName;

public class ProductNameInfo {
    @SerializedName("code")
    private String code;
    @SerializedName("tcName")
    private String nameTc;
    @SerializedName("scName")
    private String nameSc;
    @SerializedName("enName")
    private String nameEn;

    @SerializedName("isNeedChart")
    private String needChart;

    public ProductNameInfo(String code, String nameTc, String nameSc, String nameEn, String needChart) {
        this.code = code;
        this.nameTc = nameTc;
        this.nameEn = nameEn;
        this.nameSc = nameSc;
        this.needChart = needChart;
    }

    public String getCode() {
        return code;
    }

    public String getNeedChart() {
        return needChart;
    }

    /**
     * English is the default. A non-empty Traditional or Simplified name replaces it when
     * SettingHelper reports that language; the checks run in that order, so Simplified is applied
     * last.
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
}
