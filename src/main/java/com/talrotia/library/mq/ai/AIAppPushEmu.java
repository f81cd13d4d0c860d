/*
 * Maps six numeric in-app push types to a title and headline, each read through
 * AppJumpUtil.getResString. Callers turn a received int into a constant with fromType, then read
 * its texts.
 */
package com.talrotia.library.mq.ai;

import app.res.StringRes2;
import com.talrotia.library.android.util.AppJumpUtil;

public enum AIAppPushEmu {
    /**
     * The texts are resolved once, when the enum is first loaded, and stored; the getters return
     * those stored strings without looking them up again.
     */
    TYPE_1(1, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_1_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_1_headline)),
    TYPE_2(2, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_2_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_2_headline)),
    TYPE_3(3, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_3_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_3_headline)),
    TYPE_4(4, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_4_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_4_headline)),
    TYPE_5(5, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_5_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_5_headline)),
    TYPE_6(6, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_6_title),
            AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_6_headline));

    private int type;
    private String headline;
    private String title;

    /**
     * Takes the title before the headline, unlike the field order, so both strings must be passed
     * in that order.
     */
    AIAppPushEmu(int type, String title, String headline) {
        this.type = type;
        this.title = title;
        this.headline = headline;
    }

    public int getType() {
        return type;
    }

    public String getHeadline() {
        return headline;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Scans values() in order; fromType(3) gives TYPE_3, while any type outside 1 to 6, such as 7,
     * returns null, so callers must check for null.
     */
    public static AIAppPushEmu fromType(int type) {
        for (AIAppPushEmu appPushEmu : values()) {
            if (appPushEmu.type == type) return appPushEmu;
        }
        return null;
    }

}
