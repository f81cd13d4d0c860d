/*
 * Holds one stock's code and its Chinese and English names, plus a remark and an extra string.
 * getName picks a name from the current SettingHelper language, falling back to the other name
 * when the preferred one is null or empty.
 */
package app.model;

import androidx.annotation.NonNull;
import com.talrotia.library.external.utils.SettingHelper;

public class StockInfo {

    String code;

    String nameCh;
    String nameEn;
    String remark;
    String extra;

    public StockInfo(String code, String namech, String nameen) {
        this.code = code;
        this.nameCh = namech;
        this.nameEn = nameen;
    }

    public String getCode() {
        return code;
    }


    public String getExtra(){
        return extra;
    }

    // Languages 0 and 1 prefer the Chinese name, language 2 the English one.
    public String getName() {
        // With TC or SC and an empty nameCh, nameEn is returned. With ENG and a null nameEn,
        // nameCh is returned. Any other setting returns nameEn, even when it is null.
        if (SettingHelper.checkLan(SettingHelper.TC) || SettingHelper.checkLan(SettingHelper.SC)) {
            if(nameCh==null || nameCh.equals("")) return nameEn;
            return nameCh;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            if(nameEn==null || nameEn.equals("")) return nameCh;
            return nameEn;
        } else {
            return nameEn;
        }
    }


    public void setRemark(String remark){
        this.remark  = remark;
    }

    @NonNull
    @Override
    public String toString() {
        return "StockStruct [code=" + code + ", namech=" + nameCh + ", nameen=" + nameEn + "]";
    }

    /**
     * Only this constructor sets extra; the three-argument one leaves it null.
     */
    public StockInfo(String code, String nameCh, String nameEn, String extra) {
        this.code = code;
        this.nameCh = nameCh;
        this.nameEn = nameEn;
        this.extra = extra;
    }
}
