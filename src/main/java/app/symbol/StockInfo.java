/*
 * Describes one stock node with a code, localized names, a child list, a level and a detail
 * indicator. The name getters pick the name for the app's current language from the names map and
 * fall back in a fixed order.
 */
package app.symbol;

import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;
import java.util.Map;

public class StockInfo {

    private String code;
    private Map names;
    private List children;
    private int hasDetail;
    private int level;


    public String getCode() {
        return code;
    }

    /**
     * Returns null when names is null or holds none of the three full-name keys.
     */
    public String getFullName() {
        String tempName = null;
        if(names != null) {
            // The key for the current language is tried first; if no language matches, tempName
            // stays null and the fallback runs.
            if (SettingHelper.checkLan(SettingHelper.TC))
                tempName = (String) names.get("fullTcName");
            else if (SettingHelper.checkLan(SettingHelper.SC))
                tempName = (String) names.get("fullScName");
            else if (SettingHelper.checkLan(SettingHelper.ENG))
                tempName = (String) names.get("fullEnName");
            // The fallback tries TC, then SC, then English: with language SC and no fullScName, a
            // present fullTcName is returned. Only null triggers it, so an empty string is
            // returned as is.
            if (tempName == null)
                if ((tempName = (String) names.get("fullTcName")) == null)
                    if ((tempName = (String) names.get("fullScName")) == null)
                        tempName = (String) names.get("fullEnName");
        }
        return tempName;
    }

    public int getHasDetail() {
        return hasDetail;
    }

    public List getChildren() {
        return children;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Uses the same lookup and fallback as getFullName, with the short-name keys.
     */
    public String getShortName() {
        String tempName = null;
        if (names != null) {
            if (SettingHelper.checkLan(SettingHelper.TC))
                tempName = (String) names.get("shortTcName");
            else if (SettingHelper.checkLan(SettingHelper.SC))
                tempName = (String) names.get("shortScName");
            else if (SettingHelper.checkLan(SettingHelper.ENG))
                tempName = (String) names.get("shortEnName");
            if (tempName == null)
                if ((tempName = (String) names.get("shortTcName")) == null)
                    if ((tempName = (String) names.get("shortScName")) == null)
                        tempName = (String) names.get("shortEnName");
        }

        return tempName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHasDetail(int hasDetail) {
        this.hasDetail = hasDetail;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNames(Map names) {
        this.names = names;
    }

    @Override
    public String toString() {
        // Calls both name getters, so the printed names follow the current language setting.
        return "code: " + code + "  shortName: " + getShortName() + "   fullName:" + getFullName() + "  level :" + level + "  hasDetail: " + hasDetail;
    }


}
