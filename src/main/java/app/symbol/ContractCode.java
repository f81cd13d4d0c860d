/*
 * Describes one futures contract by code, short code, label, month and night flag, and builds
 * display strings from them.
 */
package app.symbol;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.mq.chart.ChartFutureMthType;

import chart.popup.CodeValidator;

public class ContractCode {
    String code;
    String shortCode;
    String label;
    int month;
    boolean nightCode;

    public ContractCode(String code, String shortCode, String label, int month, boolean nightCode) {
        this.code = code;
        this.shortCode = shortCode;
        this.label = label;
        this.month = month;
        this.nightCode = nightCode;
    }

    /**
     * Returns shortCode, not code.
     */
    public String getCode() {
        return shortCode;
    }
    /**
     * Shows the month plus one: short code ABC, month 2 and the night flag give FABC3*.
     */
    public String getDisplayCode() {
        return "F" + shortCode + (month + 1) + (nightCode ? "*" : "");
    }

    public int getMonth() {
        return month;
    }
    public String getFullName() {
        // Falls back to code when shortCode is null or empty.
        String baseCode = TextUtils.isEmpty(shortCode) ? code : shortCode;
        ChartFutureMthType type = CodeValidator.getFutureMthType(month, nightCode);
        String name = CodeValidator.getCodeName(baseCode);
        // Appends the month type's resource text only when a name was found and the type exists.
        // Otherwise it returns the name alone, which may be null or empty.
        return !TextUtils.isEmpty(name) && type != null ? name + AppJumpUtil.getResString(type.getDisplayNameRes()) : name;
    }
    public boolean isNightCode() {
        return nightCode;
    }
    @Override
    public String toString() {
        return "code: " + code + "  shortCode: " + shortCode + "  mth:" + month + "  isNightCode:" + nightCode;
    }
}
