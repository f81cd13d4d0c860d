/*
 * Controls a bar inside an existing layout. The constructor reads four theme attributes from the
 * current activity and then finds the bar, icon and text views. The bar always gets the active
 * background and text colour. A click logs an event chosen by barType, then asks AiStockHelper to
 * open either the hot sector list or the portfolio list. Visibility requests are overridden to
 * GONE while AiStockHelper reports no stock codes.
 */
package com.talrotia.library.mq.ai;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.res.AttrRes;
import app.res.ViewIds;

public class AiBarView {

    private View rootView;
    public View barLayout;
    private ImageView iconView;
    private TextView textView;
    /**
     * Any other value logs no event when clicked and opens the portfolio list.
     */
    private int barType;// 0：watchlist,1：hotSector,2:industryRelated
    private boolean initialized = false;
    private Drawable normalBackground;
    private Drawable activeBackground;
    private int normalTextColor;
    private int activeTextColor;

    public AiBarView(View rootView, int barType) {
        this.rootView = rootView;
        this.barType = barType;

        // Attributes come from AppJumpUtil.currentActivity, so an activity must be set before
        // construction. Indices 0–3 below follow this array's order.
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_watchlist_ai_bar,
                AttrRes.com_talrotia_watchlist_ai_bar_active,
                AttrRes.com_talrotia_watchlist_ai_bar_txt,
                AttrRes.com_talrotia_watchlist_ai_bar_txt_active
        });
        normalBackground = typedArray.getDrawable(0);
        activeBackground = typedArray.getDrawable(1);
        // Text colours fall back to white and black when the theme does not define them.
        normalTextColor = typedArray.getColor(2, Color.WHITE);
        activeTextColor = typedArray.getColor(3, Color.BLACK);
        // Recycle only after all four values are read, because the array must not be used
        // afterwards.
        typedArray.recycle();

        // Must run after the attributes load, since updateStyle applies the active drawable and
        // colour.
        bindViews();
    }

    private void updateStyle() {
        // 设置背景
        barLayout.setBackground(activeBackground);

        // 设置文字颜色
        textView.setTextColor(activeTextColor);
    }

    private void bindViews() {
        // 绑定视图
        barLayout = rootView.findViewById(ViewIds.ai_bar_layout);
        iconView = rootView.findViewById(ViewIds.ai_icon);
        // Without this the icon keeps whatever size the layout gives it.
        AppJumpUtil.setViewSize(iconView, 20, 20);
        textView = rootView.findViewById(ViewIds.ai_txt);

        barLayout.setOnClickListener(view -> onBarClick(view));
        updateStyle();
    }

    private void onBarClick(View view) {
        switch (barType) {
            case 0:
                AppJumpUtil.logEvent("Click","Portfolio_AI_DrStock_ClickList");
                break;
            case 1:
                AppJumpUtil.logEvent("Click","Dashboard_HKStock_HotSector_AI_DrStock_ClickList");
                break;
            case 2:
                AppJumpUtil.logEvent("Click","HKStock_Sector_HotSector_AI_DrStock_ClickList");
                break;
        }
        // Types 1 and 2 both open the same hot sector list with no title.
        if (barType == 1 || barType == 2) {
            AiStockHelper.openStockListTab(null, "Hot sector");
        } else {
            // The title is "all" when WatchlistStore.tabType is 0, otherwise the watchlist
            // category from AiStockHelper.
            String title = WatchlistStore.tabType == 0 ? "all" : AiStockHelper.getWatchlistCategory();
            AiStockHelper.openStockListTab(title, "Portfolio");
        }
    }

    public void setBarVisibility(int visibility) {
        // The caller's value applies only when stock codes exist, so passing VISIBLE with no codes
        // still hides the bar.
        if (AiStockHelper.isStockCodesEmpty()) {
            barLayout.setVisibility(View.GONE);
        } else {
            barLayout.setVisibility(visibility);
        }
    }
}
