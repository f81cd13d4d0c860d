/*
 * Shows a live quote page for one US security: price, day range, financial fields, company info, a
 * small chart, and panels for pre/post trading, related ETFs and events. Quote batches passed to
 * _refresh are formatted on AppGlobals.executor by QuoteRefreshTask through copyFormattedFields.
 * The result is then posted as a message that _refreshUI hands to updateViews. sendRequest posts
 * the message that creates a fresh mapCodeMap and starts refreshEvent, and showing the page posts
 * the message that runs clearViews. mapCodeMap, the cached month and 52-week values and the trade
 * status are shared by the background task, the UI handler and the event popup, which reads them
 * through buildRequestMap.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.TradePeriod;

import app.syrimex.SyriMexHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class UsQuoteFragment2 extends PlaceholderFragment {
   /**
    * Scroll container for the whole page; initImages wires it to the pull-to-refresh layout, and
    * refreshChildAndScrollTop and message 101 scroll it back to 0.
    */
   public MyScrollView BasicScrollView;
   /**
    * Tracks whether the scroll view is at its top, so RevampUtils.setTopPanelState is called only
    * when that changes rather than on every scroll step.
    */
   public boolean atTop = true;
   /**
    * Shared by the event, type-icon and access views; each click logs its own event name, then
    * opens the same popup.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if (view.getId() == ViewIds.event_ly) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickEventIcon");
         } else if (view.getId() == ViewIds.type_icons_layout) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickTypeIcon");
         } else if (view.getId() == ViewIds.access_iv) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickAccessIcon");
         }

         // The popup is built on first use and reused on later clicks, so updatePopupData can
         // refresh it while it is open.
         if (UsQuoteFragment2.this.popupWindow == null) {
            UsQuoteFragment2.this.popupWindow = new QuoteEventTypePopup(AppGlobals.currentActivity);
         }

         // The popup height is measured from overlayView's on-screen y position; for example, a
         // view at y = 300 gives setTopHeight(300).
         int[] location = new int[2];
         UsQuoteFragment2.this.overlayView.getLocationOnScreen(location);
         UsQuoteFragment2.this.popupWindow.setTopHeight(location[1]);
         // The popup gets a new merged map on each open, so it shows the latest event and icon
         // state.
         UsQuoteFragment2.this.popupWindow.setEventData(UsQuoteFragment2.this.buildRequestMap());
         UsQuoteFragment2.this.popupWindow.showAsDropDown(UsQuoteFragment2.this.mainView);
      }
   };
   /**
    * Theme colours read in initImages; clearViews and the high/low colouring pass them to
    * AppGlobals as the normal and highlighted data colours.
    */
   private int dataTextColor;
   private int dataColor;
   private TransTextView dlAskText;
   private TransTextView dlBidText;
   /**
    * Set by QuoteRefreshTask when the formatted result is non-empty, and reset after the result is
    * posted, so an empty batch posts nothing.
    */
   private boolean hasData;
   private LinearLayout expandLayout;
   private ArrayList list = new ArrayList();
   /**
    * Listens on the quoteCodeTypeCheckKey bus; a payload applies only when its "code" matches this
    * page's quoteCode.
    */
   private Observer liveDataObserver = new Observer() {
      public void handleChange(Map map) {
         if (map != null) {
            // Concatenating with "" turns a missing code into the text "null", which then fails
            // the equality check instead of throwing.
            String code = "" + map.get("code");
            if (!TextUtils.isEmpty(code) && code.equals(UsQuoteFragment2.this.quoteCode)) {
               // mapData is stored even before the header panel exists, so initHeaderPanel can
               // bind it once the view is built.
               UsQuoteFragment2.this.mapData = map;
               if (UsQuoteFragment2.this.headerPanel != null) {
                  UsQuoteFragment2.this.headerPanel.bindAccessIcons(UsQuoteFragment2.this.mapData, UsQuoteFragment2.this.quoteType);
                  UsQuoteFragment2.this.updatePopupData();
               }
            }
         }
      }

      @Override
      public void onChanged(Object value) {
         this.handleChange((Map)value);
      }
   };
   private QuoteContainerFragment mActivity;
   /**
    * Per-request tag map built by updateViews and read by buildRequestMap and fillSnapshot;
    * message 10001 replaces it with an empty map.
    */
   private Map mapCodeMap;
   /**
    * Month and 52-week values cached by copyFormattedFields, because updateViews colours the day
    * high and low against them even when a later batch lacks keys 9 to 12.
    */
   String monthHighValue;
   String monthLowValue;
   String week52HighValue;
   String week52LowValue;
   private LinearLayout monthTopLayout;
   /**
    * Style array from the latest key-40 update; fillSnapshot exposes it and message 10001 resets
    * it to null.
    */
   private Object[] changeStyle;
   /**
    * Latest bus payload for this quote, used to bind the header panel's access icons.
    */
   private Map mapData;
   private TransTextView mthHigh;
   private TransTextView mthLow;
   private TransTextView w52High;
   private TransTextView w52Low;
   private ImageView ivMove;
   private ImageView ivArrow;
   private ImageView ivCompanyInfoArrow;
   private QuoteEventTypePopup popupWindow;
   private TransTextView tvMarketCap;
   private TransTextView tvPeRatio;
   private TransTextView tvEps;
   private TransTextView tvEpsEst;
   private TransTextView currency;
   private TransTextView tvSma10;
   private TransTextView tvSma20;
   private TransTextView tvSma50;
   private TransTextView tvYield;
   private TransTextView tvExchange;
   private TransTextView tvCashFlow;
   private TransTextView tvTotalRev;
   private TransTextView tvOperatingRev;
   private TransTextView tvBookValue;
   private TransTextView tvCurrencyMark;
   private TransTextView tvCloseLabel;
   private TextView tvFinStatus;
   private TextView tvInfo;
   private TextView tvRemark;
   private TransTextView tvHighLabel;
   private TransTextView tvLowLabel;
   private LinearLayout finLayout;
   private LinearLayout topLayout;
   private LinearLayout finStatusLayout;
   private LinearLayout otherFieldLayout;
   private View stockFieldView;
   private RelativeLayout companyInfoLayout;
   private TransTextView tvSuspend;
   private TransTextView tvReminder;
   private TransTextView tvNominal;
   private TransTextView tvChange;
   private TransTextView tvChangePercent;
   private TransTextView tvHigh;
   private TransTextView tvLow;
   private TransTextView tvOpen;
   private TransTextView tvClose;
   private TransTextView tvBid;
   private TransTextView tvAsk;
   private TransTextView tvTurnover;
   private TransTextView tvVolume;
   /**
    * Trade status taken from the "US" item's key 302; message 103 turns it into the remark text
    * and clearViews resets it to "".
    */
   private String tradeStatus = "";
   /**
    * Market time string from refreshEvent; message 103 splits it on spaces to build the remark.
    */
   private String marketTime = "";
   private String lastUpdateTime;
   private QuoteSmallChartStruct smallChart;
   private PrePostPanel2 prePostPanel;
   private UsRelatedEtfView relatedEtfView;
   private UsEventBanner2 eventBanner;
   /**
    * Market type derived from quoteCode in onCreate; type 15 skips the related-ETF view and the
    * company-info link.
    */
   private int quoteType;
   private String quoteCode;
   private View mainView;
   private QuoteHeaderPanel headerPanel;
   /**
    * Anchor whose screen position sets the popup's top height.
    */
   private View overlayView;
   /**
    * Guard that is true while an expand or collapse animation runs, so taps during the 400 ms
    * animation are ignored.
    */
   private boolean removeView;

   /**
    * Animates the extra-field panel and rotates the arrow by 180° over the same 400 ms.
    * QuoteHelper.hasLoaded is flipped only when the animation ends, so the next tap picks the
    * opposite mode.
    */
   private void startToggleExpand(int mode) {
      if (!this.removeView) {
         this.removeView = true;
         Animation animation = new ExpandCollapseAnimation(this.otherFieldLayout, mode);
         animation.setDuration(400L);
         this.otherFieldLayout.startAnimation(animation);
         ViewCompat.animate(this.ivMove).rotationBy(180.0F).setDuration(400L).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
               UsQuoteFragment2.this.removeView = false;
               // hasLoaded is a static flag, so the expanded or collapsed choice carries over to
               // every page that reads it, including initFinancialViews on the next build.
               QuoteHelper.hasLoaded ^= true;
               SettingHelper.changeQuoteHideExpand();
            }

            @Override
            public void onAnimationStart(View view) {
            }
         }).start();
      }

   }

   /**
    * Binds every view, listener and helper on the inflated page. initFinancialViews needs
    * otherFieldLayout and ivMove, so both are looked up before it is called, and initHeaderPanel
    * runs last.
    */
   private void initImages(View view) {
      TypedArray attrs = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
      // The second argument is the fallback used when the theme lacks the attribute.
      this.dataTextColor = attrs.getColor(0, -16777216);
      this.dataColor = attrs.getColor(1, -16777216);
      // The TypedArray is recycled right after both colours are read, because it must not be used
      // after recycle.
      attrs.recycle();
      this.BasicScrollView = (MyScrollView)view.findViewById(ViewIds.scrollView);
      this.BasicScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
         // Only transitions are reported. For example, scrolling from 0 to 120 calls
         // setTopPanelState(0, false) once, further scrolling calls nothing, and returning to 0
         // calls setTopPanelState(0, true).
         @Override
         public void onScroll(int scrollY) {
            if (scrollY == 0 && !UsQuoteFragment2.this.atTop) {
               UsQuoteFragment2.this.atTop = true;
               RevampUtils.setTopPanelState(0, true);
               return;
            }
            if (scrollY > 0 && UsQuoteFragment2.this.atTop) {
               UsQuoteFragment2.this.atTop = false;
               RevampUtils.setTopPanelState(0, false);
            }
         }
      });
      this.swipe = (PullToRefreshLayout)view.findViewById(ViewIds.refresh_layout);
      this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // isRefreshing tells the message-102 handler to end the pull animation once fresh data
            // has been applied.
            UsQuoteFragment2.this.isRefreshing = true;
            // The refresh goes through AppGlobals.currentFragment, not this fragment, so the
            // active page decides what to reload.
            AppGlobals.currentFragment.refresh();
         }
      });
      this.BasicScrollView.setSwipe(this.swipe);
      this.tvSuspend = (TransTextView)view.findViewById(ViewIds.suspend);
      this.tvReminder = (TransTextView)view.findViewById(ViewIds.reminder);
      this.finLayout = (LinearLayout)view.findViewById(ViewIds.fin_ll);
      this.tvCurrencyMark = (TransTextView)view.findViewById(ViewIds.mark_t);
      this.dlBidText = (TransTextView)view.findViewById(ViewIds.dl_bid_text);
      this.dlAskText = (TransTextView)view.findViewById(ViewIds.dl_ask_text);
      this.dlBidText.setVisibility(View.VISIBLE);
      this.dlAskText.setVisibility(View.VISIBLE);
      QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.bid_ask_ll));
      QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.boc_external), 0);
      int monthHighId = ViewIds.month_high;
      this.monthTopLayout = (LinearLayout)view.findViewById(monthHighId);
      this.tvNominal = (TransTextView)view.findViewById(ViewIds.nominal);
      this.tvChange = (TransTextView)view.findViewById(ViewIds.change);
      this.tvChangePercent = (TransTextView)view.findViewById(ViewIds.changepre);
      this.ivArrow = (ImageView)view.findViewById(ViewIds.arrow);
      this.tvHigh = (TransTextView)view.findViewById(ViewIds.high);
      this.tvLow = (TransTextView)view.findViewById(ViewIds.low);
      this.tvHighLabel = (TransTextView)view.findViewById(ViewIds.high_text);
      this.tvLowLabel = (TransTextView)view.findViewById(ViewIds.low_text);
      this.tvOpen = (TransTextView)view.findViewById(ViewIds.open);
      this.tvClose = (TransTextView)view.findViewById(ViewIds.close);
      this.tvCloseLabel = (TransTextView)view.findViewById(ViewIds.close_text);
      this.tvBid = (TransTextView)view.findViewById(ViewIds.bid);
      this.tvAsk = (TransTextView)view.findViewById(ViewIds.ask);
      this.tvRemark = (TextView)view.findViewById(ViewIds.remark);
      AppGlobals.setScaledTextSize(this.tvRemark, 13.0F);
      this.topLayout = (LinearLayout)view.findViewById(ViewIds.top_ll);
      this.otherFieldLayout = (LinearLayout)view.findViewById(ViewIds.other_field);
      this.ivMove = (ImageView)view.findViewById(ViewIds.expand);
      AppGlobals.setViewSize(this.ivMove, 26, 16);
      // Padding scales with density and the app text scale; for example, density 2.0 and scale 1.0
      // give 6 px on every side.
      int padding = (int)(AppGlobals.density * 3.0F * AppGlobals.getScaleFactor());
      this.ivMove.setPadding(padding, padding, padding, padding);
      this.expandLayout = (LinearLayout)view.findViewById(ViewIds.expand_ll);
      this.expandLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickHideExpand");
            // The mode passed to the animation follows the current hasLoaded value: 1 when it is
            // true, 0 when it is false.
            UsQuoteFragment2.this.startToggleExpand(QuoteHelper.hasLoaded ? 1 : 0);
         }
      });
      this.tvTurnover = (TransTextView)view.findViewById(ViewIds.turnover);
      this.tvVolume = (TransTextView)view.findViewById(ViewIds.volume);
      this.currency = (TransTextView)view.findViewById(ViewIds.currency);
      this.monthTopLayout = (LinearLayout)view.findViewById(monthHighId);
      this.mthHigh = (TransTextView)view.findViewById(ViewIds.mth_high);
      this.w52High = (TransTextView)view.findViewById(ViewIds.w52high);
      this.tvExchange = (TransTextView)view.findViewById(ViewIds.exchange);
      // The financial fields live in the separately inflated stockFieldView, which this call moves
      // into otherFieldLayout.
      this.initFinancialViews(this.stockFieldView);
      this.finStatusLayout = (LinearLayout)view.findViewById(ViewIds.fin_status_ll);
      this.tvFinStatus = (TextView)view.findViewById(ViewIds.fin_status_txt);
      AppGlobals.setScaledTextSize(this.tvFinStatus, 15.0F);
      this.tvInfo = (TextView)view.findViewById(ViewIds.info_txt);
      AppGlobals.setScaledTextSize(this.tvInfo, 15.0F);
      this.ivCompanyInfoArrow = (ImageView)view.findViewById(ViewIds.companyinfo_arrow);
      AppGlobals.setViewSize(this.ivCompanyInfoArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
      this.companyInfoLayout = (RelativeLayout)view.findViewById(ViewIds.companyinfo_main_ll);
      // For type 15 the arrow is hidden and the listener is cleared, so the company-info row does
      // nothing.
      if (this.quoteType != 15) {
         this.ivCompanyInfoArrow.setVisibility(View.VISIBLE);
         this.companyInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               BaseFragment fragment = AppGlobals.currentFragment;
               // The sub-tab opens only when the current fragment is a QuoteMainFragment3;
               // otherwise the click is ignored.
               if (fragment instanceof QuoteMainFragment3) {
                  ((QuoteMainFragment3)fragment).quoteFragment.openSubTab(7, 0);
               }

            }
         });
      } else {
         this.ivCompanyInfoArrow.setVisibility(View.GONE);
         this.companyInfoLayout.setOnClickListener(null);
      }

      this.smallChart = new QuoteSmallChartStruct((LayerChartView)view.findViewById(ViewIds.layer_chart), "I5US", QuoteSmallChartStruct.SmallChartType.US, false);
      this.initHeaderPanel(view);
   }

   /**
    * Attaches the shared click listener to each header view that exists in the layout, builds the
    * header panel, and starts observing the bus. Observing through the view lifecycle owner stops
    * delivery once the view is destroyed.
    */
   private void initHeaderPanel(View view) {
      this.overlayView = view.findViewById(ViewIds.overlay_position_view);
      View eventView = view.findViewById(ViewIds.event_ly);
      if (eventView != null) {
         eventView.setOnClickListener(this.clickListener);
      }

      View typeIconsView = view.findViewById(ViewIds.type_icons_layout);
      if (typeIconsView != null) {
         typeIconsView.setOnClickListener(this.clickListener);
      }

      View accessView = view.findViewById(ViewIds.access_iv);
      if (accessView != null) {
         accessView.setOnClickListener(this.clickListener);
      }

      QuoteHeaderPanel panel = this.headerPanel = new QuoteHeaderPanel(view);
      Map data = this.mapData;
      if (data != null) {
         panel.bindAccessIcons(data, this.quoteType);
      }

      LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey).observe(this.getViewLifecycleOwner(), this.liveDataObserver);
   }

   /**
    * Looks up the financial text views inside the given view, then makes that view the only child
    * of otherFieldLayout.
    */
   private void initFinancialViews(View view) {
      this.tvMarketCap = (TransTextView)view.findViewById(ViewIds.mkcap);
      this.tvPeRatio = (TransTextView)view.findViewById(ViewIds.peratio);
      this.mthLow = (TransTextView)view.findViewById(ViewIds.mth_low);
      this.w52Low = (TransTextView)view.findViewById(ViewIds.w52low);
      this.tvSma10 = (TransTextView)view.findViewById(ViewIds.sma_10);
      this.tvSma20 = (TransTextView)view.findViewById(ViewIds.sma_20);
      this.tvSma50 = (TransTextView)view.findViewById(ViewIds.sma_50);
      this.tvYield = (TransTextView)view.findViewById(ViewIds.yield);
      this.tvEps = (TransTextView)view.findViewById(ViewIds.eps);
      this.tvEpsEst = (TransTextView)view.findViewById(ViewIds.eps_est);
      this.tvCashFlow = (TransTextView)view.findViewById(ViewIds.cash_flow);
      this.tvTotalRev = (TransTextView)view.findViewById(ViewIds.total_rev);
      this.tvOperatingRev = (TransTextView)view.findViewById(ViewIds.operating_rev);
      this.tvBookValue = (TransTextView)view.findViewById(ViewIds.book_vlaue);
      this.otherFieldLayout.removeAllViews();
      this.otherFieldLayout.addView(view);
      // When hasLoaded is false, the panel starts hidden and the arrow is turned 180° at once (0
      // ms). This keeps the later 180° toggles in step with the panel's visibility.
      if (!QuoteHelper.hasLoaded) {
         this.otherFieldLayout.setVisibility(View.GONE);
         ViewCompat.animate(this.ivMove).rotationBy(180.0F).setDuration(0L).start();
      }

   }

   // "O" is the core session, "R" the pre-market session
   private void applyChartPeriod(String status) {
      // An empty status leaves the chart untouched; any status other than "O" or "R", such as "P",
      // requests TradePeriod.ALL.
      if (TextUtils.isEmpty(status)) {
         return;
      }
      if (this.smallChart != null) {
         TradePeriod period = !status.equals("O") ? !status.equals("R") ? TradePeriod.ALL : TradePeriod.PRE_MARKET : TradePeriod.CORE;
         this.smallChart.requestChart(this.quoteCode, System.currentTimeMillis(), period);
      }
   }

   /**
    * Formats each known key present in source into target as display text. Keys missing from
    * source are left out, so updateViews changes only the views whose data arrived. An exception
    * stops copying at that key, keeping what was already copied and skipping the pre/post
    * formatting.
    */
   private void copyFormattedFields(Map source, Map target) {
      try {
         if (source.containsKey("223")) {
            target.put("223", QuoteHelper.getMapValue(source, "223"));
         }

         if (source.containsKey("286")) {
            target.put("286", QuoteHelper.getMapValue(source, "286"));
         }

         if (source.containsKey("466")) {
            target.put("466", QuoteHelper.getMapValue(source, "466"));
         }

         if (source.containsKey("451")) {
            target.put("451", QuoteHelper.getMapValue(source, "451"));
         }

         if (source.containsKey("470")) {
            target.put("470", QuoteHelper.getMapValue(source, "470"));
         }

         if (source.containsKey("471")) {
            target.put("471", QuoteHelper.getMapValue(source, "471"));
         }

         if (source.containsKey("85")) {
            target.put("85", QuoteHelper.getMapString(source, "85"));
         }

         if (source.containsKey("34")) {
            target.put("34", QuoteHelper.formatDecimalString(source.get("34")));
         }

         if (source.containsKey("40")) {
            target.put("40", QuoteHelper.formatSignedValue(source.get("40")));
         }

         if (source.containsKey("36")) {
            target.put("36", StringUtil.formatPercent(source.get("36"), 2, true));
         }

         if (source.containsKey("41")) {
            target.put("41", QuoteHelper.formatDecimalString(source.get("41")));
         }

         if (source.containsKey("42")) {
            target.put("42", QuoteHelper.formatDecimalString(source.get("42")));
         }

         if (source.containsKey("54")) {
            target.put("54", QuoteHelper.formatDecimalString(source.get("54")));
         }

         if (source.containsKey("49")) {
            target.put("49", QuoteHelper.formatDecimalString(source.get("49")));
         }

         // Keys 9 to 12 are also cached in fields for the high/low colouring in updateViews.
         if (source.containsKey("9")) {
            this.monthHighValue = QuoteHelper.formatDecimalString(source.get("9"));
            target.put("9", this.monthHighValue);
         }

         if (source.containsKey("10")) {
            this.monthLowValue = QuoteHelper.formatDecimalString(source.get("10"));
            target.put("10", this.monthLowValue);
         }

         if (source.containsKey("11")) {
            this.week52HighValue = QuoteHelper.formatDecimalString(source.get("11"));
            target.put("11", this.week52HighValue);
         }

         if (source.containsKey("12")) {
            this.week52LowValue = QuoteHelper.formatDecimalString(source.get("12"));
            target.put("12", this.week52LowValue);
         }

         if (source.containsKey("53")) {
            target.put("53", QuoteHelper.formatSmallOrLarge(source.get("53")));
         }

         if (source.containsKey("52")) {
            target.put("52", QuoteHelper.formatSmallOrLarge(source.get("52")));
         }

         if (source.containsKey("37")) {
            // A null value becomes "" instead of being passed to the unit formatter; keys 43, 55,
            // 18, 461, 462 and 463 use the same guard.
            target.put("37", source.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(source.get("37")), 2));
         }

         if (source.containsKey("38")) {
            target.put("38", StringUtil.formatCompact(StringUtil.toDoubleOrNull(source.get("38")), 2));
         }

         if (source.containsKey("43")) {
            target.put("43", source.get("43") == null ? "" : StringUtil.formatDecimal(source.get("43"), 2, false));
         }

         if (source.containsKey("55")) {
            target.put("55", source.get("55") == null ? "" : StringUtil.formatDecimal(source.get("55"), 2, false));
         }

         if (source.containsKey("5")) {
            target.put("5", QuoteHelper.formatSmallOrLarge(source.get("5")));
         }

         if (source.containsKey("6")) {
            target.put("6", QuoteHelper.formatSmallOrLarge(source.get("6")));
         }

         if (source.containsKey("7")) {
            target.put("7", QuoteHelper.formatSmallOrLarge(source.get("7")));
         }

         if (source.containsKey("18")) {
            target.put("18", source.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(source.get("18")), 2));
         }

         if (source.containsKey("461")) {
            target.put("461", source.get("461") == null ? "" : StringUtil.formatDecimal(source.get("461"), 2, false));
         }

         if (source.containsKey("459")) {
            target.put("459", QuoteHelper.formatSmallOrLarge(source.get("459")));
         }

         if (source.containsKey("462")) {
            target.put("462", source.get("462") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(source.get("462")), 2));
         }

         if (source.containsKey("463")) {
            target.put("463", source.get("463") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(source.get("463")), 2));
         }

         if (source.containsKey("460")) {
            target.put("460", QuoteHelper.formatSmallOrLarge(source.get("460")));
         }

         if (source.containsKey("45")) {
            target.put("45", QuoteHelper.formatSmallOrLarge(source.get("45")));
         }

         if (source.containsKey("465")) {
            target.put("465", QuoteHelper.formatSmallOrLarge(source.get("465")));
         }

         // When AppGlobals.appsFlyerEnabled is false, the first key-320 value clears the parent's
         // adPending flag and requests the full ad. Later batches find the flag cleared and skip
         // the request.
         if (source.containsKey("320")) {
            target.put("320", QuoteHelper.getMapValue(source, "320"));
            if (!AppGlobals.appsFlyerEnabled) {
               QuoteContainerFragment container = this.mActivity;
               if (container != null && container.adPending) {
                  container.adPending = false;
                  container.requestFullAd();
               }
            }
         }

         // The pre/post panel adds its own formatted keys to the same target map.
         PrePostPanel2 panel = this.prePostPanel;
         if (panel != null) {
            panel.formatData(source, target);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Starts the requests behind message 10001: the time request for this code, then the pre/post
    * reminder, the related-ETF data and the event banner.
    */
   private void refreshEvent() {
      RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
         @Override
         public void onTimeUpdate() {
         }

         @Override
         public void onCodesUpdate(String[] values) {
            // Only values[1] is used, so arrays shorter than two entries leave the stored market
            // time unchanged.
            if (values != null && values.length > 1) {
               UsQuoteFragment2.this.marketTime = values[1];
               UsQuoteFragment2.this.lastUpdateTime = UsQuoteFragment2.this.marketTime;
            }

         }
      }, AppGlobals.getResString(StringRes2.com_talrotia_quote_us_url, LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey), "US," + this.quoteCode, "");
      PrePostPanel2 panel = this.prePostPanel;
      if (panel != null) {
         panel.setReminder();
      }

      UsRelatedEtfView etfView = this.relatedEtfView;
      if (etfView != null) {
         etfView.loadData(false);
      }

      UsEventBanner2 banner = this.eventBanner;
      if (banner != null) {
         banner.requestEvents();
      }

   }

   /**
    * Refreshes the popup's data only while it is showing; a closed popup gets fresh data when it
    * is next opened.
    */
   private void updatePopupData() {
      QuoteEventTypePopup popup = this.popupWindow;
      if (popup != null && popup.isShowing()) {
         this.popupWindow.setEventData(this.buildRequestMap());
      }

   }

   /**
    * Returns the page to its empty state: the chart is cleared, flags and tags are hidden, texts
    * are emptied, range layouts lose their children, labels go back to the default colour, and the
    * child panels reset.
    */
   private void clearViews() {
      QuoteSmallChartStruct chart = this.smallChart;
      if (chart != null) {
         chart.clear();
      }

      View[] views = new View[]{this.ivArrow, this.tvSuspend, this.tvReminder, this.finLayout, this.monthTopLayout};

      // The loop counts 5, 31 and 2 match the array lengths, so adding or removing a view means
      // changing the count as well.
      for (int i = 0; i < 5; ++i) {
         View view = views[i];
         if (view != null) {
            view.setVisibility(View.GONE);
         }
      }

      TransTextView[] textViews = new TransTextView[]{this.tvSuspend, this.tvReminder, this.tvNominal, this.tvChange, this.tvChangePercent, this.tvHigh, this.tvLow, this.tvOpen, this.tvClose, this.tvBid, this.tvAsk, this.tvTurnover, this.tvVolume, this.tvMarketCap, this.tvPeRatio, this.mthHigh, this.mthLow, this.w52High, this.w52Low, this.currency, this.tvSma10, this.tvSma20, this.tvSma50, this.tvYield, this.tvExchange, this.tvEps, this.tvEpsEst, this.tvCashFlow, this.tvTotalRev, this.tvOperatingRev, this.tvBookValue};

      for (int i = 0; i < 31; ++i) {
         TransTextView textView = textViews[i];
         if (textView != null) {
            textView.setText("");
         }
      }

      LinearLayout[] layouts = new LinearLayout[]{this.monthTopLayout, this.topLayout};

      for (int i = 0; i < 2; ++i) {
         LinearLayout layout = layouts[i];
         if (layout != null) {
            layout.removeAllViews();
         }
      }

      AppGlobals.setTextWithColor(this.tvHighLabel, StringRes2.com_talrotia_fid_high_short, this.dataTextColor);
      AppGlobals.setTextWithColor(this.tvLowLabel, StringRes2.com_talrotia_fid_low_short, this.dataTextColor);
      this.marketTime = "";
      this.tradeStatus = "";
      // The page is scrolled to the top after clearing, so the top panel is restored if it was
      // collapsed.
      if (!this.atTop) {
         this.atTop = true;
         RevampUtils.setTopPanelState(0, true);
      }
      PrePostPanel2 panel = this.prePostPanel;
      if (panel != null) {
         panel.clearViews();
      }

      UsRelatedEtfView etfView = this.relatedEtfView;
      if (etfView != null) {
         etfView.reset();
      }

      UsEventBanner2 banner = this.eventBanner;
      if (banner != null) {
         banner.clearViews();
      }

   }

   /**
    * Merges mapCodeMap with the header panel's icon map into a new map on each call; on a shared
    * key the icon map's value wins, because it is added last.
    */
   private Map buildRequestMap() {
      HashMap result = new HashMap();
      Map codeMap = this.mapCodeMap;
      if (codeMap != null) {
         result.putAll(codeMap);
      }

      QuoteHeaderPanel panel = this.headerPanel;
      if (panel != null) {
         result.putAll(panel.getIconMap());
      }

      return result;
   }

   /**
    * Runs on message 102 with the map from copyFormattedFields and sets only the views whose keys
    * are present. Keys 223, 286, 451 and 41/42 write into mapCodeMap, so message 10001 must have
    * created it first. An exception skips the remaining keys.
    */
   private void updateViews(HashMap map) {
      try {
         if (map.containsKey("223")) {
            String event = QuoteHelper.getMapValue(map, "223");
            this.mapCodeMap.put("H_EVENT", event);
            AppGlobals.setTextTag(true, event, this.tvReminder, false);
         }

         if (map.containsKey("286")) {
            String suspend = QuoteHelper.getMapValue(map, "286");
            this.mapCodeMap.put("SUSPEND", suspend);
            AppGlobals.setSuspendTag(suspend, this.tvSuspend);
         }

         if (map.containsKey("466")) {
            String info = QuoteHelper.getMapValue(map, "466");
            // An empty company-info value shows the no-data text centred with a small padding;
            // real text is aligned to the start with no padding.
            if (TextUtils.isEmpty(info)) {
               this.tvInfo.setGravity(Gravity.CENTER_HORIZONTAL);
               this.tvInfo.setPadding(6, 6, 6, 6);
               this.tvInfo.setText(AppGlobals.getResString(StringRes2.com_talrotia_nodata));
            } else {
               this.tvInfo.setGravity(Gravity.START);
               this.tvInfo.setPadding(0, 0, 0, 0);
               this.tvInfo.setText(info);
            }
         }

         if (map.containsKey("451")) {
            String exchange = QuoteHelper.getMapValue(map, "451");
            this.tvExchange.setText(exchange);
            // The status field depends on the exchange. For example, "NASDAQ" reads key 470, and
            // any other exchange reads key 471.
            Object finStatus = map.get("NASDAQ".equals(exchange) ? "470" : "471");
            String finStatusText = AppGlobals.setFinStatusView(this.finLayout, finStatus, false);
            // An empty status text hides the status layout and leaves FIN_STATSU unset in
            // mapCodeMap.
            if (TextUtils.isEmpty(finStatusText)) {
               this.finStatusLayout.setVisibility(View.GONE);
               this.tvFinStatus.setGravity(Gravity.CENTER_HORIZONTAL);
               this.tvFinStatus.setText(AppGlobals.getResString(StringRes2.com_talrotia_nodata));
            } else {
               this.mapCodeMap.put("FIN_STATSU", finStatus);
               this.finStatusLayout.setVisibility(View.VISIBLE);
               this.tvFinStatus.setGravity(Gravity.START);
               this.tvFinStatus.setText(finStatusText);
            }
         }

         if (map.containsKey("34")) {
            this.tvNominal.setText(QuoteHelper.getMapValue(map, "34"));
         }

         if (map.containsKey("40")) {
            String change = QuoteHelper.getMapValue(map, "40");
            this.tvChange.setText(change);
            // style holds the text color, the arrow drawable and the arrow visibility
            Object[] style = AppGlobals.getChangeStyle(AppGlobals.currentActivity, change);
            this.changeStyle = style;
            // The change value decides one colour, which is applied to the nominal price, the
            // change and the change percentage alike.
            this.tvNominal.setTextColor((Integer)style[0]);
            this.tvChange.setTextColor((Integer)style[0]);
            this.tvChangePercent.setTextColor((Integer)style[0]);
            AppGlobals.setViewSize(this.ivArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
            this.ivArrow.setImageDrawable((Drawable)style[1]);
            this.ivArrow.setVisibility((Integer)style[2]);
         }

         if (map.containsKey("36")) {
            this.tvChangePercent.setText(QuoteHelper.getMapValue(map, "36"));
         }

         if (map.containsKey("54")) {
            this.tvOpen.setText(QuoteHelper.getMapValue(map, "54"));
         }

         if (map.containsKey("41")) {
            String high = QuoteHelper.getMapValue(map, "41");
            this.tvHigh.setText(high);
            // The high and low labels are coloured by comparing the day value with the cached
            // 52-week and month values, which may come from an earlier batch.
            AppGlobals.applyHighLowColor(true, this.tvHighLabel, this.tvHigh, high, this.week52HighValue, this.monthHighValue, this.dataTextColor, this.dataColor);
         }

         if (map.containsKey("42")) {
            String low = QuoteHelper.getMapValue(map, "42");
            this.tvLow.setText(low);
            AppGlobals.applyHighLowColor(false, this.tvLowLabel, this.tvLow, low, this.week52LowValue, this.monthLowValue, this.dataTextColor, this.dataColor);
         }

         // The HIGH_LOW array holds the day high, day low, 52-week high, 52-week low, month high
         // and month low in that order. If only one of keys 41 and 42 arrived, the other slot is
         // null.
         if (map.containsKey("41") || map.containsKey("42")) {
            this.mapCodeMap.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"), this.week52HighValue, this.week52LowValue, this.monthHighValue, this.monthLowValue});
            AppGlobals.fillPorLayout(map.get("41"), map.get("42"), this.week52HighValue, this.week52LowValue, this.monthHighValue, this.monthLowValue, this.monthTopLayout);
         }

         if (map.containsKey("49")) {
            this.tvClose.setText(QuoteHelper.getMapValue(map, "49"));
            QuoteSmallChartStruct chart = this.smallChart;
            if (chart != null) {
               // The chart gets the previous close value as well as the close text view.
               chart.setPrevClose(QuoteHelper.getMapValue(map, "49"));
            }
         }

         if (map.containsKey("9")) {
            this.mthHigh.setText(QuoteHelper.getMapValue(map, "9"));
         }

         if (map.containsKey("10")) {
            this.mthLow.setText(QuoteHelper.getMapValue(map, "10"));
         }

         if (map.containsKey("11")) {
            this.w52High.setText(QuoteHelper.getMapValue(map, "11"));
         }

         if (map.containsKey("12")) {
            this.w52Low.setText(QuoteHelper.getMapValue(map, "12"));
         }

         if (map.containsKey("53")) {
            this.tvBid.setText(QuoteHelper.getMapValue(map, "53"));
         }

         if (map.containsKey("52")) {
            this.tvAsk.setText(QuoteHelper.getMapValue(map, "52"));
         }

         if (map.containsKey("37")) {
            this.tvTurnover.setText(QuoteHelper.getMapValue(map, "37"));
         }

         if (map.containsKey("38")) {
            this.tvVolume.setText(QuoteHelper.getMapValue(map, "38"));
         }

         if (map.containsKey("43")) {
            this.tvPeRatio.setText(QuoteHelper.getMapValue(map, "43"));
         }

         if (map.containsKey("55")) {
            this.tvYield.setText(QuoteHelper.getMapValue(map, "55"));
         }

         if (map.containsKey("85")) {
            this.currency.setText(QuoteHelper.getMapValue(map, "85"));
            this.tvCurrencyMark.setText(QuoteHelper.getMapValue(map, "85"));
         }

         if (map.containsKey("5")) {
            this.tvSma10.setText(QuoteHelper.getMapValue(map, "5"));
         }

         if (map.containsKey("6")) {
            this.tvSma20.setText(QuoteHelper.getMapValue(map, "6"));
         }

         if (map.containsKey("7")) {
            this.tvSma50.setText(QuoteHelper.getMapValue(map, "7"));
         }

         if (map.containsKey("18")) {
            this.tvMarketCap.setText(QuoteHelper.getMapValue(map, "18"));
         }

         if (map.containsKey("45")) {
            this.tvEps.setText(QuoteHelper.getMapValue(map, "45"));
         }

         if (map.containsKey("465")) {
            this.tvEpsEst.setText(QuoteHelper.getMapValue(map, "465"));
         }

         if (map.containsKey("461")) {
            this.tvCashFlow.setText(QuoteHelper.getMapValue(map, "461"));
         }

         if (map.containsKey("463")) {
            this.tvTotalRev.setText(QuoteHelper.getMapValue(map, "463"));
         }

         if (map.containsKey("459")) {
            this.tvOperatingRev.setText(QuoteHelper.getMapValue(map, "459"));
         }

         if (map.containsKey("460")) {
            this.tvBookValue.setText(QuoteHelper.getMapValue(map, "460"));
         }

         PrePostPanel2 panel = this.prePostPanel;
         if (panel != null) {
            panel.updateQuote(map);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Fills info from what the views currently show, creating a new QuoteInfo when null is passed,
    * so it reflects the last rendered update. It needs initImages to have run.
    */
   public QuoteInfo fillSnapshot(QuoteInfo info) {
      if (info == null) {
         info = new QuoteInfo();
      }

      info.status = this.currency.getText();
      info.time = this.tvNominal.getText();
      info.date = this.tvChange.getText();
      info.high = this.tvChangePercent.getText();
      info.low = this.tvHigh.getText();
      info.flag = this.tvHigh.getTextColor();
      info.open = this.tvLow.getText();
      info.count = this.tvLow.getTextColor();
      info.close = this.tvOpen.getText();
      info.prevClose = this.tvClose.getText();
      info.turnover = this.tvCloseLabel.getText();
      info.bid = this.tvBid.getText();
      info.ask = this.tvAsk.getText();
      info.index = this.dlBidText.getVisibility();
      info.size = this.dlAskText.getVisibility();
      info.values = this.changeStyle;
      info.remark = this.lastUpdateTime;
      // tags is the same map object as mapCodeMap, so later updateViews writes show up through the
      // snapshot.
      info.tags = this.mapCodeMap;
      QuoteSmallChartStruct chart = this.smallChart;
      if (chart != null) {
         info.range = chart.getSnapshot();
      }

      return info;
   }

   @Override
   public void _refresh(List list) {
      UsQuoteFragment2.QuoteRefreshTask task = new UsQuoteFragment2.QuoteRefreshTask(list);
      AppGlobals.executor.execute(task);
      RefreshContentFragment child = this.child;
      if (child != null) {
         child._refresh(list);
      }

   }

   @Override
   public void _refreshUI(Message message) {
      switch (message.what) {
      // Message 101 clears the page and jumps to the top without animation.
      case 101:
         this.clearViews();
         this.BasicScrollView.scrollTo(0, 0);
         break;
      case 102:
         // Message 102 hides the loading state and ends any pull-to-refresh before applying the
         // formatted map.
         this.setLoadingVisibility(false);
         if (this.isRefreshing) {
            this.isRefreshing = false;
            this.swipe.refreshFinish(0);
         }

         this.updateViews((HashMap)message.obj);
         break;
      case 103:
         // Message 103 builds the remark from tradeStatus and marketTime. It needs tvRemark, so it
         // does nothing before the view exists.
         if (this.tvRemark == null) {
            return;
         }
         String statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_UNKNOWN);
         // Statuses C, N, O, P and R pick their own text; an empty or other status keeps the
         // unknown-status text.
         if (!TextUtils.isEmpty(this.tradeStatus)) {
            switch (this.tradeStatus) {
            case "C":
               statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_C);
               break;
            case "N":
               statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_N);
               break;
            case "O":
               statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_O);
               break;
            case "P":
               statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_P);
               break;
            case "R":
               statusText = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_R);
               break;
            default:
               break;
            }
         }

         String remarkHeader = AppGlobals.getResString(StringRes2.com_talrotia_us_remark) + "\n";
         // The third space-separated token is shown as the time zone. For example, a three-token
         // time such as "a b c" gives "c", and a time with fewer tokens gives "".
         String timeZone = this.marketTime.split(" ").length > 2 ? this.marketTime.split(" ")[2] : "";
         String remark = remarkHeader + AppGlobals.getResString(StringRes2.com_talrotia_tip_us_time) + ": " + SyriMexHelper.formatDateTime(this.marketTime) + " " + timeZone + "(" + statusText + ")";
         this.tvRemark.setText(remark);
         PrePostPanel2 panel = this.prePostPanel;
         if (panel != null) {
            panel.setStatus(this.tradeStatus);
         }
         break;
      // Message 106 clears the page and asks the child fragment to request its data again.
      case 106:
         this.clearViews();
         RefreshContentFragment child = this.child;
         if (child != null) {
            child.performRequest();
         }
         break;
      // Message 10001 starts a new request cycle: it creates an empty tag map, drops the old
      // change style, shows the header access icons and runs refreshEvent.
      case 10001:
         this.mapCodeMap = new HashMap();
         this.changeStyle = null;
         QuoteHeaderPanel headerPanel = this.headerPanel;
         if (headerPanel != null) {
            headerPanel.showAccessIcons(this.quoteType, this.quoteCode);
         }

         this.refreshEvent();
         break;
      default:
         break;
      }

   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Without arguments, quoteCode stays null and quoteType stays 0.
      if (this.getArguments() != null) {
         this.quoteCode = RevampUtils.getQuoteCodeArgument(this);
         this.quoteType = RevampUtils.getMarketType(this.quoteCode);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      // The page and the stock-field view are inflated without a parent; createView wraps the page
      // and mainView keeps it as the popup anchor.
      View view = inflater.inflate(LayoutRes.com_talrotia_quote_us_main_revamp, null);
      this.stockFieldView = inflater.inflate(LayoutRes.com_talrotia_quote_us_stock_field, null);
      this.prePostPanel = new PrePostPanel2(view, this, this.quoteCode);
      // quoteType comes from onCreate, so the related-ETF view is built for every type except 15.
      if (this.quoteType != 15) {
         this.relatedEtfView = new UsRelatedEtfView(view, this, this.quoteCode);
      }

      this.eventBanner = new UsEventBanner2(view, this.quoteCode);
      this.initImages(view);
      RevampUtils.adjustQuoteBottomBlank(view);
      // Half a second after creation the scroll view is moved back to the top, which is why
      // initImages must have set it by then.
      this.mHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            UsQuoteFragment2.this.refreshChildAndScrollTop();
         }
      }, 500L);
      this.mainView = view;
      return this.createView(view);
   }

   @Override
   public void onPause() {
      super.onPause();
      AppGlobals.getOrientationEventListener().disable();
   }

   @Override
   public void onResume() {
      super.onResume();
      // The orientation listener is turned back on only if the page is visible; setUserVisibleHint
      // handles the case where it becomes visible later.
      if (this.isVisible) {
         AppGlobals.getOrientationEventListener().enable();
      }

   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      if (this.getParentFragment() instanceof QuoteContainerFragment) {
         this.mActivity = (QuoteContainerFragment)this.getParentFragment();
      }

   }

   @Override
   public boolean refreshChildAndScrollTop() {
      // Returns false when already at the top; otherwise it starts a smooth scroll to the top and
      // returns true.
      if (this.BasicScrollView.getScrollY() == 0) {
         return false;
      } else {
         this.BasicScrollView.smoothScrollTo(0, 0);
         return true;
      }
   }

   @Override
   public void sendRequest() {
      // Posts message 10001 instead of running it directly, so the request cycle starts from
      // _refreshUI.
      this.mHandler.sendEmptyMessage(10001);
   }

   @Override
   public void setUserVisibleHint(boolean visible) {
      super.setUserVisibleHint(visible);
      // Becoming visible clears and reloads the page through message 106 and restores the top
      // panel to match the current scroll state.
      if (visible) {
         AppGlobals.getOrientationEventListener().enable();
         AppGlobals.logScreen(RevampUtils.versionTag + "Quote_Quote");
         this.mHandler.sendEmptyMessage(106);
         RevampUtils.setTopPanelState(0, this.atTop);
      } else {
         AppGlobals.getOrientationEventListener().disable();
      }

   }

   /**
    * Turns one batch list into a single formatted map for this quote and posts it as message 102,
    * and handles trade-status updates from the "US" item.
    */
   class QuoteRefreshTask implements Runnable {
      private List list;

      public QuoteRefreshTask(List list) {
         this.list(list);
      }

      private void list(List list) {
         // The list is copied, so the caller can change its own list while the task waits on the
         // executor.
         this.list = new ArrayList(list);
      }

      @Override
      public void run() {
         HashMap result = new HashMap();
         for (DataStruct struct : (List<DataStruct>)this.list) {
            // Only QuoteBatch entries with at least one item are read; other entries are skipped.
            if (struct instanceof QuoteBatch) {
               QuoteBatch group = (QuoteBatch)struct;
               if (group.getCount() > 0) {
                  for (QuoteItem item : group.getItems()) {
                     String code = item.getCode();
                     // An item with an empty code is skipped, and the other items in the batch
                     // are still read.
                     if (TextUtils.isEmpty(code)) {
                        continue;
                     }

                     Map fields = item.getFieldMap();
                     // Matching items are merged into result in order, so a later item overwrites
                     // a key set by an earlier one.
                     if (code.equals(UsQuoteFragment2.this.quoteCode)) {
                        UsQuoteFragment2.this.copyFormattedFields(fields, result);
                        UsQuoteFragment2.this.hasData = result.size() > 0;
                        continue;
                     }

                     // "US" carries the market trade status
                     if ("US".equals(code) && fields.containsKey("302")) {
                        // The status is also written to the static SyriMexHelper.tradeStatus and
                        // used for the chart period. Each "US" item carrying key 302 posts its own
                        // message 103.
                        UsQuoteFragment2.this.tradeStatus = QuoteHelper.getMapValue(fields, "302");
                        SyriMexHelper.tradeStatus = UsQuoteFragment2.this.tradeStatus;
                        UsQuoteFragment2.this.applyChartPeriod(SyriMexHelper.tradeStatus);
                        UsQuoteFragment2.this.mHandler.sendEmptyMessage(103);
                     }
                  }
               }
            }
         }

         // Nothing is posted when no item for this quote produced a field, so the views keep their
         // previous values.
         if (UsQuoteFragment2.this.hasData) {
            Message message = Message.obtain();
            message.what = 102;
            message.obj = result;
            UsQuoteFragment2.this.mHandler.sendMessage(message);
            UsQuoteFragment2.this.hasData = false;
         }
      }
   }
}
