/*
 * Holds int constants of one series for code to refer to by name. They are compile-time constants,
 * so Java copies their values into each class that uses them, and a changed value takes effect
 * there only after that class is recompiled. The class is abstract and declares no instance
 * members, so it exists only to hold the static fields.
 */
package app.res;

public abstract class MiscResIds
{
    public static final int ayp_youtube_player = 0x7f0f0000;
    /**
     * The values share one high part and differ only in the low part. The low part skips some
     * numbers, such as 0x0004, 0x0005 and 0x000d, so it does not count the names.
     */
    public static final int c1 = 0x7f0f0001;
    public static final int c2 = 0x7f0f0002;
    public static final int chw = 0x7f0f0003;
    public static final int com_talrotia_guide_feature_new_quote_animation_01 = 0x7f0f0006;
    public static final int com_talrotia_guide_feature_new_quote_animation_02 = 0x7f0f0007;
    public static final int data_8_108 = 0x7f0f0008;
    public static final int data_us_etf_sort = 0x7f0f0009;
    public static final int firebase_common_keep = 0x7f0f000a;
    public static final int firebase_crashlytics_keep = 0x7f0f000b;
    public static final int keyword = 0x7f0f000c;
    public static final int oapi_talrotia_app_bank = 0x7f0f000e;
    public static final int oapi_talrotia_app_eligible_currency = 0x7f0f000f;
    public static final int oapi_talrotia_app_forex = 0x7f0f0010;
    public static final int oapi_talrotia_app_forex_comparison_by_currency = 0x7f0f0011;
    public static final int oapi_talrotia_app_ipogreymarket = 0x7f0f0012;
    public static final int oapi_talrotia_app_iposubscription = 0x7f0f0013;
    public static final int oapi_talrotia_app_main = 0x7f0f0014;
    public static final int oapi_talrotia_app_main2 = 0x7f0f0015;
    public static final int oapi_talrotia_app_quote_as = 0x7f0f0016;
    public static final int oapi_talrotia_app_quote_hk = 0x7f0f0017;
    public static final int oapi_talrotia_app_quote_hk_oddlot = 0x7f0f0018;
    public static final int oapi_talrotia_app_quote_us = 0x7f0f0019;
    public static final int oapi_talrotia_app_trade = 0x7f0f001a;
    public static final int stocklistcn = 0x7f0f001b;
    public static final int stocklisthk = 0x7f0f001c;
}
