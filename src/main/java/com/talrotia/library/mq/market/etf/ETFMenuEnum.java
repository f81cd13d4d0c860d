/*
 * Catalogs the ETF menu entries; each constant carries a lookup key, its position among sibling
 * tabs, a string resource for its title, a URL suffix and a screen-tracking name. The two entries
 * flagged as having a child tab carry no suffix or tracking name and stand for a level that opens
 * a further list. The constants after each of them fill that list with their own indexes, starting
 * again from zero. getEtfMenuEnum maps a key back to its constant, and getName resolves the title
 * text each time it is called.
 */
package com.talrotia.library.mq.market.etf;

import com.talrotia.library.android.util.AppJumpUtil;

import app.res.StringRes2;

public enum ETFMenuEnum {
    ETF_HK_INDEX("index", 0, StringRes2.com_talrotia_etf_hk_index_title, "index", "HKStock_Sector_ETF"),
    ETF_HK_RESEARCH("research", 1, StringRes2.com_talrotia_etf_hk_research_title, "research", "HKStock_Sector_ETF_Research"),
    ETF_HK_THEME_LIST("theme-list", 2, StringRes2.com_talrotia_etf_hk_theme_list_title, "theme-list", "HKStock_Sector_ETF_Theme"),
    ETF_HK_SCREENER("screener", 3, StringRes2.com_talrotia_etf_hk_screener_title, "screener", "HKStock_Sector_ETF_Screener"),
    ETF_HK_COMPARE("compare", 4, StringRes2.com_talrotia_etf_hk_compare_title, "compare", "HKStock_Sector_ETF_Compare"),
    /**
     * The true flag marks a tab that opens the news child list instead of a page, which is why
     * suffix and tracking name are null.
     */
    ETF_HK_NEWS("news", 5, StringRes2.com_talrotia_etf_hk_news_title, null, null, true),//进入二级列表
    /**
     * index restarts at 0 here: it is the position within the news child list, not within the
     * top-level menu.
     */
    ETF_HK_NEWS_CHILD_LIST("news-list", 0, StringRes2.com_talrotia_etf_hk_news_list, "news-list", "HKStock_Sector_ETF_News"),
    ETF_HK_NEWS_CHILD_COMMENTARY("commentary-list", 1, StringRes2.com_talrotia_etf_hk_news_commentary, "commentary-list", "HKStock_Sector_ETF_Commentary"),

    /** 美股二级菜单 **/
    ETF_US_INDEX("index-us", 0, StringRes2.com_talrotia_etf_us_index, "index-us", "USStock_Sector_ETF"),
    ETF_US_SCREENER("screener-us", 1, StringRes2.com_talrotia_etf_us_screener, "screener-us", "USStock_Sector_ETF_Screener"),
    /**
     * ETF窝轮三级菜单
     */
    ETF_QUOTE_RELATED("related", 0, StringRes2.com_talrotia_title_etf_related, null, null, true),
    /**
     * The three related children share one URL suffix and differ only in key, index and tracking
     * name.
     */
    ETF_QUOTE_RELATED_CHILD_WARRANT("warrant", 0, StringRes2.com_talrotia_etf_quote_warrant, "quote-related", "NewQuote_RelWarrCBBC_Warr"),
    ETF_QUOTE_RELATED_CHILD_CBBC("cbbc", 1, StringRes2.com_talrotia_etf_quote_cbbc, "quote-related", "NewQuote_RelWarrCBBC_CBBC"),
    ETF_QUOTE_RELATED_CHILD_THEMES("themes", 2, StringRes2.com_talrotia_etf_quote_themes, "quote-related", "NewQuote_RelWarrCBBC_Themes"),
    ETF_QUOTE_ANALYSIS_RATIING("rating", 0, StringRes2.com_talrotia_etf_quote_rating, "quote-analysis-rating", "NewQuote_CapFlow_Rating"),
    ETF_QUOTE_ANALYSIS_CHART("quote-chart", 1, StringRes2.com_talrotia_etf_quote_chart, "quote-chart", "NewQuote_CapFlow_Chart"),
    /**
     * Same suffix and tracking name as ETF_HK_COMPARE under a different key, so only key lookup
     * tells the two apart.
     */
    ETF_QUOTE_COMPARE("quote_compare", 0, StringRes2.com_talrotia_etf_quote_compare, "compare", "HKStock_Sector_ETF_Compare"),
    /**
     * No tracking name, so getGA returns null for this entry.
     */
    ETF_QUOTE_COMPANY_INFO("quote_company_info", 0, StringRes2.com_talrotia_etf_quote_company_info, "quote-etf-info", null),
    ;
    private String key;
    private String url_suffix;
    private String GA;
    private int index;
    private int nameID;
    /**
     * Stays false unless the six-argument constructor sets it.
     */
    private boolean hasChildTab = false;
    private String otherParams;

    ETFMenuEnum(String key, int index, int nameID, String url_suffix, String GA) {
        this.key = key;
        this.url_suffix = url_suffix;
        this.index = index;
        this.nameID = nameID;
        this.GA = GA;
    }

    ETFMenuEnum(String key, int index, int nameID, String url_suffix, String GA, boolean hasChildTab) {
        this.key = key;
        this.index = index;
        this.nameID = nameID;
        this.hasChildTab = hasChildTab;
        this.url_suffix = url_suffix;
        this.GA = GA;
    }

    public String getUrl_suffix() {
        return url_suffix;
    }

    public int getIndex() {
        return index;
    }

    public boolean isHasChildTab() {
        return hasChildTab;
    }

    public String getName() {
        return AppJumpUtil.getResString(nameID);
    }

    public String getGA() {
        return GA;
    }

    public String getKey() {
        return key;
    }

    /**
     * Linear scan over every constant; returns the first whose key equals the argument, or null
     * when none match, which includes a null key.
     */
    public static ETFMenuEnum getEtfMenuEnum(String key) {
        for (ETFMenuEnum anEnum : ETFMenuEnum.values()) {
            if (anEnum.getKey().equals(key)) {
                return anEnum;
            }
        }
        return null;
    }
}
