/*
 * Drives the icon row of a quote header: it loads a fixed set of themed drawables, looks up icon
 * views in a parent view, shows or hides them from quote data, and records each shown icon in
 * iconMap under a category key. The constructor loads drawables before finding views, and icon
 * views are only found when RevampUtils.isSwipeBackEnabled() is true, so otherwise they stay null
 * and every setter checks for null. bindAccessIcons handles connect codes from a quote field map,
 * showAccessIcons handles category and access-level icons, and getIconMap hands the collected map
 * to callers. This class never removes entries, so keys from earlier calls remain until
 * overwritten.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;

import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls the quote header panel with access icons indicating the
 * market type, special symbol categories, and data access level.
 */
public class QuoteHeaderPanel {

    /*
     * Type access icons
     */
    private ImageView codeTypeIcon;
    /**
     * Null unless the icon row is enabled in initViews; bindAccessIcons skips all type1 work when
     * it is null.
     */
    private ImageView type1Icon;
    private RelativeLayout accessIconsLayout;

    /*
     * Data access level icons
     */
    public ImageView accessIcon;
    /**
     * These public views are only assigned when the icon row is enabled, so readers must allow for
     * null.
     */
    public ImageView warrantIcon;
    public ImageView adrIcon;
    public ImageView dtdcIcon;
    public ImageView dcmIcon;
    public ImageView etfIcon;
    public ImageView lipIcon;
    public ImageView ahIcon;

    /*
     * Currently displayed overlay resource IDs
     */
    private int overlayResId;
    /**
     * Holds the resource chosen for the type1 icon and keeps its value between calls when field
     * "437" is absent.
     */
    private int szHkResId;

    /*
     * Drawables for type access icons
     */
    private Drawable bmpDrawable;
    private Drawable delayDrawable;
    private Drawable lv1Drawable;
    private Drawable lv2Drawable;
    private Drawable rtShDrawable;
    private Drawable ashareSsDrawable;
    private Drawable shhkExDrawable;
    private Drawable szhkExDrawable;
    private Drawable shhkDrawable;
    private Drawable szhkDrawable;
    private Drawable warrantDrawable;
    private Drawable adrDrawable;
    private Drawable dtdcDrawable;
    private Drawable dcmDrawable;
    private Drawable etfDrawable;
    private Drawable lipDrawable;
    private Drawable ahStockDrawable;

    /** Map of access icons and their info */
    private Map iconMap = new HashMap<>();

    private View rootView;

    /**
     * The parent view must already contain the icon row layout, and AppJumpUtil.currentActivity
     * must be set, because loadIconDrawables reads its theme.
     */
    public QuoteHeaderPanel(View parentView) {
        rootView = parentView;
        initViews();
    }

    /**
     * Keeps the text after the first dot and prefixes "A.", then looks up a code name; "H.600000"
     * becomes "A.600000", and a string without a dot is kept whole because indexOf returns -1 and
     * adding 1 gives 0.
     */
    private String toAStockKey(String str) {
        return MarketDataCache.getCodeName("A." + str.substring(str.indexOf(".") + 1));
    }

    /**
     * Loads the type access icon drawables from
     * resource attributes.
     */
    private void loadIconDrawables() {
        // The order of this array fixes the indices read below, from 0 for delay to 16 for ah;
        // reordering one side without the other assigns the wrong drawables.
        int[] attrs = {
                AttrRes.com_talrotia_quote_type_icon_delay,
                AttrRes.com_talrotia_quote_type_icon_bmp,
                AttrRes.com_talrotia_quote_type_icon_lv1,
                AttrRes.com_talrotia_quote_type_icon_lv2,
                AttrRes.com_talrotia_quote_type_icon_rt_sh,
                AttrRes.com_talrotia_quote_type_icon_ashare_ss,
                AttrRes.com_talrotia_quote_type_icon_shhk_ex,
                AttrRes.com_talrotia_quote_type_icon_szhk_ex,
                AttrRes.com_talrotia_quote_type_icon_shhk,
                AttrRes.com_talrotia_quote_type_icon_szhk,
                AttrRes.com_talrotia_quote_type_icon_warrant,
                AttrRes.com_talrotia_quote_type_icon_adr,
                AttrRes.com_talrotia_quote_type_icon_dtdc,
                AttrRes.com_talrotia_quote_type_icon_dcm,
                AttrRes.com_talrotia_quote_type_icon_etf,
                AttrRes.com_talrotia_quote_type_icon_lip,
                AttrRes.com_talrotia_quote_type_icon_ah,
        };
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(attrs);

        delayDrawable = typedArray.getDrawable(0);
        bmpDrawable = typedArray.getDrawable(1);
        lv1Drawable = typedArray.getDrawable(2);
        lv2Drawable = typedArray.getDrawable(3);
        rtShDrawable = typedArray.getDrawable(4);
        ashareSsDrawable = typedArray.getDrawable(5);
        shhkExDrawable = typedArray.getDrawable(6);
        szhkExDrawable = typedArray.getDrawable(7);
        shhkDrawable = typedArray.getDrawable(8);
        szhkDrawable = typedArray.getDrawable(9);
        warrantDrawable = typedArray.getDrawable(10);
        adrDrawable = typedArray.getDrawable(11);
        dtdcDrawable = typedArray.getDrawable(12);
        dcmDrawable = typedArray.getDrawable(13);
        etfDrawable = typedArray.getDrawable(14);
        lipDrawable = typedArray.getDrawable(15);
        ahStockDrawable = typedArray.getDrawable(16);

        // Drawables already read stay usable after the TypedArray is returned to the pool.
        typedArray.recycle();
    }

    /**
     * Finds the views for the icons and shows the icon row
     * only when RevampUtils enables it; otherwise hides it.
     */
    private void initViews() {
        // Loaded on both branches, so showAccessIcons can still put drawables into iconMap when
        // the icon views are absent.
        loadIconDrawables();

        accessIconsLayout = rootView.findViewById(ViewIds.type_access_icons_ly);

        if (RevampUtils.isSwipeBackEnabled()) {
            AppJumpUtil.setViewSize(accessIconsLayout, ViewGroup.LayoutParams.MATCH_PARENT, 18);
            accessIconsLayout.setVisibility(View.VISIBLE);

            accessIcon = rootView.findViewById(ViewIds.access_iv);
            warrantIcon = rootView.findViewById(ViewIds.warrant_iv);
            adrIcon = rootView.findViewById(ViewIds.adr_iv);
            dtdcIcon = rootView.findViewById(ViewIds.dtdc_iv);
            dcmIcon = rootView.findViewById(ViewIds.dcm_iv);
            etfIcon = rootView.findViewById(ViewIds.etf_iv);
            lipIcon = rootView.findViewById(ViewIds.lip_iv);
            ahIcon = rootView.findViewById(ViewIds.ah_iv);
            type1Icon = rootView.findViewById(ViewIds.type1);
            codeTypeIcon = rootView.findViewById(ViewIds.codetype);

            AppJumpUtil.setViewSize(accessIcon, 15, 0);
            AppJumpUtil.setViewSize(warrantIcon, 15, 0);
            AppJumpUtil.setViewSize(adrIcon, 15, 0);
            AppJumpUtil.setViewSize(dtdcIcon, 15, 0);
            AppJumpUtil.setViewSize(dcmIcon, 15, 0);
            AppJumpUtil.setViewSize(etfIcon, 15, 0);
            AppJumpUtil.setViewSize(lipIcon, 15, 0);
            AppJumpUtil.setViewSize(ahIcon, 15, 0);
            AppJumpUtil.setViewSize(type1Icon, 15, 0);
            AppJumpUtil.setViewSize(codeTypeIcon, 15, 0);
        } else {
            accessIconsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the connect type icons from the given quote fields.
     *
     * Icon statuses are only updated if their field is present
     * in the map.
     *
     * @param map Quote fields
     * @param exchange Current code type
     */
    public void bindAccessIcons(Map map, int exchange) {
        // A null map returns before any field or icon is touched.
        if(map == null) { return; }
        try {
            String type = null;
            // Without a "type" field, overlayResId and codeTypeIcon keep their previous state and
            // type stays null.
            if (map.containsKey("type")) {
                String connectCode = QuoteHelper.getMapValue(map,"type");
                // -1 means no overlay matched; the visibility check below relies on it.
                overlayResId = -1;
                if (codeTypeIcon != null) {
                    codeTypeIcon.setVisibility(View.GONE);
                }
                // Exchange 102 and 103 get their own overlays and every other exchange uses the HK
                // set; for example, exchange 103 with type "C" and field "438" equal to "P" gives
                // the sz_pro overlay and key "SZ_PROFESSOR".
                if (exchange == 102) {
                    if ("E".equals(connectCode)) {
                        type = "EX_SH_HK";
                        overlayResId = DrawableRes.com_talrotia_connect_sh_hk_grey;
                    } else if ("C".equals(connectCode)) {
                        type = "SH_HK";
                        overlayResId = DrawableRes.com_talrotia_connect_hk_sh;
                    }
                } else if (exchange == 103) {
                    if ("E".equals(connectCode)) {
                        type = "EX_SZ_HK";
                        overlayResId = DrawableRes.com_talrotia_connect_sz_hk_grey;
                    } else if ("C".equals(connectCode)) {
                        // Compared with the raw map value, so this matches only when the stored
                        // object equals the String "P".
                        boolean isPro = "P".equals(map.get("438"));
                        overlayResId = isPro ? DrawableRes.com_talrotia_connect_sz_pro : DrawableRes.com_talrotia_connect_hk_sz;
                        type = isPro ? "SZ_PROFESSOR" : "SZ_HK";
                    } else if ("P".equals(map.get("438"))) {
                        overlayResId = DrawableRes.com_talrotia_connect_sz_pro;
                        type = "SZ_PROFESSOR";
                    }
                } else {
                    if ("E".equals(connectCode)) {
                        type = "EX_HK_SH";
                        overlayResId = DrawableRes.com_talrotia_connect_hk_sh_grey;
                    } else if ("C".equals(connectCode)) {
                        type = "HK_SH";
                        overlayResId = DrawableRes.com_talrotia_connect_hk_sh;
                    }
                }
                if (codeTypeIcon != null) {
                    // An unmatched connect code, such as anything other than "E" or "C" on
                    // exchange 102, leaves -1 and hides the icon.
                    if (overlayResId == -1) {
                        codeTypeIcon.setVisibility(View.GONE);
                    } else {
                        codeTypeIcon.setVisibility(View.VISIBLE);
                        codeTypeIcon.setImageResource(overlayResId);
                    }
                }
            }
            if (iconMap != null) {
                // Runs whether or not "type" was present; when no branch set type, the entry is
                // stored under the HashMap null key.
                iconMap.put(type, AppJumpUtil.getDrawableSafe(overlayResId));
            }

            // Field "437" drives the second connect icon and only acts when type1Icon exists, so
            // nothing happens here while the icon row is disabled.
            if (map.containsKey("437") && type1Icon != null) {
                String connectCode = QuoteHelper.getMapValue(map, "437");
                String direction = null;
                if ("C".equals(connectCode) || "E".equals(connectCode)) {
                    // On exchanges 102 and 103 a "C" or "E" code leaves type1Icon untouched and
                    // direction null, so no entry is added.
                    if (exchange != 102 && exchange != 103) {
                        AppJumpUtil.setViewSize(type1Icon, 0, 20);
                        type1Icon.setVisibility(View.VISIBLE);
                        if ("C".equals(connectCode)) {
                            direction = "HK_SZ";
                            szHkResId = DrawableRes.com_talrotia_connect_hk_sz;
                        } else {
                            direction = "EX_HK_SZ";
                            szHkResId = DrawableRes.com_talrotia_connect_hk_sz_grey;
                        }
                        if (type1Icon != null) {
                            type1Icon.setImageResource(szHkResId);
                        }
                    }
                } else {
                    // Any other code hides the icon and drops its click listener.
                    if (type1Icon != null) {
                        type1Icon.setVisibility(View.GONE);
                        type1Icon.setOnClickListener(null);
                    }
                }
                if (direction != null) {
                    iconMap.put(direction, AppJumpUtil.getDrawableSafe(szHkResId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the category icons for the code type and sets the
     * data access level icon together with its event info.
     *
     * @param codeType subscription code type
     * @param quoteCode full quote code
     */
    public void showAccessIcons(int codeType, String quoteCode) {
        // Each check is independent, so one code can add several entries; icons are only ever made
        // visible here, so a view shown by an earlier call is not hidden again.
        if (codeType == 0) {
            if (MarketDataCache.isFavourite(quoteCode)) {
                if (etfIcon != null) {
                    etfIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("ETF", etfDrawable);
            }
            if (MarketDataCache.isAhStock(quoteCode)) {
                if (ahIcon != null) {
                    ahIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("AH_HSTOCK", ahStockDrawable);
            }
            if (MarketDataCache.hasAdr(quoteCode)) {
                if (adrIcon != null) {
                    adrIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("ADR", adrDrawable);
            }
            if (!TextUtils.isEmpty(MarketDataCache.getProsticksCode(quoteCode))) {
                if (dtdcIcon != null) {
                    dtdcIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("DTDC", dtdcDrawable);
            }
            if (!TextUtils.isEmpty(MarketDataCache.getSourceName(quoteCode))) {
                if (dcmIcon != null) {
                    dcmIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("DCM", dcmDrawable);
            }
        } else if (codeType == 1 || codeType == 2) {
            if (warrantIcon != null) {
                warrantIcon.setVisibility(View.VISIBLE);
            }
            iconMap.put("WAAR", warrantDrawable);
        } else if (codeType == 102 || codeType == 103) {
            // For 102 and 103 the AH icon shows only when the matching "A." key resolves to a
            // non-empty name.
            if (!TextUtils.isEmpty(toAStockKey(quoteCode))) {
                if (ahIcon != null) {
                    ahIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("AH_ASTOCK", ahStockDrawable);
            }
        } else {
            if (MarketDataCache.isUsEtf(quoteCode)) {
                if (etfIcon != null) {
                    etfIcon.setVisibility(View.VISIBLE);
                }
                iconMap.put("ETF_US", etfDrawable);
            }
        }

        // Defaults are the bmp drawable with no texts; only the branch where no login status
        // matches keeps these texts, and it also marks the icon as non-standard.
        boolean isStandardAccessIcon = true;
        String accessHeader = null;
        String accessDescription = null;
        Drawable accessDrawable = bmpDrawable;

        // For example, codeType 103 without isTradeTwo gives the delay drawable, delay texts and a
        // standard icon, while codeType 102 with isGroupTwo gives the ashare drawable and a
        // non-standard icon.
        if (codeType == 102) {
            if (LoginState.isGroupTwo()) {
                isStandardAccessIcon = false;
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sh_ss_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sh_ss_description);
                accessDrawable = ashareSsDrawable;
            } else {
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sh_rt_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sh_rt_description);
                accessDrawable = rtShDrawable;
            }
        } else if (codeType == 103) {
            if (LoginState.isTradeTwo()) {
                isStandardAccessIcon = false;
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sz_ss_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sz_ss_description);
                accessDrawable = ashareSsDrawable;
            } else {
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sz_dl_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_sz_dl_description);
                accessDrawable = delayDrawable;
            }
        } else {
            // Types 15 and 104 take the US delayed icon before any login status is checked.
            if (codeType == 15 || codeType == 104) {
                isStandardAccessIcon = false;
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_us_dl_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_us_dl_description);
                accessDrawable = delayDrawable;
            } else if (LoginState.isStatusThree()) {
                if (!LoginManager.isExtraAccess()) {
                    isStandardAccessIcon = false;
                    accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_lv2_header);
                    accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_lv2_description);
                    accessDrawable = lv2Drawable;
                } else {
                    accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_lv1_header);
                    accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_lv1_description);
                    accessDrawable = lv1Drawable;
                }
            } else if (LoginState.isStatusTwo()) {
                accessHeader = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_bmp_header);
                accessDescription = AppJumpUtil.getResString(StringRes2.com_talrotia_event_access_hk_bmp_description);
                accessDrawable = bmpDrawable;
            } else {
                isStandardAccessIcon = false;
            }
        }

        if (accessIcon != null) {
            accessIcon.setImageDrawable(accessDrawable);
        }

        // A fresh info map is built on each call, so the "ACCESS_TYPE" entry is replaced rather
        // than merged; it carries the event item under "struct" and the boxed code type under
        // "codeType".
        Map iconInfo = new HashMap();
        QuoteEventTypeOverlayStruct.EventItem eventItem = new QuoteEventTypeOverlayStruct.EventItem("ACCESS_TYPE", accessDrawable, accessHeader, accessDescription, isStandardAccessIcon);

        iconInfo.put("struct", eventItem);
        iconInfo.put("codeType", codeType);
        iconMap.put("ACCESS_TYPE", iconInfo);
    }

    /**
     * Returns the live map rather than a copy, so callers see later updates and any change they
     * make affects this panel.
     */
    public Map getIconMap() {
        return iconMap;
    }

}
