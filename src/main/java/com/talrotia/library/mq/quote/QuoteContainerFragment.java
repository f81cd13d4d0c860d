package com.talrotia.library.market.quote;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ButtonPopupWindow;
import com.talrotia.library.components.PortfolioInputPopup;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TradeAlertDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.calendar.DividendFragment;
import com.talrotia.library.mq.calendar.DividendFragment2;
import com.talrotia.library.mq.calendar.IpoStockStruct;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import chart.ChartRefresher;
import app.etf.EtfMenuFragment;
import app.guide.GuideDialog;
import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.model.PriceMetrics;
import quote.QuoteItem;
import quote.QuoteBatch;
import com.talrotia.android.iq.R;
import app.warrant.cbbc.WarrantCbbcFragment2;

/**
 * Quote 容器框架
 */
public class QuoteContainerFragment extends TimedRefreshFragment {
    /**
     * Shared by every instance because they are static; initViews overwrites both from the current
     * theme each time a view is created, and the arrow swaps between them on collapse and expand.
     */
    private static Drawable arrowCollapsedDrawable;  // 收缩态箭头
    private static Drawable arrowExpandedDrawable;   // 展开态箭头
    /**
     * Containers of the three peek tabs; buildTabFragments shows only those that have a peek page
     * for the current market, and peekTabListener turns their clicks into a peek page index.
     */
    public RelativeLayout newsTabLayout;
    /**
     * Rows are pageType / 2 and the 13 columns are tab type ids (TAB_TYPE_COUNT); filled by
     * initTabVisibility from tabIndexMapLv2 or tabIndexMapCommon, and consulted whenever tab
     * positions come from one of those two maps.
     */
    private boolean[][] tabIndexVisibility_else;//为true的表示该tab已显示，为false的表示该tab被隐藏
    public RelativeLayout cropTabLayout;
    public RelativeLayout dividendTabLayout;
    private TransTextView newsTabText;
    private TransTextView cropTabText;
    private TransTextView dividendTabText;
    private ImageView newsPoint;
    /**
     * Each red-dot flag is raised by handleIndicatorChange when a newer record time arrives while
     * that page is out of view, and cleared by clearPeekPoint, which also hides the dot and saves
     * the time.
     */
    private boolean hasNewsUpdate;
    private ImageView cropPoint;
    private boolean hasCropUpdate;
    private ImageView dividendPoint;
    private boolean hasDividendUpdate;
    private ImageView peekArrow;
    public TransTextView priceText;
    private LinearLayout shareButton;
    public TransTextView changeText;
    private LinearLayout alertButton;
    public TransTextView changePercentText;
    private LinearLayout addButton;
    public TextView marketTagText;
    private LinearLayout etfCompareButton;
    public TextView codeText;
    public ImageView queueSettingIcon;
    public TextView nameText;
    public ImageView tabActionIcon;
    /**
     * Drawable resource ids picked in handleUI from fields 319, 437 and 438, or -1 when none
     * applies; fillShareData hands them to the share preview together with their visibility
     * values.
     */
    private int connectIcon;
    private int szConnectIcon;
    /**
     * The current market's watchlist, fetched by updateHeader from WatchlistStore; addToWatchlist
     * tests duplicates and the size limit against it, so it is set only once updateHeader has run.
     */
    private ArrayList watchlistCodes;
    public String quoteCode;//代码
    /**
     * Set by resolveMarketType: 104 for US codes and 15 for US ETFs, 14 for IPOs, 102 for codes
     * starting "SH.", 103 for "SZ.", 1 or 2 from MarketDataCache.getTypeCode, 16 when isFavourite
     * holds, and 0 for funds and everything else.
     */
    public int marketType;//行情类型
    /**
     * Chosen in initIndexBar, fed every batch by _refresh, and removed and nulled in
     * onDestroyView.
     */
    public RefreshContentFragment indexBarFragment;
    /**
     * Notified through onPanelChange only when the price text moves between blank and non-blank,
     * never on ordinary price changes.
     */
    private QuoteMainFragment3.OnPanelChangeListener priceListener;
    /**
     * Also read by requestFullAdWithUnit to look up an industry label; handleUI sets
     * industryLoaded when it stores this value.
     */
    public String industryCode;//code对应的板块码
    public QuoteGuideDialog guideDialog;
    public String stockName;//name
    /**
     * Taken from field 231 in handleQuoteStruct and sent with both ad requests in
     * requestAdIfReady.
     */
    public String marketCategory;
    private View rootView;
    private View stockLine;
    /**
     * How far above its rest position the arrow starts in animateShareArrow; measured in a post
     * after layout, so it is 0 until the first layout pass.
     */
    private int arrowOffset;
    private int separatorColor;
    private int aShareMarkColor;
    private int usMarkColor;
    /**
     * Line height measured once after layout; updateHeader uses it as is for local codes and
     * doubles it for A-share and US codes.
     */
    private int stockLineHeight;
    /**
     * pageType from before the current load, or -1 when there was none; isPageTypeChanged and
     * applyTabIndexState compare against it.
     */
    private int lastPageType;
    /**
     * Built once in initViews over the tabFragments list itself, so refilling that list changes
     * what the adapter serves; setupTabs then either notifies it or sets it on the pager again.
     */
    protected MyFragmentPageAdapter tabAdapter;
    /**
     * Outcome of the last updateHeader check; message 106 reloads the child tab only when the
     * layout did not change.
     */
    private boolean samePageType;
    protected MyFragmentPageAdapter peekAdapter;
    /**
     * Created on the first portfolio choice from addToPopup and reused afterwards; onDestroyView
     * dismisses it if it is still showing.
     */
    private PortfolioInputPopup portfolioPopup;
    public ViewPager tabPager;
    /**
     * Decimal count for fields 34, 40 and 49 in handleQuoteStruct; 0 until updateHeader sets it,
     * and every branch there sets 3.
     */
    private int priceDecimals;
    private int defaultTitleColor;
    public ViewPager peekPager;//peak的viewpager
    /**
     * Formatted field 49, updated only while hasIpoPrice is false; handleUI shows it when a price
     * update is empty.
     */
    private String prevClose;
    private int selectedTitleColor;
    /**
     * The map last installed by applyTabIndexState; its row pageType / 2 gives the tab type id at
     * each tab position.
     */
    private int[][] tabIndexState;
    /**
     * Created anew on each add click that reaches the popup branch, with labels for the current
     * market; onDestroyView dismisses it if showing.
     */
    ButtonPopupWindow addToPopup;
    /**
     * The peek page now in view; performPeekRequest and the skeleton-hiding code act on it, and
     * setupTabs and ChildPageChangeListener update it.
     */
    private Fragment currentPeekFragment;
    protected int currentTab;//page的下标
    /**
     * Strip titles from buildTabTitles; they are built separately from the fragments, so setupTabs
     * and switchTab check positions against both the fragment list and the strip's tab count.
     */
    protected String[] tabTitles;
    /**
     * Per-title dot flags passed to the strip; buildTabs resets them to null, and only the type 16
     * title lists set them, from preference values.
     */
    private boolean[] tabRedPoints;
    public String exchangeCode;
    private LinearLayout bottomSheetContainer;
    private ImageView firstGuideImage;
    private TabPagerStrip tabStrip;
    /**
     * Created in setupBottomSheet; the click handlers and message cases test it for null before
     * use.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    private View floatMainLayout;
    private View peekLayout;
    /**
     * Title views of the peek tabs that exist for the current market, in peek page order;
     * selectTab resets every one of them before highlighting the chosen one.
     */
    private TransTextView[] peekTabTexts;
    /**
     * Rows are pageType / 2 and columns tab type ids, filled by initTabVisibility from tabIndexMap
     * only.
     */
    private boolean[][] tabIndexVisibility;//为true的表示该tab已显示，为false的表示该tab被隐藏
    /**
     * Main pager pages in tab order; buildTabFragments clears and refills the list, which
     * tabAdapter reads directly.
     */
    public List tabFragments = new ArrayList<>();
    /**
     * Peek page layout by market: for 104 and 15 a single dividend page at 0; for 102 and 103 news
     * at 0 and dividend at 1; otherwise news at 0, corporate at 1 and dividend at 2.
     */
    private int peekIndex = 0;//peak切换的下标
    public List peekFragments = new ArrayList<>();//peak的fragment集合
    /**
     * Consumed by updateHeader, which resets it; with the layout unchanged it makes setupTabs
     * rebuild only the fragments and keep the titles.
     */
    public boolean forceRefresh = false;//是否强制刷新页面
    /**
     * Read once from the arguments in onCreate; restoreSubTab passes both to openSubTab and resets
     * them to -1 so they are applied a single time.
     */
    private int initialSubTab = -1;
    private int initialWhich = -1;
    /**
     * Raised when a non-realtime or US load starts or a main tab is selected; requestAdIfReady
     * clears it on use, so at most one ad request follows each raise.
     */
    private boolean needAdRequest = false;
    /**
     * Both loaded flags gate requestAdIfReady; they are cleared by resetQuoteState and at the
     * start of non-realtime and US loads, and set by handleUI.
     */
    private boolean nameLoaded = false;//name拿到true
    private boolean industryLoaded = false;//板块码拿到
    /**
     * Layout code from resolveMarketType, -1 before the first load and after onDestroyView;
     * pageType / 2 picks the tab map row, so SZ (4) and SH (5) share row 2 and a US ETF (12) uses
     * row 6.
     */
    private int pageType = -1;
    /**
     * Base field codes for sendRequest, which appends 437 or 438 depending on the market.
     */
    private String[] requestFields = {"223", "217", "4", "3", "2", "319", "315", "320", "34", "40", "36"};
    /**
     * Tab type ids as they appear in the tab maps; no map contains 3, and TAB_TYPE_COUNT matches
     * the 13 columns of the visibility tables.
     */
    public final int TAB_QUOTE = 0;
    public final int TAB_QUEUE = 1;
    public final int TAB_TRANS = 2;
    public final int TAB_INDUSTRY = 4;
    public final int TAB_COMPANY = 5;
    public final int TAB_RELATED = 6;
    public final int TAB_US_COMPANY = 7;
    public final int TAB_OWNERSHIP = 8;
    public final int TAB_PROFIT_EST = 9;
    public final int TAB_IPO = 10;
    public final int TAB_US_FINANCIAL = 11;
    public final int TAB_US_ETF_BASIC = 12;
    public final int TAB_TYPE_COUNT = 13;
    /**
     * Row r lists the tab type ids, in on-screen order, for pageType 2r and 2r+1. For example
     * pageType 8 (US stock) uses row 4 {0, 4, 7, 11, 8, 9}, so tab position 2 is type 7. Rows 0 to
     * 7 serve the default codes, getTypeCode 1 and 2, A-share, fund, US, IPO, US ETF and the
     * isFavourite page type 14.
     */
    private int[][] tabIndexMap = {{0, 1, 2, 4, 5, 6}, {0, 1, 2}, {0, 1, 4, 5}, {0, 2, 5}, {0, 4, 7, 11, 8, 9},
            {10, 0, 1, 2, 4, 5, 6}, {0, 12}, {0, 1, 2, 5, 6}};
    /**
     * Differs from tabIndexMap only in row 3, which gains type 1. updateTabIcons and openSubTab
     * read it under the AppGlobals flag with HK realtime and no extra access, and
     * buildTabFragments installs it for its isLv2 fragment sets.
     */
    private int[][] tabIndexMapCommon = {{0, 1, 2, 4, 5, 6}, {0, 1, 2}, {0, 1, 4, 5}, {0, 1, 2, 5}, {0, 4, 7, 11, 8, 9},
            {10, 0, 1, 2, 4, 5, 6}, {0, 12}, {0, 1, 2, 5, 6}};
    /**
     * Drops type 1 from every row except row 2, matching the title lists built when
     * LoginManager.isExtraAccess() holds, which have no queue title outside the A-share list.
     */
    private int[][] tabIndexMapLv2 = {{0, 2, 4, 5, 6}, {0, 2}, {0, 1, 4, 5}, {0, 2, 5}, {0, 4, 7, 11, 8, 9}, {10, 0, 2, 4, 5, 6},
            {0, 12}, {0, 2, 5, 6}};
    /**
     * Latest record time reported for each peek indicator, -1 until one arrives; clearPeekPoint
     * passes it to QuoteTabIndicatorUtil when the dot is cleared.
     */
    private long newsTimestamp = -1L;
    private long cropTimestamp = -1L;
    private long dividendTimestamp = -1L;
    /**
     * View visibility codes: 4 is View.INVISIBLE and 8 is View.GONE, and handleUI sets 0
     * (View.VISIBLE) when an icon applies; fillShareData exports them beside the icon ids.
     */
    private int connectIconVisibility = 4;
    private int szConnectIconVisibility = 8;
    /**
     * Raw values of fields 319 and 437 seen for the current code; resetQuoteState clears it.
     */
    private Map connectTypeMap = new HashMap<>();
    /**
     * When set, expanding the sheet dismisses or cancels the current guide dialog and clears this
     * flag.
     */
    public boolean guideShowing = false;
    public boolean indexBarVisible = true;
    /**
     * When true, setupTabs leaves a pending auto-expand queued instead of scheduling it, so a
     * later autoExpandIfPending call can run it.
     */
    public boolean skipAutoExpand = false;
    /**
     * Checked by the share and alert, add, toggle and peek tab click handlers, which do nothing
     * while it is false.
     */
    private boolean active = true;
    /**
     * Computed at construction: with density 3.0 and scale factor 1.0 it is (int)(3.0 * -16 * 1.0)
     * = -48 px. bindViews applies it as the float layout's top margin and adds it into
     * arrowOffset.
     */
    private int peekTopMargin = (int) (AppGlobals.density * -16.0F * AppGlobals.getScaleFactor());
    /**
     * Handles the share and alert buttons of the peek bar, which bindViews wires to it.
     */
    private View.OnClickListener peekActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!active) {
                return;
            }
            if (view.getId() == R.id.peek_share) {
                shareQuote();
            } else if (view.getId() == R.id.peek_alert) {
                // Alerts depend on a push device token; with an empty token the click returns
                // before anything is logged.
                if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
                    return;
                }
                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickAlert");
                Bundle bundle = new Bundle();
                bundle.putString("key_quote_code", quoteCode);
                // Opens page 95 of the main activity with the current code under key_quote_code.
                RevampUtils.startMainActivity(95, bundle);
            }
        }
    };
    /**
     * Unlike the other peek handlers it does not check active; it opens page 8 of the common
     * activity with the current code.
     */
    private View.OnClickListener etfCompareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickCompare");
            Bundle bundle = new Bundle();
            bundle.putString("key_quote_code", quoteCode);
            RevampUtils.startCommonActivity(8, bundle);
        }
    };
    /**
     * Adds the current code to a watchlist or portfolio from the peek bar's add button.
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!active) {
                return;
            }
            AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickAddTo");
            if (StringUtil.isBlank(quoteCode)) {
                return;
            }
            // Captured before the popups open, so the portfolio form gets the name shown at click
            // time.
            final String name = nameText.getText().toString();
            // A stock type of -1 means the code cannot be added; when canAddToPortfolio holds the
            // user picks between watchlist and portfolio in a popup, otherwise the code goes
            // straight to the watchlist.
            if (AppGlobals.getStockType(quoteCode) == -1) {
                new ToastPopup(AppGlobals.getResString(R.string.com_talrotia_invalid_cannot_add),
                        AppGlobals.getDrawableSafe(R.drawable.com_talrotia_error_sign)).show();
            } else if (canAddToPortfolio()) {
                // Button labels follow the market: A-share (102, 103), US (104, 15), or the HK
                // labels for every other type.
                if (marketType == 102 || marketType == 103) {
                    addToPopup = new ButtonPopupWindow(AppGlobals.currentActivity, AppGlobals.getResString(R.string.com_talrotia_add_to),
                            AppGlobals.getResString(R.string.com_talrotia_menu_watchlist_a), AppGlobals.getResString(R.string.com_talrotia_ashare_portfolio));
                } else if (marketType == 104 || marketType == 15) {
                    addToPopup = new ButtonPopupWindow(AppGlobals.currentActivity, AppGlobals.getResString(R.string.com_talrotia_add_to),
                            AppGlobals.getResString(R.string.com_talrotia_us_watchlist), AppGlobals.getResString(R.string.com_talrotia_us_portfolio));
                } else {
                    addToPopup = new ButtonPopupWindow(AppGlobals.currentActivity, AppGlobals.getResString(R.string.com_talrotia_add_to),
                            AppGlobals.getResString(R.string.com_talrotia_menu_watchlist_hk), AppGlobals.getResString(R.string.com_talrotia_portfolio));
                }
                addToPopup.setListener(new ButtonPopupWindow.ButtonPopupListener() {
                    @Override
                    public void onPrimaryClick() {
                        addToWatchlist();
                    }

                    @Override
                    public void onSecondaryClick() {
                        // Built on first use with its callbacks and kept for later clicks, so the
                        // listener below is attached once.
                        if (portfolioPopup == null) {
                            portfolioPopup = new PortfolioInputPopup(QuoteContainerFragment.this, true, null);
                            portfolioPopup.configureCodeInput(false, null, -1);
                            portfolioPopup.setCallbacks(null, new WatchlistStore.PortfolioUpdateListener() {
                                @Override
                                public void onAdded(String code, int portfolioIndex) {
                                    // An index below 6 names the HK portfolio by its number and 6
                                    // or above the A-share portfolio; this matches setPortfolio
                                    // below, which passes 6 for A-share codes and 1 otherwise.
                                    String message = portfolioIndex < 6
                                            ? AppGlobals.getResString(R.string.com_talrotia_suc2,
                                            AppGlobals.getResString(R.string.com_talrotia_por_hk, Integer.valueOf(portfolioIndex)))
                                            : AppGlobals.getResString(R.string.com_talrotia_suc2,
                                            AppGlobals.getResString(R.string.com_talrotia_ashare_portfolio));
                                    new ToastPopup(message, AppGlobals.getDrawableSafe(R.drawable.com_talrotia_success_sign)).show();
                                }

                                @Override
                                public void onAdding(String code, int portfolioIndex) {
                                }

                                @Override
                                public void onUpdated(String code, int portfolioIndex) {
                                    String message = portfolioIndex < 6
                                            ? AppGlobals.getResString(R.string.com_talrotia_suc2,
                                            AppGlobals.getResString(R.string.com_talrotia_por_hk, Integer.valueOf(portfolioIndex)))
                                            : AppGlobals.getResString(R.string.com_talrotia_suc2,
                                            AppGlobals.getResString(R.string.com_talrotia_ashare_portfolio));
                                    new ToastPopup(message, AppGlobals.getDrawableSafe(R.drawable.com_talrotia_success_sign)).show();
                                }

                                @Override
                                public void onUpdating(String code, int portfolioIndex) {
                                }

                                @Override
                                public void onFailed(String errorMessage) {
                                }
                            });
                        }
                        boolean isAShare = marketType == 102 || marketType == 103;
                        // A-share codes go to portfolio 6 with the second argument false; all
                        // other codes go to portfolio 1 with it true.
                        portfolioPopup.setPortfolio(isAShare ? 6 : 1, !isAShare);
                        portfolioPopup.setStock(quoteCode, name);
                        // Skips showing again when the form is already open, so repeated clicks do
                        // not stack it.
                        if (!portfolioPopup.isShowing()) {
                            portfolioPopup.showAtLocation2(getView());
                        }
                    }
                });
                // Shown centered over this fragment's root view.
                addToPopup.showAtCenter(getView());
            } else {
                addToWatchlist();
            }
        }
    };

    /**
     * 点击底部的展开/折叠按钮，展开或折叠底部面板
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the two settled states toggle; while the sheet is dragging or settling a click
            // does nothing.
            if (bottomSheetBehavior != null && active) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    };

    /**
     * 点击 News/CROP/Dividend 切换 peek
     */
    private View.OnClickListener peekTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!active) {
                return;
            }
            // Expanding first lets a tap on a tab in the collapsed peek bar both open the sheet
            // and switch the page.
            expandSheet();
            if (view.getId() == R.id.float_peek_news_layout) {
                peekIndex = 0;
            } else if (view.getId() == R.id.float_peek_crop_layout) {
                // The corporate page exists only outside the US and A-share markets; in those
                // markets peekIndex keeps its old value.
                if (marketType != 104 && marketType != 15 && marketType != 102 && marketType != 103) {
                    peekIndex = 1;
                }
            } else if (view.getId() == R.id.float_peek_dividend_layout) {
                // Dividend sits at index 0 for US codes, 1 for A-share codes and 2 for the rest,
                // per the peek layout built in buildTabFragments.
                if (marketType == 104 || marketType == 15) {
                    peekIndex = 0;
                } else if (marketType == 102 || marketType == 103) {
                    peekIndex = 1;
                } else {
                    peekIndex = 2;
                }
            }
            // Title highlight, pager position and red dot are updated from the same index so they
            // stay in step.
            selectTab(peekIndex);
            if (peekPager != null) {
                peekPager.setCurrentItem(peekIndex);
            }
            clearPeekPoint();
        }
    };
    /**
     * Set by setupTabs when the sheet should open by itself; autoExpandIfPending clears the flag
     * and waits autoExpandDelay ms before expanding.
     */
    private boolean pendingAutoExpand = false;
    private int autoExpandDelay = 0;
    /**
     * True only when field 223 resolves to IPO_MARKET_CODE, an IPO record is loaded and its
     * getLotSize() is non-blank; while true, handleUI leaves the change texts to message 10031 and
     * handleQuoteStruct stops updating prevClose.
     */
    public boolean hasIpoPrice = false;
    public IpoStockStruct ipoStock = null;
    /**
     * nominalPrice comes from field 85 and listingPrice from the IPO record; priceMismatch is set
     * when both are non-empty and differ after trimming, ignoring case, and only resetQuoteState
     * clears it.
     */
    private String nominalPrice = "";
    private String listingPrice = "";
    public boolean priceMismatch = false;
    /**
     * Set in onCreate when the AppGlobals flag is off and on each main tab selection;
     * requestAdIfReady issues the full ad and clears it, except for US stock or ETF codes on tab
     * 0, where it stays set.
     */
    public boolean adPending = false;
    /**
     * Reused across requestFullAdWithUnit calls and cleared at the start of each.
     */
    private Bundle adBundle = null;
    /**
     * Updated by the bottom sheet callback on expand and collapse and read by
     * ChildPageChangeListener; setupBottomSheet starts the sheet in this state.
     */
    public int sheetState = BottomSheetBehavior.STATE_COLLAPSED;//默认折叠
    /**
     * Given to every news and dividend peek fragment; onChange and onChangeAll differ only in the
     * isAll flag, which decides whether a change that arrives while its page is open is saved.
     */
    private QuoteIndicatorListener indicatorListener = new QuoteIndicatorListener() {
        @Override
        public void onChange(String code, long lastModifyRecordTime, QuoteTabIndicatorUtil.IndicatorType type) {
            handleIndicatorChange(code, lastModifyRecordTime, type, false);
        }

        @Override
        public void onChangeAll(String code, long lastModifyRecordTime, QuoteTabIndicatorUtil.IndicatorType type) {
            handleIndicatorChange(code, lastModifyRecordTime, type, true);
        }
    };

    /**
     * Finds the float and peek views, sizes them, wires the click listeners and ends with
     * setupBottomSheet, which needs bottomSheetContainer found above. Called from initViews.
     */
    private void bindViews() {
        floatMainLayout = rootView.findViewById(R.id.float_main_layout);
        // The container sits in a CoordinatorLayout, so its params are cast to that type before
        // the negative top margin is applied.
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) floatMainLayout.getLayoutParams();
        layoutParams.topMargin = peekTopMargin;
        floatMainLayout.setLayoutParams(layoutParams);
        bottomSheetContainer = (LinearLayout) rootView.findViewById(R.id.behavior_contain);
        firstGuideImage = (ImageView) rootView.findViewById(R.id.behavior_first_guide);
        peekPager = (ViewPager) rootView.findViewById(R.id.float_viewpage);
        peekLayout = rootView.findViewById(R.id.float_peek_layout);
        AppGlobals.setViewSize(peekLayout, ViewGroup.LayoutParams.MATCH_PARENT, 65);
        newsTabLayout = (RelativeLayout) rootView.findViewById(R.id.float_peek_news_layout);
        cropTabLayout = (RelativeLayout) rootView.findViewById(R.id.float_peek_crop_layout);
        dividendTabLayout = (RelativeLayout) rootView.findViewById(R.id.float_peek_dividend_layout);
        newsTabText = (TransTextView) rootView.findViewById(R.id.float_peek_news);
        cropTabText = (TransTextView) rootView.findViewById(R.id.float_peek_crop);
        dividendTabText = (TransTextView) rootView.findViewById(R.id.float_peek_dividend);
        newsPoint = (ImageView) rootView.findViewById(R.id.float_peek_news_point);
        cropPoint = (ImageView) rootView.findViewById(R.id.float_peek_crop_point);
        dividendPoint = (ImageView) rootView.findViewById(R.id.float_peek_dividend_point);
        peekArrow = (ImageView) rootView.findViewById(R.id.float_peek_top_arrow);
        // getTop and getHeight are 0 before layout, so the offset is read in a post after the
        // first pass. Example: top 80 px, height 27 px and peekTopMargin -48 give 59.
        peekArrow.post(new Runnable() {
            @Override
            public void run() {
                arrowOffset = peekArrow.getTop() + peekArrow.getHeight() + peekTopMargin;
            }
        });
        AppGlobals.setViewSize(newsPoint, 6, 6);
        AppGlobals.setViewSize(cropPoint, 6, 6);
        AppGlobals.setViewSize(dividendPoint, 6, 6);
        AppGlobals.setViewSize(peekArrow, 30, 9);
        AppGlobals.setScaledTextSize(newsTabText, 16.0F);
        AppGlobals.setScaledTextSize(cropTabText, 16.0F);
        AppGlobals.setScaledTextSize(dividendTabText, 16.0F);
        // English titles get fixed widths of 50, 75 and 65 scaled units with a 5-unit right
        // margin; at density 2.0 and scale factor 1.0 that is 100, 150 and 130 px with a 10 px
        // margin.
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            int marginPixels = (int) (AppGlobals.getScaleFactor() * 5.0F * AppGlobals.density);
            int widthPeekNews = (int) (AppGlobals.getScaleFactor() * 50.0F * AppGlobals.density);
            int widthPeekCrop = (int) (AppGlobals.getScaleFactor() * 75.0F * AppGlobals.density);
            int widthPeekDividend = (int) (AppGlobals.getScaleFactor() * 65.0F * AppGlobals.density);
            RelativeLayout.LayoutParams newsTabParams = (RelativeLayout.LayoutParams) newsTabLayout.getLayoutParams();
            newsTabParams.setMargins(0, 0, marginPixels, 0);
            newsTabParams.width = widthPeekNews;
            newsTabLayout.setLayoutParams(newsTabParams);
            RelativeLayout.LayoutParams cropTabParams = (RelativeLayout.LayoutParams) cropTabLayout.getLayoutParams();
            cropTabParams.setMargins(0, 0, marginPixels, 0);
            cropTabParams.width = widthPeekCrop;
            cropTabLayout.setLayoutParams(cropTabParams);
            RelativeLayout.LayoutParams dividendTabParams = (RelativeLayout.LayoutParams) dividendTabLayout.getLayoutParams();
            dividendTabParams.setMargins(0, 0, marginPixels, 0);
            dividendTabParams.width = widthPeekDividend;
            dividendTabLayout.setLayoutParams(dividendTabParams);
        }
        // Share and alert share peekActionListener, while add and ETF compare each have their own
        // handler.
        shareButton = (LinearLayout) rootView.findViewById(R.id.peek_share);
        alertButton = (LinearLayout) rootView.findViewById(R.id.peek_alert);
        addButton = (LinearLayout) rootView.findViewById(R.id.peek_add);
        etfCompareButton = (LinearLayout) rootView.findViewById(R.id.etf_compare);
        newsTabLayout.setOnClickListener(peekTabListener);
        cropTabLayout.setOnClickListener(peekTabListener);
        dividendTabLayout.setOnClickListener(peekTabListener);
        shareButton.setOnClickListener(peekActionListener);
        alertButton.setOnClickListener(peekActionListener);
        addButton.setOnClickListener(addListener);
        etfCompareButton.setOnClickListener(etfCompareListener);
        // Both the peek bar and its arrow toggle the sheet.
        peekLayout.setOnClickListener(toggleListener);
        peekArrow.setOnClickListener(toggleListener);
        setupBottomSheet();
    }

    /**
     * Shows the ETF compare button only when MarketDataCache.isFavourite holds for the current
     * code; does nothing before the button is bound.
     */
    private void updateEtfCompareVisibility() {
        View view = etfCompareButton;
        if (view != null) {
            view.setVisibility(MarketDataCache.isFavourite(quoteCode) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the tables that say whether a tab type appears for a page group. Example: row 4 of
     * tabIndexMap, {0, 4, 7, 11, 8, 9}, sets tabIndexVisibility[4] true at columns 0, 4, 7, 8, 9
     * and 11 and false elsewhere.
     */
    private void initTabVisibility() {
        int length = tabIndexMap.length;
        tabIndexVisibility = new boolean[length][13];
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < tabIndexMap[i].length; j++) {
                tabIndexVisibility[i][tabIndexMap[i][j]] = true;
            }
        }
        tabIndexVisibility_else = new boolean[length][13];
        for (int i = 0; i < length; i++) {
            // LoginManager.isExtraAccess() is read here once per onCreate, while updateTabIcons
            // and openSubTab read it again on each call.
            if (LoginManager.isExtraAccess()) {
                for (int j = 0; j < tabIndexMapLv2[i].length; j++) {
                    tabIndexVisibility_else[i][tabIndexMapLv2[i][j]] = true;
                }
            } else {
                for (int j = 0; j < tabIndexMapCommon[i].length; j++) {
                    tabIndexVisibility_else[i][tabIndexMapCommon[i][j]] = true;
                }
            }
        }
    }

    protected void initIndexBar() {
        // With the AppGlobals flag and HK realtime the IndexBarSsFM bar is used, otherwise
        // IndexBarBmpFM; either goes into the indexbar_content container as a child fragment.
        if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
            indexBarFragment = new IndexBarSsFM();
        } else {
            indexBarFragment = new IndexBarBmpFM();
        }
        AppGlobals.replaceChildFragment(this, R.id.indexbar_content, indexBarFragment);
    }

    /**
     * 按当前 tab 类型更新分享/功能图标的显示
     */
    private void updateTabIcons(int position) {
        // Shows or hides the tab action, queue setting and share icons for the tab at position.
        // The tab type comes from row pageType / 2 of the map in use, or 0 when position is past
        // the row; for example pageType 10 (IPO) at position 0 reads row 5 and gets type 10.
        if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
            int tabType;
            if (LoginManager.isExtraAccess()) {
                tabType = position < tabIndexMapLv2[pageType / 2].length ? tabIndexMapLv2[pageType / 2][position] : 0;
            } else {
                tabType = position < tabIndexMapCommon[pageType / 2].length ? tabIndexMapCommon[pageType / 2][position] : 0;
            }
            if (tabActionIcon != null) {
                // Type 10 and the HAND update mode always show the action icon; otherwise the
                // checks below run in order and the first match decides.
                if (tabType != 10 && SettingHelper.updateType != SettingHelper.HAND) {
                    if (tabType == 5 && MarketDataCache.isFavourite(quoteCode)) {
                        tabActionIcon.setVisibility(View.VISIBLE);
                    } else if (tabType == 2 && MarketDataCache.isFavourite(quoteCode)) {
                        // On the transactions tab the icon shows only when that tab's inner child
                        // is the ETF web view.
                        RefreshContentFragment current = this.child;
                        if (current instanceof QuoteTransTabFragment) {
                            if (((QuoteTransTabFragment) current).child instanceof MarketETFWebviewCommonFrag) {
                                tabActionIcon.setVisibility(View.VISIBLE);
                            } else {
                                tabActionIcon.setVisibility(View.GONE);
                            }
                        } else {
                            tabActionIcon.setVisibility(View.GONE);
                        }
                    } else if (tabType == 6 && MarketDataCache.isFavourite(quoteCode)) {
                        tabActionIcon.setVisibility(View.VISIBLE);
                    } else if (marketType == 102 && LoginState.hasShRealtime()
                            || marketType == 103 && LoginState.hasSzRealtime()) {
                        // A-share codes with realtime for their market hide the icon, as do codes
                        // with marketType below 100 other than 15; the remaining codes, such as US
                        // stocks (104) and type 16, show it.
                        tabActionIcon.setVisibility(View.GONE);
                    } else if (marketType < 100 && marketType != 15) {
                        tabActionIcon.setVisibility(View.GONE);
                    } else {
                        tabActionIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    tabActionIcon.setVisibility(View.VISIBLE);
                }
                int type = marketType;
                // The queue setting icon appears only on the queue tab (type 1) for marketType 0,
                // 1, 2 or 14 under the flag with HK realtime; this block runs only when
                // tabActionIcon is set.
                if ((type == 0 || type == 1 || type == 2 || type == 14) && AppGlobals.appsFlyerEnabled
                        && LoginState.hasHkRealtime() && tabType == 1) {
                    queueSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    queueSettingIcon.setVisibility(View.GONE);
                }
            }
            // Sharing is offered only on the quote tab, type 0.
            shareButton.setVisibility(tabType == 0 ? View.VISIBLE : View.GONE);
        } else {
            // Without the flag and HK realtime, positions map through tabIndexMap, the action icon
            // is always shown and the peek guide may be offered.
            int tabType = position < tabIndexMap[pageType / 2].length ? tabIndexMap[pageType / 2][position] : 0;
            if (tabActionIcon != null) {
                tabActionIcon.setVisibility(View.VISIBLE);
            }
            shareButton.setVisibility(tabType == 0 ? View.VISIBLE : View.GONE);
            showPeekGuide();
        }
    }

    private void showTabGuide() {
        // Anchors guide 65 just below the third tab: the tab's window position plus its height
        // gives the y coordinate. Nothing happens with two tabs or fewer.
        TabPagerStrip strip = this.tabStrip;
        if (strip != null && strip.getTabCount() > 2) {
            ViewGroup group = this.tabStrip.getmTabsContainer();
            if (group != null && group.getChildCount() > 2 && group.getChildAt(2) != null) {
                View childAt = group.getChildAt(2);
                int[] location = new int[2];
                childAt.getLocationInWindow(location);
                location[1] += childAt.getHeight();
                GuideManager.showGuideForIds(65, location);
            }
        }
    }

    private void showEtfCompareGuide() {
        // Places guide 66 relative to the compare button when it is visible. Example: density 2.0,
        // scale 1.0, button at x 100 with width 80 and y 500 gives x = 100 + 40 + 8 = 148 and y =
        // 500 - 40 = 460.
        View view = etfCompareButton;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            etfCompareButton.getLocationInWindow(location);
            location[0] = (int) (location[0] + etfCompareButton.getWidth() / 2 + AppGlobals.density * 4.0F * AppGlobals.getScaleFactor());
            location[1] = (int) (location[1] - AppGlobals.density * 20.0F * AppGlobals.getScaleFactor());
            GuideManager.showGuideForIds(66, location);
        }
    }

    private void updateTabStrip() {
        // Asks the strip to redraw its tabs if it exists; setupTabs posts this after changing the
        // current item.
        TabPagerStrip strip = this.tabStrip;
        if (strip != null) {
            strip.updateTabs();
        }
    }

    private void restoreSubTab() {
        // Applies a sub-tab requested through the arguments once, then clears the request;
        // updateHeader posts this after the tabs are built.
        int subTab = initialSubTab;
        if (subTab != -1) {
            openSubTab(subTab, initialWhich);
            initialSubTab = -1;
            initialWhich = -1;
        }
    }

    /**
     * Post target from initViews; hands off to refreshIndexBar.
     */
    private void refreshIndexBarDeferred() {
        refreshIndexBar();
    }

    /**
     * 切换 tab 映射表，并尽量保留之前选中的 tab 类型
     */
    private void applyTabIndexState(int[][] indexState, boolean[][] visibility) {
        // Carries the previously selected tab type across a map change. The old type is read from
        // the old map at currentTab, or taken as 0 when there was no earlier page. Example: old
        // pageType 0 with currentTab 3 reads type 4; new pageType 5 uses row 2 {0, 1, 4, 5}, type
        // 4 is visible there, so currentTab becomes 2.
        int lastType = this.lastPageType;
        int lastGroup = lastType / 2;
        int group = pageType / 2;
        int currentTabType;
        if (lastType != -1) {
            currentTabType = this.tabIndexState[lastGroup][currentTab];
        } else {
            currentTabType = 0;
        }
        // The new map is installed before the lookup, so the row read below comes from indexState.
        this.tabIndexState = indexState;
        if (visibility[group][currentTabType]) {
            int[] row = indexState[group];
            for (int index = 0; index < row.length; index++) {
                if (row[index] == currentTabType) {
                    currentTab = index;
                    return;
                }
            }
            // When the type is marked visible but the row does not contain it, currentTab stays as
            // it was; only an invisible type sends it to 0.
            return;
        }
        currentTab = 0;
    }

    private void clearPeekPoint() {
        // Clears the red dot of the peek page now shown and saves its time, using the per-market
        // layout: index 0 is dividend for US codes and news otherwise; index 1 is dividend for
        // A-share codes, corporate for others and nothing for US codes; index 2 is dividend.
        // Nothing changes when the matching flag is already false.
        int index = peekIndex;
        if (index == 0) {
            if (marketType != 104 && marketType != 15) {
                if (hasNewsUpdate) {
                    hasNewsUpdate = false;
                    newsPoint.setVisibility(View.GONE);
                    QuoteTabIndicatorUtil.saveNewsTimestamp(quoteCode, newsTimestamp);
                }
            } else if (hasDividendUpdate) {
                hasDividendUpdate = false;
                dividendPoint.setVisibility(View.GONE);
                QuoteTabIndicatorUtil.saveDividendTimestamp(quoteCode, dividendTimestamp);
            }
        } else if (index == 1) {
            if (marketType != 104 && marketType != 15) {
                if (marketType != 102 && marketType != 103) {
                    if (hasCropUpdate) {
                        hasCropUpdate = false;
                        cropPoint.setVisibility(View.GONE);
                        QuoteTabIndicatorUtil.saveCropTimestamp(quoteCode, cropTimestamp);
                    }
                } else if (hasDividendUpdate) {
                    hasDividendUpdate = false;
                    dividendPoint.setVisibility(View.GONE);
                    QuoteTabIndicatorUtil.saveDividendTimestamp(quoteCode, dividendTimestamp);
                }
            }
        } else if (index == 2 && hasDividendUpdate) {
            hasDividendUpdate = false;
            dividendPoint.setVisibility(View.GONE);
            QuoteTabIndicatorUtil.saveDividendTimestamp(quoteCode, dividendTimestamp);
        }
    }

    private void performPeekRequest() {
        // Each peek fragment type has its own pending flag, raised right before performRequest;
        // any other fragment type is ignored.
        Fragment fragment = currentPeekFragment;
        if (fragment instanceof QuoteRelatedNewsFragment) {
            QuoteRelatedNewsFragment newsFragment = (QuoteRelatedNewsFragment) fragment;
            newsFragment.refreshPending = true;
            newsFragment.performRequest();
        } else if (fragment instanceof DividendFragment2) {
            DividendFragment2 dividendFragment = (DividendFragment2) fragment;
            dividendFragment.requestPending = true;
            dividendFragment.performRequest();
        } else if (fragment instanceof HkDividendFragment) {
            HkDividendFragment hkDividendFragment = (HkDividendFragment) fragment;
            hkDividendFragment.pendingLoad = true;
            hkDividendFragment.performRequest();
        }
    }

    private void requestQuoteInfo() {
        // Builds a form-style parameter string with the login timestamp as sessionId, the code,
        // the user id, the company string and level=2, and records the code in QuoteHelper first
        // so message 107 can later check that the cached data belongs to this code.
        String param = "sessionId=" + LoginManager.getLoginTimestamp() + "&code=" + quoteCode + "&userId=" + AppGlobals.getUserId2()
                + "&company=" + AppGlobals.getResString(R.string.com_talrotia_company_trade) + "&level=2";
        QuoteHelper.getInstance().setCode(quoteCode);
        RequestCommand.requestWithData(new Response.Listener() {
            public void handleResponse(List response) {
                // An empty but non-null reply shows the expired message, except when
                // AppGlobals.isFlagO() holds.
                if (!AppGlobals.isFlagO() && response != null && response.size() == 0) {
                    TradeMsgDialog.showExpiredMsg();
                }
                HashMap temp = QuoteHelper.parseStockData(response);
                if (temp.containsKey("quotecount")) {
                    String quoteCount = (String) temp.get("quotecount");
                    // The stored period is compared before it is overwritten: going from "1" to a
                    // quote count of "0" shows the trade alert, provided the fragment is still
                    // added.
                    if (isAdded() && "1".equals(AppGlobals.getCurrentPeriod()) && "0".equals(quoteCount)) {
                        new TradeAlertDialog(getContext()).show();
                    }
                    AppGlobals.setCurrentPeriod(quoteCount);
                }
                if (temp.containsKey("snapshot")) {
                    // Snapshot mode follows whether the reply's snapshot value equals "RTSS"; it
                    // is stored both statically and on the QuoteHelper instance, which message 107
                    // compares.
                    QuoteHelper.snapshotMode = "RTSS".equals((String) temp.get("snapshot"));
                    QuoteHelper.getInstance().setSnapshot(QuoteHelper.snapshotMode);
                }
                // Parsed fields are merged into the shared data map, and only a
                // RealtimeQuoteFragment child is told, through its own handler with what 104.
                QuoteHelper.getInstance().getDataMap().putAll(temp);
                RefreshContentFragment current = child;
                if (current instanceof RealtimeQuoteFragment) {
                    current.mHandler.sendMessage(Message.obtain(mHandler, 104));
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((List) response);
            }
        }, null, AppGlobals.getResString(R.string.com_talrotia_quote_url), param);
    }

    private void requestQuoteTitle(String param, String code) {
        // Requests title data from the URL resource formatted with param. Each item of a non-empty
        // batch goes through handleQuoteStruct into one map, and handleUI is posted on mHandler
        // once for the whole batch; an empty batch changes nothing.
        RequestCommand.requestQuoteDataDefault(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] codeArray) {
            }

            @Override
            public void onQuoteReceived(QuoteBatch result) {
                if (result.getCount() > 0) {
                    List list = result.getItems();
                    HashMap temp = new HashMap<>();
                    for (QuoteItem item : (List<QuoteItem>) list) {
                        handleQuoteStruct(item, temp);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(temp);
                        }
                    });
                }
            }
        }, AppGlobals.getResString(R.string.com_talrotia_quote_title_url, param), code, "");
    }

    private void fillQuoteFields(Map map, Map temp) {
        // Formats the raw fields of one item into display strings in temp, for the shared data map
        // read by child tabs; called from handleQuoteStruct only under the flag and outside
        // isFlagO. Absent fields are left out of temp rather than set to empty.
        if (map.containsKey("217")) {
            // Field 217 is stored in exchangeCode before field 223 is read, because resolveIpoDate
            // uses it.
            temp.put("217", exchangeCode = QuoteHelper.getMapValue(map, "217"));
        }
        if (map.containsKey("223")) {
            String market = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(map, "223"), exchangeCode);
            // An IPO market code with no IPO record loaded starts loadIpoInfo; hasIpoPrice stays
            // false until a record with a non-blank getLotSize() is present.
            if (QuoteHelper.IPO_MARKET_CODE.equals(market) && ipoStock == null) {
                loadIpoInfo();
            }
            hasIpoPrice = QuoteHelper.IPO_MARKET_CODE.equals(market) && ipoStock != null && !StringUtil.isBlank(ipoStock.getLotSize());
            temp.put("223", market);
        }
        if (map.containsKey("286")) {
            temp.put("286", QuoteHelper.getMapValue(map, "286"));
        }
        if (map.containsKey("85")) {
            String str = QuoteHelper.getMapString(map, "85");
            // Non-empty values get a trailing space; empty or null ones are stored as they are.
            temp.put("85", !TextUtils.isEmpty(str) ? str + " " : str);
        }
        if (map.containsKey("34")) {
            temp.put("34", StringUtil.formatPrice(map.get("34"), 3));
        }
        if (map.containsKey("40")) {
            temp.put("40", StringUtil.formatNumber(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            temp.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
        }
        if (map.containsKey("41")) {
            temp.put("41", StringUtil.formatPrice(map.get("41"), 3));
        }
        if (map.containsKey("42")) {
            temp.put("42", StringUtil.formatPrice(map.get("42"), 3));
        }
        if (map.containsKey("54")) {
            temp.put("54", StringUtil.formatPrice(map.get("54"), 3));
        }
        if (map.containsKey("49")) {
            temp.put("49", StringUtil.formatPrice(map.get("49"), 3));
        }
        if (map.containsKey("9")) {
            temp.put("9", StringUtil.formatPrice(map.get("9"), 3));
        }
        if (map.containsKey("10")) {
            temp.put("10", StringUtil.formatPrice(map.get("10"), 3));
        }
        if (map.containsKey("11")) {
            temp.put("11", StringUtil.formatPrice(map.get("11"), 3));
        }
        if (map.containsKey("12")) {
            temp.put("12", StringUtil.formatPrice(map.get("12"), 3));
        }
        if (map.containsKey("53")) {
            temp.put("53", StringUtil.formatPrice(map.get("53"), 3));
        }
        if (map.containsKey("52")) {
            temp.put("52", StringUtil.formatPrice(map.get("52"), 3));
        }
        if (map.containsKey("37")) {
            // A null value becomes "" rather than being formatted; the same null guard recurs in
            // most fields below.
            temp.put("37", map.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(map.get("37")), 2));
        }
        if (map.containsKey("38")) {
            temp.put("38", StringUtil.formatCompact(StringUtil.toLongOrNull(map.get("38")), 2));
        }
        // wholevwap is field 37 divided by field 38, formatted to 3 places, and skipped when
        // either is unparsable or 38 is 0. Example: 1,500,000 and 100,000 give 15.0 before
        // formatting.
        if (map.containsKey("38") && map.containsKey("37")) {
            Long num37 = StringUtil.toLongOrNull(map.get("37"));
            Long num38 = StringUtil.toLongOrNull(map.get("38"));
            if (num37 != null && num38 != null && num38.longValue() != 0L) {
                temp.put("wholevwap", StringUtil.formatFixed(num37.longValue() / (num38.longValue() * 1.0), 3));
            }
        }
        if (map.containsKey("39")) {
            temp.put("39", map.get("39") == null ? "" : QuoteHelper.getMapValue(map, "39"));
        }
        if (map.containsKey("84")) {
            temp.put("84", map.get("84") == null ? "" : QuoteHelper.getMapValue(map, "84"));
        }
        if (map.containsKey("86")) {
            String str;
            if (map.get("86") != null) {
                // The two parts of field 86, split on | or /, are swapped: "1.2|3.4" becomes "3.4"
                // + "/" + "1.2", each part passed through formatFixed with 3; a single part
                // becomes "/" followed by that part.
                str = QuoteHelper.getMapValue(map, "86").replace("|", "/");
                String[] results = str.split("/");
                if (results.length == 2) {
                    str = StringUtil.formatFixed(results[1], 3) + "/" + StringUtil.formatFixed(results[0], 3);
                } else if (results.length == 1) {
                    str = "/" + StringUtil.formatFixed(results[0], 3);
                }
            } else {
                str = "";
            }
            temp.put("86", str);
        }
        // marketType 0 takes this set of fields; every other marketType takes the branch below,
        // which splits warrants, type 1 and the rest.
        if (marketType == 0) {
            if (map.containsKey("227")) {
                temp.put("227", QuoteHelper.getMapValue(map, "227"));
            }
            if (map.containsKey("78")) {
                temp.put("78", QuoteHelper.getMapValue(map, "78"));
            }
            if (map.containsKey("420")) {
                temp.put("420", QuoteHelper.getMapValue(map, "420"));
            }
            if (map.containsKey("18")) {
                temp.put("18", map.get("18") == null ? "" : StringUtil.formatEnUnits((Double) map.get("18"), 2));
            }
            if (map.containsKey("418")) {
                temp.put("418", map.get("418") == null ? "" : StringUtil.formatFixed(map.get("418"), 3));
            }
            if (map.containsKey("419")) {
                temp.put("419", QuoteHelper.getMapValue(map, "419"));
            }
            if (map.containsKey("5")) {
                temp.put("5", map.get("5") == null ? "" : StringUtil.formatFixed(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                temp.put("6", map.get("6") == null ? "" : StringUtil.formatFixed(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                temp.put("7", map.get("7") == null ? "" : StringUtil.formatFixed(map.get("7"), 3));
            }
            if (map.containsKey("8")) {
                temp.put("8", map.get("8") == null ? "" : StringUtil.formatFixed(map.get("8"), 3));
            }
            if (map.containsKey("55")) {
                temp.put("55", map.get("55") == null ? "" : StringUtil.formatFixed(map.get("55"), 2) + "%");
            }
            if (map.containsKey("56")) {
                temp.put("56", map.get("56") == null ? "" : StringUtil.formatFixed(map.get("56"), 2) + "%");
            }
            if (map.containsKey("210")) {
                String str = QuoteHelper.getMapValue(map, "210");
                temp.put("210", !TextUtils.isEmpty(str) ? str + " " : str);
            }
            if (map.containsKey("289")) {
                temp.put("289", StringUtil.formatPrice(map.get("289"), 3));
            }
            if (map.containsKey("421")) {
                temp.put("421", map.get("421") == null ? "" : StringUtil.formatDecimal(map.get("421"), 2, true) + "%");
            }
            if (map.containsKey("436")) {
                temp.put("436", map.get("436") == null ? "" : StringUtil.formatFixed(map.get("436"), 2));
            }
            if (map.containsKey("142")) {
                temp.put("142", map.get("142") == null ? "" : StringUtil.formatFixed(map.get("142"), 3));
            }
            if (map.containsKey("43")) {
                temp.put("43", map.get("43") == null ? "" : StringUtil.formatFixed(map.get("43"), 2));
            }
            if (map.containsKey("57")) {
                temp.put("57", map.get("57") == null ? "" : StringUtil.formatFixed(map.get("57"), 2));
            }
            if (map.containsKey("209")) {
                temp.put("209", StringUtil.formatPrice(map.get("209"), 3));
            }
            if (map.containsKey("44")) {
                temp.put("44", map.get("44") == null ? "" : StringUtil.formatFixed(map.get("44"), 3));
            }
            if (map.containsKey("91")) {
                temp.put("91", map.get("91") == null ? "" : "(" + StringUtil.formatDecimal(map.get("91"), 2, true) + "%)");
            }
            if (map.containsKey("90")) {
                temp.put("90", StringUtil.formatPrice(map.get("90"), 3));
            }
        } else {
            if (map.containsKey("75")) {
                temp.put("75", map.get("75") == null ? "" : StringUtil.formatEnUnits((Long) map.get("75"), 2));
            }
            if (map.containsKey("76")) {
                temp.put("76", map.get("76") == null ? "" : StringUtil.formatFixed(map.get("76"), 2) + "%");
            }
            if (map.containsKey("22")) {
                temp.put("22", map.get("22") == null ? "" : StringUtil.formatFixed(map.get("22"), 0));
            }
            if (map.containsKey("80")) {
                temp.put("80", map.get("80") == null ? "" : map.get("80").toString());
            }
            if (map.containsKey("70")) {
                temp.put("70", map.get("70") == null ? "" : map.get("70").toString());
            }
            if (map.containsKey("21")) {
                temp.put("21", map.get("21") == null ? "" : map.get("21").toString());
            }
            if (map.containsKey("417")) {
                temp.put("417", map.get("417") == null ? "" : StringUtil.formatFixed(map.get("417"), 3));
            }
            if (map.containsKey("5")) {
                temp.put("5", map.get("5") == null ? "" : StringUtil.formatFixed(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                temp.put("6", map.get("6") == null ? "" : StringUtil.formatFixed(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                temp.put("7", map.get("7") == null ? "" : StringUtil.formatFixed(map.get("7"), 3));
            }
            // Codes for which MarketDataCache.isWarrant holds get their own set of fields instead
            // of the common ones that follow.
            if (MarketDataCache.isWarrant(quoteCode)) {
                if (map.containsKey("495")) {
                    temp.put("495", StringUtil.formatFixed(map.get("495"), 3));
                }
                if (map.containsKey("494")) {
                    temp.put("494", StringUtil.formatFixed(map.get("494"), 3));
                }
                if (map.containsKey("499") && map.get("499") != null) {
                    temp.put("499", map.get("499"));
                }
                if (map.containsKey("500")) {
                    temp.put("500", StringUtil.formatPercent(map.get("500"), 2, false));
                }
                if (map.containsKey("501") && map.get("501") != null) {
                    temp.put("501", map.get("501"));
                }
                if (map.containsKey("502")) {
                    temp.put("502", StringUtil.formatPercent(map.get("502"), 2, false));
                }
                if (map.containsKey("503")) {
                    // A Double equal to 0.0 is stored as "0"; any other value, including a
                    // non-Double, goes through formatPercentWrapped.
                    temp.put("503",
                            (map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0) == 0.0
                                    ? "0" : StringUtil.formatPercentWrapped(map.get("503"), 2, false, false));
                }
                if (map.containsKey("498")) {
                    temp.put("498", StringUtil.formatPercentWrapped(map.get("498"), 2, false, false));
                }
                if (map.containsKey("504")) {
                    temp.put("504", QuoteHelper.getMapValue(map, "504"));
                }
                if (map.containsKey("505")) {
                    temp.put("505", StringUtil.formatFixed(map.get("505"), 3));
                }
            } else {
                if (map.containsKey("20")) {
                    temp.put("20", map.get("20") == null ? "" : StringUtil.formatFixed(map.get("20"), 3));
                }
                if (map.containsKey("79")) {
                    temp.put("79", map.get("79") == null ? "" : StringUtil.formatDecimal(map.get("79"), 2, true) + "%");
                }
                // marketType 1 adds its own four fields; all other types add the five after it.
                if (marketType == 1) {
                    if (map.containsKey("64")) {
                        temp.put("64", map.get("64") == null ? "" : StringUtil.formatFixed(map.get("64"), 2) + "%");
                    }
                    if (map.containsKey("200")) {
                        temp.put("200", map.get("200") == null ? "" : StringUtil.formatDecimal(map.get("200"), 2, true) + "%");
                    }
                    if (map.containsKey("66")) {
                        temp.put("66", map.get("66") == null ? "" : StringUtil.formatDecimal(map.get("66"), 3, true));
                    }
                    if (map.containsKey("68")) {
                        temp.put("68", map.get("68") == null ? "" : StringUtil.formatFixed(map.get("68"), 3));
                    }
                } else {
                    if (map.containsKey("28")) {
                        temp.put("28", map.get("28") == null ? "" : StringUtil.formatFixed(map.get("28"), 3));
                    }
                    if (map.containsKey("203")) {
                        temp.put("203", map.get("203") == null ? "" : StringUtil.formatFixed(map.get("203"), 3));
                    }
                    if (map.containsKey("202")) {
                        temp.put("202", map.get("202") == null ? "" : StringUtil.formatDecimal(map.get("202"), 2, true) + "%");
                    }
                    if (map.containsKey("67")) {
                        temp.put("67", map.get("67") == null ? "" : StringUtil.formatFixed(map.get("67"), 3));
                    }
                    if (map.containsKey("234")) {
                        temp.put("234", QuoteHelper.getMapValue(map, "234"));
                    }
                }
            }
        }
        // These entries are copied as objects, without formatting, for child tabs to use.
        if (map.containsKey("88")) {
            temp.put("88", (PriceMetrics) map.get("88"));
        }
        if (map.containsKey("400")) {
            temp.put("400", (PriceMetrics) map.get("400"));
        }
        // brockvwap is field 401 divided by field 402, skipped when either is null or 402 is 0.
        // Example: 2,000,000 and 400,000 give 5.0 before formatting to 3 places.
        if (map.containsKey("401") && map.containsKey("402")) {
            Long num401 = (Long) map.get("401");
            Long num402 = (Long) map.get("402");
            if (num401 != null && num402 != null && num402.longValue() != 0L) {
                temp.put("brockvwap", StringUtil.formatFixed(num401.longValue() / (num402.longValue() * 1.0), 3));
            }
        }
        if (map.containsKey("525")) {
            temp.put("525", QuoteHelper.getMapValue(map, "525"));
        }
        if (map.containsKey("526")) {
            temp.put("526", StringUtil.formatPrice(map.get("526"), 3));
        }
        if (map.containsKey("530")) {
            temp.put("530", StringUtil.formatPrice(map.get("530"), 3));
        }
        if (map.containsKey("529")) {
            temp.put("529", StringUtil.formatPrice(map.get("529"), 3));
        }
        if (map.containsKey("528")) {
            temp.put("528", StringUtil.formatPrice(map.get("528"), 3));
        }
        if (map.containsKey("527")) {
            temp.put("527", StringUtil.formatPrice(map.get("527"), 3));
        }
        if (map.containsKey("427")) {
            temp.put("427", QuoteHelper.getMapValue(map, "427"));
        }
        if (map.containsKey("428")) {
            temp.put("428", map.get("428") == null ? "" : StringUtil.formatEnUnits((Long) map.get("428"), 2));
        }
        if (map.containsKey("422")) {
            temp.put("422", (IntervalSeries) map.get("422"));
        }
        // Fields 424 to 428 are added only when field 435 is non-blank; a missing 435 counts as
        // blank.
        String code435;
        if (map.containsKey("435")) {
            code435 = QuoteHelper.getMapValue(map, "435");
            temp.put("435", code435);
        } else {
            code435 = "";
        }
        if (!StringUtil.isBlank(code435)) {
            if (map.containsKey("424")) {
                temp.put("424", StringUtil.formatPrice(map.get("424"), 3));
            }
            if (map.containsKey("425")) {
                temp.put("425", StringUtil.formatPrice(map.get("425"), 3));
            }
            if (map.containsKey("426")) {
                temp.put("426", StringUtil.formatPrice(map.get("426"), 3));
            }
            if (map.containsKey("427")) {
                temp.put("427", QuoteHelper.getMapValue(map, "427"));
            }
            if (map.containsKey("428")) {
                temp.put("428", map.get("428") != null ? StringUtil.formatEnUnits((Long) map.get("428"), 2) : "");
            }
        }
    }

    /**
     * Fills a QuoteInfo from the header, lets the current tab add its own snapshot fields, hands
     * the result over through the static ScreenshotSaver.quoteData and opens the preview activity.
     */
    private void shareQuote() {
        AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickShare");
        QuoteInfo quotePreviewData = new QuoteInfo();
        // 填充标题/代码/价格/行情类型等基础字段
        fillShareData(quotePreviewData);
        RefreshContentFragment current = this.child;
        // Each supported tab type has its own fill method and may return a different object, so
        // the result is reassigned; other tab types leave the header data as it is.
        if (current instanceof QuoteFragment) {
            quotePreviewData = ((QuoteFragment) current).fillHeaderSnapshot(quotePreviewData);
        } else if (current instanceof StockQuoteFragment) {
            quotePreviewData = ((StockQuoteFragment) current).fillSnapshot(quotePreviewData);
        } else if (current instanceof AshareQuoteFragment) {
            quotePreviewData = ((AshareQuoteFragment) current).fillQuoteSnapshot(quotePreviewData);
        } else if (current instanceof QuoteDetailFragment2) {
            quotePreviewData = ((QuoteDetailFragment2) current).fillSnapshot(quotePreviewData);
        } else if (current instanceof UsQuoteFragment2) {
            quotePreviewData = ((UsQuoteFragment2) current).fillSnapshot(quotePreviewData);
        } else if (current instanceof AShareQuoteFragment) {
            quotePreviewData = ((AShareQuoteFragment) current).fillQuoteInfo(quotePreviewData);
        }
        ScreenshotSaver.quoteData = quotePreviewData;
        startActivity(new Intent(AppGlobals.appContext, QuotePreviewActivity.class));
    }

    private void resetShareArrow() {
        // Shows the collapsed arrow drawable without animation.
        peekArrow.setImageDrawable(arrowCollapsedDrawable);
    }

    private void animateShareArrow() {
        // Jumps the arrow up by arrowOffset, swaps in the expanded drawable and springs it back to
        // 0 over 500 ms with overshoot. Example: arrowOffset 59 animates translationY from -59 to
        // 0.
        peekArrow.setTranslationY(-arrowOffset);
        peekArrow.setImageDrawable(arrowExpandedDrawable);
        ObjectAnimator animator = ObjectAnimator.ofFloat(peekArrow, "translationY", new float[]{-arrowOffset, 0.0F});
        animator.setDuration(500L);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    private void addToWatchlist() {
        // Adds the code to the current market's watchlist. SH and SZ codes use their own labels
        // and a limit of 20, US codes the US label and 20, all others the HK label and 50.
        // Example: an HK list already holding 50 codes shows the full message instead.
        String market = AppGlobals.getResString(R.string.com_talrotia_title_watchlsit);
        int maxCount = 20;
        String prem;
        if (marketType == 102) {
            prem = AppGlobals.getResString(R.string.com_talrotia_sh_watchlist);
        } else if (marketType == 103) {
            prem = AppGlobals.getResString(R.string.com_talrotia_sz_watchlist);
        } else {
            if (marketType != 104 && marketType != 15) {
                market = AppGlobals.getResString(R.string.com_talrotia_hk_watchlist);
                maxCount = 50;
            } else {
                market = AppGlobals.getResString(R.string.com_talrotia_us_watchlist);
            }
            prem = "";
        }
        ArrayList list = watchlistCodes;
        // A duplicate is reported first; A-share codes use the A-share watchlist title followed by
        // the SH or SZ label.
        if (list != null && list.contains(quoteCode)) {
            String title = marketType == 102 || marketType == 103 ? AppGlobals.getResString(R.string.com_talrotia_menu_watchlist_a) : market;
            new ToastPopup(title + prem + AppGlobals.getResString(R.string.com_talrotia_code_exist),
                    AppGlobals.getDrawableSafe(R.drawable.com_talrotia_error_sign)).show();
            return;
        }
        if (watchlistCodes.size() >= maxCount) {
            new ToastPopup(market + prem + AppGlobals.getResString(R.string.com_talrotia_portfolio_full),
                    AppGlobals.getDrawableSafe(R.drawable.com_talrotia_error_sign)).show();
        } else {
            // On success the code is added and subscribed, and WatchlistStore.isSyncing is raised.
            WatchlistStore.addWatchList(quoteCode);
            WatchlistStore.subscribeCode(quoteCode);
            WatchlistStore.isSyncing = true;
            new ToastPopup(AppGlobals.getResString(R.string.com_talrotia_suc2, market),
                    AppGlobals.getDrawableSafe(R.drawable.com_talrotia_success_sign)).show();
        }
    }

    private void expandSheet() {
        // Expands only from the collapsed state; other states are left alone.
        BottomSheetBehavior behavior = this.bottomSheetBehavior;
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void refreshIndexBar() {
        // Asks the current QuoteMainFragment3, when it is the current fragment, for its next tip.
        BaseFragment current = AppGlobals.currentFragment;
        if (current != null && current instanceof QuoteMainFragment3) {
            ((QuoteMainFragment3) current).showNextTip();
        }
    }

    private boolean isPageTypeChanged() {
        // Decides whether the tabs must be rebuilt. Equal page types report no change; page types
        // in different rows (value >> 1) always report one. Within row 2, SZ (4) and SH (5) differ
        // only when the user holds realtime for exactly one of the two, since the A-share fragment
        // set depends on that right. Example: last -1 after onDestroyView gives -1 >> 1 = -1,
        // unlike any real row, so the tabs are rebuilt.
        int last = this.lastPageType;
        int current = this.pageType;
        if (last == current) {
            return false;
        }
        int lastGroup = last >> 1;
        if (lastGroup == current >> 1) {
            if (lastGroup == 2) {
                return LoginState.hasShRealtime() ^ LoginState.hasSzRealtime();
            }
            return false;
        }
        return true;
    }

    /**
     * 设置Tab状态
     */
    protected void selectTab(int subTab) {
        // Highlights the peek title for subTab after returning every visible title to the default
        // color and weight. Index to title follows the per-market layout: 0 is dividend for US
        // codes, 1 is dividend for A-share codes, 2 is always dividend.
        for (TransTextView textView : peekTabTexts) {
            textView.setTextColor(defaultTitleColor);
            textView.setFakeBoldText(false);
        }
        switch (subTab) {
            case 0:
                if (marketType == 104 || marketType == 15) {
                    dividendTabText.setTextColor(selectedTitleColor);
                    dividendTabText.setFakeBoldText(true);
                } else {
                    newsTabText.setTextColor(selectedTitleColor);
                    newsTabText.setFakeBoldText(true);
                }
                break;
            case 1:
                if (marketType == 102 || marketType == 103) {
                    dividendTabText.setTextColor(selectedTitleColor);
                    dividendTabText.setFakeBoldText(true);
                } else {
                    cropTabText.setTextColor(selectedTitleColor);
                    cropTabText.setFakeBoldText(true);
                }
                break;
            case 2:
                dividendTabText.setTextColor(selectedTitleColor);
                dividendTabText.setFakeBoldText(true);
                break;
        }
        List list = peekFragments;
        // A news fragment at that index is told which list to show: 0 for index 0 and 1 for any
        // other index.
        if (list != null && list.size() > subTab && peekFragments.get(subTab) instanceof QuoteRelatedNewsFragment) {
            ((QuoteRelatedNewsFragment) peekFragments.get(subTab)).setTabType(subTab != 0 ? 1 : 0);
        }
    }

    private void notifyPageType() {
        // Tells the top panel which kind of tab is showing: 1 for queue tabs, 3 for IPO detail, 2
        // for any other non-quote tab; quote tabs post nothing.
        RefreshContentFragment current = this.child;
        IntBoolPair event;
        if (!(current instanceof QuoteFragment) && !(current instanceof StockQuoteFragment) && !(current instanceof QuoteDetailFragment2)
                && !(current instanceof AShareQuoteFragment) && !(current instanceof AshareQuoteFragment)
                && !(current instanceof UsQuoteFragment2)) {
            if (!(current instanceof QuoteQueueSsRevampFrag) && !(current instanceof QueueQuoteFragment2)
                    && !(current instanceof QueueQuoteFragment) && !(current instanceof QuoteQueueAShareFragment)
                    && !(current instanceof QuoteQueueFragment)) {
                if (current instanceof IpoDetailFragment) {
                    event = new IntBoolPair(3, true);
                } else {
                    event = new IntBoolPair(2, true);
                }
            } else {
                event = new IntBoolPair(1, true);
            }
        } else {
            event = null;
        }
        if (event != null) {
            RevampUtils.postTopPanelState(event);
        }
    }

    private boolean canAddToPortfolio() {
        // Portfolios need the AppGlobals flag plus realtime for the code's market: SH for 102, SZ
        // for 103, US for 104 and 15, HK for every other type.
        if (!AppGlobals.appsFlyerEnabled) {
            return false;
        }
        int type = marketType;
        if (type != 15) {
            switch (type) {
                case 102:
                    return LoginState.hasShRealtime();
                case 103:
                    return LoginState.hasSzRealtime();
                case 104:
                    break;
                default:
                    return LoginState.hasHkRealtime();
            }
        }
        return LoginState.hasUsRealtime();
    }

    private void requestAdIfReady() {
        // Runs only when the AppGlobals flag is off, a request is due and both name and industry
        // have arrived, so the handleUI call that completes the pair triggers it; clearing
        // needAdRequest prevents repeats.
        if (!AppGlobals.appsFlyerEnabled && needAdRequest && industryLoaded && nameLoaded) {
            needAdRequest = false;
            LiveDataBus.getInstance().with("request_quote_ad_revamp")
                    .setValue(new QuoteAdRequest(quoteCode, marketType, industryCode, stockName, marketCategory));
            RefreshContentFragment current = this.child;
            // A QuoteFragment child also gets the industry, name and category for its own ad.
            if (current != null && current instanceof QuoteFragment) {
                LiveDataBus.getInstance().with("revamp_request_quote_quote_ad")
                        .setValue(new String[]{industryCode, stockName, marketCategory});
            }
            if (adPending) {
                int type = marketType;
                // The full ad is held back while a US stock or ETF is on tab 0; adPending then
                // stays set for the next attempt.
                if ((type != 15 || currentTab != 0) && (type != 104 || currentTab != 0)) {
                    adPending = false;
                    requestFullAd();
                }
            }
        }
    }

    private void requestIndicators(String code, int type) {
        // Starts the indicator requests behind the red dots: A-share codes ask for news and
        // dividends with 2 for SZ and 1 for SH, US codes for dividends with 3, and all others for
        // news and corporate records.
        if (type != 102 && type != 103) {
            if (type != 104 && type != 15) {
                QuoteRelatedNewsFragment.requestRelatedNews(code);
                QuoteRelatedNewsFragment.requestRelatedCorp(code);
            } else {
                DividendFragment2.requestDividendData(code, 3);
            }
        } else {
            QuoteRelatedNewsFragment.requestRelatedNews(code);
            DividendFragment2.requestDividendData(code, type == 103 ? 2 : 1);
        }
    }

    private void resetQuoteState() {
        // Clears header text and per-code state before a new code loads; message 101 calls it.
        // Connect icon visibilities go back to INVISIBLE (4) and GONE (8).
        stockName = null;
        industryCode = null;
        nameLoaded = false;
        industryLoaded = false;
        prevClose = "";
        codeText.setText("");
        nameText.setText("");
        priceText.setText("");
        changeText.setText("");
        changePercentText.setText("");
        hasIpoPrice = false;
        ipoStock = null;
        priceMismatch = false;
        nominalPrice = "";
        listingPrice = "";
        connectIconVisibility = 4;
        szConnectIconVisibility = 8;
        marketTagText.setText("");
        marketTagText.setVisibility(View.GONE);
        connectTypeMap.clear();
    }

    private void handleIndicatorChange(String code, long lastModifyRecordTime, QuoteTabIndicatorUtil.IndicatorType type, boolean isAll) {
        // Reacts to a record-time report for the current code; reports for other codes, empty
        // codes or non-positive times are ignored. If the matching peek page is open in the
        // expanded sheet, only onChangeAll saves the time; otherwise the dot shows when
        // QuoteTabIndicatorUtil reports the time as new.
        if (!TextUtils.isEmpty(code) && lastModifyRecordTime > 0L && quoteCode.equals(code)) {
            LogUtil.e("aaa",
                    quoteCode + "  \u6536\u5230\u4e86 onChange   " + QuoteTabIndicatorUtil.formatTimestamp(lastModifyRecordTime) + "  isAll:" + isAll + "  " + type);
            if (type == QuoteTabIndicatorUtil.IndicatorType.NEWS) {
                newsTimestamp = lastModifyRecordTime;
                LogUtil.i("aaa", "liveData check News " + newsTimestamp);
                if (peekIndex == 0 && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (isAll) {
                        QuoteTabIndicatorUtil.saveNewsTimestamp(quoteCode, newsTimestamp);
                    }
                } else if (QuoteTabIndicatorUtil.isNewsUpdated(quoteCode, newsTimestamp)) {
                    hasNewsUpdate = true;
                    newsPoint.setVisibility(View.VISIBLE);
                }
            } else if (type == QuoteTabIndicatorUtil.IndicatorType.CROP) {
                cropTimestamp = lastModifyRecordTime;
                LogUtil.i("aaa", "liveData check Crop " + cropTimestamp);
                if (peekIndex == 1 && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (isAll) {
                        QuoteTabIndicatorUtil.saveCropTimestamp(quoteCode, cropTimestamp);
                    }
                } else if (QuoteTabIndicatorUtil.isCropUpdated(quoteCode, cropTimestamp)) {
                    hasCropUpdate = true;
                    cropPoint.setVisibility(View.VISIBLE);
                }
            } else if (type == QuoteTabIndicatorUtil.IndicatorType.DIVIDED) {
                dividendTimestamp = lastModifyRecordTime;
                LogUtil.i("aaa", "liveData check Dividend  " + dividendTimestamp);
                // Dividend page index by market: 0 for US codes, 1 for A-share codes, 2 otherwise.
                // Example: marketType 103 gives 1.
                int dividendPageIndex = marketType != 104 && marketType != 15 ? marketType != 102 && marketType != 103 ? 2 : 1 : 0;
                if (peekIndex == dividendPageIndex && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (isAll) {
                        QuoteTabIndicatorUtil.saveDividendTimestamp(quoteCode, dividendTimestamp);
                    }
                } else if (QuoteTabIndicatorUtil.isDividendUpdated(quoteCode, dividendTimestamp)) {
                    hasDividendUpdate = true;
                    dividendPoint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 根据代码判断行情类型，返回 tab 映射表用的页面类型
     */
    private int resolveMarketType() {
        // Sets marketType and returns the page type used by the tab maps. Order matters: the US
        // prefix is tested before the IPO, fund and exchange checks, so a US code is never classed
        // as an IPO. Pairs: US ETF 15/12, US 104/8, IPO 14/10, fund 0/6, SH 102/5, SZ 103/4, type
        // code 1 1/3, type code 2 2/2, isFavourite 16/14, else 0/0.
        int type;
        if (quoteCode.startsWith("US")) {
            if (MarketDataCache.isUsEtf(quoteCode)) {
                marketType = 15;
                type = 12;
            } else {
                marketType = 104;
                type = 8;
            }
        } else if (MarketDataCache.isIpo(quoteCode)) {
            marketType = 14;
            type = 10;
        } else if (MarketDataCache.isFund(quoteCode)) {
            marketType = 0;
            type = 6;
        } else if (quoteCode.startsWith("SH.")) {
            marketType = 102;
            type = 5;
        } else if (quoteCode.startsWith("SZ.")) {
            marketType = 103;
            type = 4;
        } else if (MarketDataCache.getTypeCode(quoteCode) == 1) {
            marketType = 1;
            type = 3;
        } else if (MarketDataCache.getTypeCode(quoteCode) == 2) {
            marketType = 2;
            type = 2;
        } else if (MarketDataCache.isFavourite(quoteCode)) {
            marketType = 16;
            type = 14;
        } else {
            marketType = 0;
            type = 0;
        }
        return type;
    }

    /**
     * 加载 IPO 资料
     */
    private void loadIpoInfo() {
        // Finds the IPO record for the code, keyed by formatStockCode(quoteCode, 5), in the cached
        // sync map, fetching and caching the whole list first when the map is empty. When a record
        // is found it compares its listing price with nominalPrice and sends 10030 and 10031 so
        // the child tab and the header refresh.
        Map ipoMap = MarketDataCache.syncMap;
        if (ipoMap != null && !ipoMap.isEmpty()) {
            IpoStockStruct stock = (IpoStockStruct) MarketDataCache.syncMap.get(StringUtil.formatStockCode(quoteCode, 5));
            ipoStock = stock;
            if (stock != null) {
                if (!TextUtils.isEmpty(listingPrice = stock.getListingPrice()) && !TextUtils.isEmpty(nominalPrice)
                        && !nominalPrice.trim().equalsIgnoreCase(listingPrice.trim())) {
                    priceMismatch = true;
                }
                // 10030 is forwarded to the current child tab, and 10031 recomputes the header
                // change from the IPO record.
                mHandler.sendEmptyMessage(10030);
                mHandler.sendEmptyMessage(10031);
            }
        } else {
            String url = AppGlobals.getResString(R.string.com_talrotia_listipo_rt) + "&lang=" + SettingHelper.getLang();
            RequestCommand.send4StringData(new Response.Listener() {
                public void handleResponse(String response) {
                    // The parsed map replaces the shared cache, so later calls take the
                    // synchronous branch above; this branch also sets hasIpoPrice from the record.
                    MarketDataCache.setSyncMap(QuoteHelper.parseIpoMap(response));
                    ipoStock = (IpoStockStruct) MarketDataCache.syncMap.get(StringUtil.formatStockCode(quoteCode, 5));
                    IpoStockStruct stock = ipoStock;
                    if (stock != null) {
                        hasIpoPrice = !StringUtil.isBlank(stock.getLotSize());
                        listingPrice = ipoStock.getListingPrice();
                        if (!TextUtils.isEmpty(listingPrice) && !TextUtils.isEmpty(nominalPrice)
                                && !nominalPrice.trim().equalsIgnoreCase(listingPrice.trim())) {
                            priceMismatch = true;
                        }
                        mHandler.sendEmptyMessage(10030);
                        mHandler.sendEmptyMessage(10031);
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new AppGlobals.RefreshErrorListener(), url, "");
        }
    }

    private void requestUsQuote() {
        // Requests name data for a US code from the US URL resource; as in requestQuoteTitle,
        // items go through handleQuoteStruct and one handleUI is posted per non-empty batch.
        RequestCommand.requestQuoteDataDefault(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] codeArray) {
            }

            @Override
            public void onQuoteReceived(QuoteBatch result) {
                if (result.getCount() > 0) {
                    List list = result.getItems();
                    HashMap temp = new HashMap<>();
                    for (QuoteItem item : (List<QuoteItem>) list) {
                        handleQuoteStruct(item, temp);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(temp);
                        }
                    });
                }
            }
        }, AppGlobals.getResString(R.string.com_talrotia_us_stock_name), quoteCode, null);
    }

    private void updateMarginButtonVisibility() {
        // The alert button starts hidden and shows only with a push token: for non-A-share, non-US
        // codes of a known stock type, or for SH and SZ codes when the user holds realtime for
        // that market.
        alertButton.setVisibility(View.GONE);
        if (!StringUtil.isBlank(PushNotificationHelper.deviceToken)) {
            if (marketType != 102 && marketType != 103 && marketType != 104 && marketType != 15
                    && AppGlobals.getStockType(quoteCode) != -1) {
                alertButton.setVisibility(View.VISIBLE);
            }
            if (marketType == 102 && LoginState.hasShRealtime() || marketType == 103 && LoginState.hasSzRealtime()) {
                alertButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupBottomSheet() {
        // Peek height is 65 scaled units, e.g. 130 px at density 2.0 and scale 1.0. The sheet
        // starts in sheetState, so a recreated view reopens as it was left, and it cannot be
        // hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        int peekHeight = (int) (AppGlobals.getScaleFactor() * 65.0F * AppGlobals.density);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setState(sheetState);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // The first expansion ends the first-time state, after which setupTabs stops
                    // auto-expanding and initViews posts the index bar refresh.
                    if (RevampUtils.isRevampFirstTime()) {
                        RevampUtils.markRevampFirstTimeDone();
                    }
                    // An open guide is dismissed together with the others, and a created but
                    // hidden one is cancelled; the flag clears only when a guide existed.
                    if (guideShowing) {
                        Dialog guide = GuideManager.currentGuide;
                        if (guide != null) {
                            if (guide.isShowing()) {
                                GuideManager.dismissOtherGuide(-1);
                            } else {
                                GuideManager.currentGuide.cancel();
                            }
                            guideShowing = false;
                        }
                    }
                    // The work below runs only on a real state change, so repeated expanded
                    // callbacks do not re-request: clear the dot, hide the skeleton, mark the page
                    // visible, reload it and animate the arrow.
                    if (sheetState != newState) {
                        sheetState = newState;
                        clearPeekPoint();
                        if (currentPeekFragment != null) {
                            if (currentPeekFragment instanceof QuoteRelatedNewsFragment) {
                                ((QuoteRelatedNewsFragment) currentPeekFragment).setSkeletonVisibility(View.GONE);
                            } else if (currentPeekFragment instanceof DividendFragment2) {
                                ((DividendFragment2) currentPeekFragment).setSkeletonVisibility(View.GONE);
                            } else if (currentPeekFragment instanceof HkDividendFragment) {
                                ((HkDividendFragment) currentPeekFragment).setSkeletonVisibility(View.GONE);
                            }
                            currentPeekFragment.setUserVisibleHint(true);
                        }
                        performPeekRequest();
                        animateShareArrow();
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // refreshIndexBar already calls the main fragment's showNextTip, so the
                    // same call is made twice on collapse.
                    refreshIndexBar();
                    // On collapse the state is recorded and the arrow reset; peek data is left as
                    // it is.
                    sheetState = newState;
                    resetShareArrow();
                    BaseFragment current = AppGlobals.currentFragment;
                    if (current != null && current instanceof QuoteMainFragment3) {
                        ((QuoteMainFragment3) current).showNextTip();
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    public void buildTabs(int type) {
        // Rebuilds titles and fragments for a market type; dots are reset first so only titles
        // that set them carry any.
        tabRedPoints = null;
        buildTabTitles(type);
        buildTabFragments(type);
    }

    public void buildTabFragments(int type) {
        // Refills the main and peek page lists for a market type and installs the matching tab
        // map. The fragment order in each branch lines up with the map row and the titles for the
        // same case; for example type 104 builds six pages matching row 4 {0, 4, 7, 11, 8, 9}:
        // quote, industry and four web pages.
        tabFragments.clear();
        peekFragments.clear();
        boolean isLv2;
        if (type != 0 && type != 14) {
            if (type != 1 && type != 2) {
                // Type 16, the isFavourite marketType, gets the HK-style first pages followed by
                // company info and the ETF related menu.
                if (type == 16) {
                    if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
                        if (LoginManager.isExtraAccess()) {
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteDetailFragment2(), quoteCode));
                        } else {
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new StockQuoteFragment(), quoteCode));
                            QuoteQueueSsRevampFrag quoteQueueSsRevampFrag = new QuoteQueueSsRevampFrag();
                            RevampUtils.setQuoteCodeArgument(quoteQueueSsRevampFrag, quoteCode);
                            // The queue page is handed queueSettingIcon as its
                            // brokerHighlightIcon.
                            quoteQueueSsRevampFrag.brokerHighlightIcon = queueSettingIcon;
                            tabFragments.add(quoteQueueSsRevampFrag);
                        }
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                        isLv2 = true;
                    } else {
                        if (AppGlobals.appsFlyerEnabled) {
                            if (LoginManager.quoteLoggedIn) {
                                tabFragments.add(new RealtimeQuoteFragment());
                            } else {
                                tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                            }
                        } else {
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                        }
                        tabFragments.add(new QuoteQueueFragment());
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                        isLv2 = false;
                    }
                    tabFragments.add(QuoteCompanyInfoRevampFrag.newInstance(quoteCode, false));
                    tabFragments.add(EtfMenuFragment.newInstance(ETFMenuEnum.ETF_QUOTE_RELATED.getKey(), quoteCode));
                } else if (type == 102 || type == 103) {
                    // A-share codes with realtime for their market get the isLv2 pair of pages,
                    // others the delayed pair; both then add industry and company pages.
                    if (AppGlobals.appsFlyerEnabled) {
                        if (marketType == 102 && LoginState.hasShRealtime()
                                || marketType == 103 && LoginState.hasSzRealtime()) {
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new AshareQuoteFragment(), quoteCode));
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteQueueAShareFragment(), quoteCode));
                            isLv2 = true;
                        } else {
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new AShareQuoteFragment(), quoteCode));
                            tabFragments.add(RevampUtils.setQuoteCodeArgument(new QueueQuoteFragment2(), quoteCode));
                            isLv2 = false;
                        }
                    } else {
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new AShareQuoteFragment(), quoteCode));
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new QueueQuoteFragment2(), quoteCode));
                        isLv2 = false;
                    }
                    tabFragments.add(isLv2 ? new IndustryQuoteFragment2() : new IndustryQuoteFragment());
                    tabFragments.add(QuoteCompanyInfoRevampFrag.newInstance(quoteCode, true));
                } else {
                    // US stocks get six pages and US ETFs two; neither uses the isLv2 map.
                    if (type == 104) {
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new UsQuoteFragment2(), quoteCode));
                        tabFragments.add(new IndustryQuoteFragment());
                        tabFragments.add(UsQuoteWebFragment2.newInstance(1, quoteCode));
                        tabFragments.add(UsQuoteWebFragment2.newInstance(4, quoteCode));
                        tabFragments.add(UsQuoteWebFragment2.newInstance(3, quoteCode));
                        tabFragments.add(UsQuoteWebFragment2.newInstance(2, quoteCode));
                    } else if (type == 15) {
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new UsQuoteFragment2(), quoteCode));
                        tabFragments.add(UsQuoteWebFragment2.newInstance(5, quoteCode));
                    }
                    isLv2 = false;
                }
            } else if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
                // Types 1 and 2 get a detail page and transactions with extra access, or quote,
                // queue and transactions without it, under the flag with HK realtime; quote, queue
                // and transactions otherwise.
                if (LoginManager.isExtraAccess()) {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteDetailFragment2(), quoteCode));
                } else {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new StockQuoteFragment(), quoteCode));
                    QuoteQueueSsRevampFrag quoteQueueSsRevampFrag = new QuoteQueueSsRevampFrag();
                    RevampUtils.setQuoteCodeArgument(quoteQueueSsRevampFrag, quoteCode);
                    quoteQueueSsRevampFrag.brokerHighlightIcon = queueSettingIcon;
                    tabFragments.add(quoteQueueSsRevampFrag);
                }
                tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                isLv2 = true;
            } else {
                if (AppGlobals.appsFlyerEnabled) {
                    if (LoginManager.quoteLoggedIn) {
                        tabFragments.add(new RealtimeQuoteFragment());
                    } else {
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                    }
                } else {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                }
                tabFragments.add(new QuoteQueueFragment());
                tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                isLv2 = false;
            }
        } else {
            // For types 0 and 14, IPO codes get an IPO detail page first, and funds (pageType 6)
            // skip the industry and warrant pages below.
            if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
                if (type == 14) {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new IpoDetailFragment(), quoteCode));
                }
                if (LoginManager.isExtraAccess()) {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteDetailFragment2(), quoteCode));
                } else {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new StockQuoteFragment(), quoteCode));
                    QuoteQueueSsRevampFrag quoteQueueSsRevampFrag = new QuoteQueueSsRevampFrag();
                    RevampUtils.setQuoteCodeArgument(quoteQueueSsRevampFrag, quoteCode);
                    quoteQueueSsRevampFrag.brokerHighlightIcon = queueSettingIcon;
                    tabFragments.add(quoteQueueSsRevampFrag);
                }
                tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                isLv2 = true;
            } else {
                if (type == 14) {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new IpoDetailFragment(), quoteCode));
                }
                if (AppGlobals.appsFlyerEnabled) {
                    if (LoginManager.quoteLoggedIn) {
                        tabFragments.add(new RealtimeQuoteFragment());
                    } else {
                        tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                    }
                } else {
                    tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteFragment(), quoteCode));
                }
                tabFragments.add(new QuoteQueueFragment());
                tabFragments.add(RevampUtils.setQuoteCodeArgument(new QuoteTransTabFragment(), quoteCode));
                isLv2 = false;
            }
            if (pageType != 6) {
                tabFragments.add(isLv2 ? new IndustryQuoteFragment2() : new IndustryQuoteFragment());
            }
            tabFragments.add(QuoteCompanyInfoRevampFrag.newInstance(quoteCode, false));
            if (pageType != 6) {
                // The warrant list is built in portrait mode with the code, the underlying hidden
                // and a saveCase of 1 when trading is enabled, else 0; onDestroyView clears that
                // same case.
                WarrantCbbcFragment2 warrantCbbcFragment2 = new WarrantCbbcFragment2();
                warrantCbbcFragment2.setPortrait(true);
                Bundle bundle = new Bundle();
                bundle.putString("key_quote_code", quoteCode);
                bundle.putBoolean("showUnderly", false);
                bundle.putInt("saveCase", AppGlobals.isTradeEnabled() ? 1 : 0);
                warrantCbbcFragment2.setArguments(bundle);
                tabFragments.add(warrantCbbcFragment2);
            }
        }
        // isLv2 sets pair tabIndexMapCommon with the visibility table built from the extra-access
        // choice; all other sets use tabIndexMap and its own table.
        if (isLv2) {
            applyTabIndexState(tabIndexMapCommon, tabIndexVisibility_else);
        } else {
            applyTabIndexState(tabIndexMap, tabIndexVisibility);
        }
        // After the map change the main pager starts from its first tab.
        currentTab = 0;
        // Peek pages follow the per-market layout: news, corporate and dividend for most markets,
        // one dividend page for US codes, news and dividend for A-share codes; peekTabTexts is
        // rebuilt in the same order.
        if (type != 102 && type != 103) {
            if (type != 104 && type != 15) {
                newsTabLayout.setVisibility(View.VISIBLE);
                cropTabLayout.setVisibility(View.VISIBLE);
                dividendTabLayout.setVisibility(View.VISIBLE);
                peekTabTexts = new TransTextView[]{newsTabText, cropTabText, dividendTabText};
                Bundle bundle = new Bundle();
                bundle.putString("key_quote_code", quoteCode);
                bundle.putInt("curTabType", 0);
                QuoteRelatedNewsFragment quoteRelatedNewsFragment = new QuoteRelatedNewsFragment();
                quoteRelatedNewsFragment.setListener(indicatorListener);
                quoteRelatedNewsFragment.setArguments(bundle);
                Bundle bundle2 = new Bundle();
                bundle2.putString("key_quote_code", quoteCode);
                bundle2.putInt("curTabType", 1);
                QuoteRelatedNewsFragment quoteRelatedNewsFragment2 = new QuoteRelatedNewsFragment();
                quoteRelatedNewsFragment2.setListener(indicatorListener);
                quoteRelatedNewsFragment2.setArguments(bundle2);
                peekFragments.add(quoteRelatedNewsFragment);
                peekFragments.add(quoteRelatedNewsFragment2);
                peekFragments.add(RevampUtils.setQuoteCodeArgument(new HkDividendFragment(), quoteCode));
            } else {
                newsTabLayout.setVisibility(View.GONE);
                cropTabLayout.setVisibility(View.GONE);
                dividendTabLayout.setVisibility(View.VISIBLE);
                peekTabTexts = new TransTextView[]{dividendTabText};
                DividendFragment2 dividendFragment2 = new DividendFragment2();
                dividendFragment2.setCallback(indicatorListener);
                peekFragments.add(RevampUtils.setQuoteCodeArgument(dividendFragment2, quoteCode));
            }
        } else {
            newsTabLayout.setVisibility(View.VISIBLE);
            cropTabLayout.setVisibility(View.GONE);
            dividendTabLayout.setVisibility(View.VISIBLE);
            peekTabTexts = new TransTextView[]{newsTabText, dividendTabText};
            Bundle bundle = new Bundle();
            bundle.putString("key_quote_code", quoteCode);
            bundle.putInt("curTabType", 0);
            QuoteRelatedNewsFragment quoteRelatedNewsFragment = new QuoteRelatedNewsFragment();
            quoteRelatedNewsFragment.setArguments(bundle);
            quoteRelatedNewsFragment.setListener(indicatorListener);
            peekFragments.add(quoteRelatedNewsFragment);
            DividendFragment2 dividendFragment2 = new DividendFragment2();
            dividendFragment2.setCallback(indicatorListener);
            peekFragments.add(RevampUtils.setQuoteCodeArgument(dividendFragment2, quoteCode));
        }
        // A new adapter is created on each rebuild, and the peek pager's page listener is replaced
        // along with it.
        MyFragmentPageAdapter adapter = peekAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), peekFragments);
        peekPager.setAdapter(adapter);
        peekPager.setNestedScrollingEnabled(true);
        peekPager.setOnPageChangeListener(new ChildPageChangeListener());
    }

    public void buildTabTitles(int type) {
        // Fills tabTitles for the same cases as buildTabFragments, each branch giving as many
        // titles as pages built there. Example: type 16 with extra access gives four titles for
        // four pages, and without it five for five.
        if (type != 0 && type != 14) {
            if (type != 1 && type != 2) {
                if (type == 16) {
                    if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
                        if (LoginManager.isExtraAccess()) {
                            tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote),
                                    AppGlobals.getResString(R.string.com_talrotia_title_analysis), AppGlobals.getResString(R.string.com_talrotia_title_company),
                                    AppGlobals.getResString(R.string.com_talrotia_title_etf_related)};
                            // Dot flags come from preferences and default to true when unset.
                            SharedPreferences preferences = NewVersionUtil.newVersionPrefs;
                            tabRedPoints = new boolean[]{false, preferences.getBoolean("3.4.9_tab_quote_lv2_analysis", true),
                                    preferences.getBoolean("3.4.9_tab_quote_lv2_company", true),
                                    preferences.getBoolean("3.4.9_tab_quote_lv2_related", true)};
                        } else {
                            tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                                    AppGlobals.getResString(R.string.com_talrotia_title_analysis), AppGlobals.getResString(R.string.com_talrotia_title_company),
                                    AppGlobals.getResString(R.string.com_talrotia_title_etf_related)};
                            SharedPreferences preferences = NewVersionUtil.newVersionPrefs;
                            tabRedPoints = new boolean[]{false, false, preferences.getBoolean("3.4.9_tab_quote_lv2_analysis", true),
                                    preferences.getBoolean("3.4.9_tab_quote_lv2_company", true),
                                    preferences.getBoolean("3.4.9_tab_quote_lv2_related", true)};
                        }
                    } else {
                        tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                                AppGlobals.getResString(R.string.com_talrotia_title_analysis), AppGlobals.getResString(R.string.com_talrotia_title_company),
                                AppGlobals.getResString(R.string.com_talrotia_title_etf_related)};
                        SharedPreferences preferences = NewVersionUtil.newVersionPrefs;
                        tabRedPoints = new boolean[]{false, false, preferences.getBoolean("3.4.9_tab_quote_lv2_analysis", true),
                                preferences.getBoolean("3.4.9_tab_quote_lv2_company", true),
                                preferences.getBoolean("3.4.9_tab_quote_lv2_related", true)};
                    }
                } else if (type != 102 && type != 103) {
                    if (type == 104) {
                        tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_industry),
                                AppGlobals.getResString(R.string.com_talrotia_title_us_company), AppGlobals.getResString(R.string.com_talrotia_title_us_financial),
                                AppGlobals.getResString(R.string.com_talrotia_title_ownership), AppGlobals.getResString(R.string.com_talrotia_title_profit_est)};
                    } else if (type == 15) {
                        tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote),
                                AppGlobals.getResString(R.string.com_talrotia_title_us_etf_basic)};
                    }
                } else {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue_ashare),
                            AppGlobals.getResString(R.string.com_talrotia_title_industry), AppGlobals.getResString(R.string.com_talrotia_title_company)};
                }
            } else if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
                if (LoginManager.isExtraAccess()) {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_quote_trans)};
                } else {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                            AppGlobals.getResString(R.string.com_talrotia_quote_trans)};
                }
            } else {
                tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                        AppGlobals.getResString(R.string.com_talrotia_quote_trans)};
            }
        } else if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
            if (type == 14) {
                if (LoginManager.isExtraAccess()) {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_ipo), AppGlobals.getResString(R.string.com_talrotia_title_quote),
                            AppGlobals.getResString(R.string.com_talrotia_quote_trans), AppGlobals.getResString(R.string.com_talrotia_title_industry),
                            AppGlobals.getResString(R.string.com_talrotia_title_company), AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
                } else {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_ipo), AppGlobals.getResString(R.string.com_talrotia_title_quote),
                            AppGlobals.getResString(R.string.com_talrotia_title_queue), AppGlobals.getResString(R.string.com_talrotia_quote_trans),
                            AppGlobals.getResString(R.string.com_talrotia_title_industry), AppGlobals.getResString(R.string.com_talrotia_title_company),
                            AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
                }
            } else if (pageType == 6) {
                // Funds keep quote, queue (without extra access), transactions and company.
                if (LoginManager.isExtraAccess()) {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_quote_trans),
                            AppGlobals.getResString(R.string.com_talrotia_title_company)};
                } else {
                    tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                            AppGlobals.getResString(R.string.com_talrotia_quote_trans), AppGlobals.getResString(R.string.com_talrotia_title_company)};
                }
            } else if (LoginManager.isExtraAccess()) {
                tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_quote_trans),
                        AppGlobals.getResString(R.string.com_talrotia_title_industry), AppGlobals.getResString(R.string.com_talrotia_title_company),
                        AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
            } else {
                tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                        AppGlobals.getResString(R.string.com_talrotia_quote_trans), AppGlobals.getResString(R.string.com_talrotia_title_industry),
                        AppGlobals.getResString(R.string.com_talrotia_title_company), AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
            }
        } else if (pageType == 6) {
            tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                    AppGlobals.getResString(R.string.com_talrotia_quote_trans), AppGlobals.getResString(R.string.com_talrotia_title_company)};
        } else if (type == 14) {
            tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_ipo), AppGlobals.getResString(R.string.com_talrotia_title_quote),
                    AppGlobals.getResString(R.string.com_talrotia_title_queue), AppGlobals.getResString(R.string.com_talrotia_quote_trans),
                    AppGlobals.getResString(R.string.com_talrotia_title_industry), AppGlobals.getResString(R.string.com_talrotia_title_company),
                    AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
        } else {
            tabTitles = new String[]{AppGlobals.getResString(R.string.com_talrotia_title_quote), AppGlobals.getResString(R.string.com_talrotia_title_queue),
                    AppGlobals.getResString(R.string.com_talrotia_quote_trans), AppGlobals.getResString(R.string.com_talrotia_title_industry),
                    AppGlobals.getResString(R.string.com_talrotia_title_company), AppGlobals.getResString(R.string.com_talrotia_title_related_warrant)};
        }
    }

    protected void setupTabs(int type, boolean keepTabs) {
        // Rebuilds or refreshes the tabs, then restores positions. With keepTabs only the
        // fragments are rebuilt and the adapter notified; otherwise titles, strip settings and
        // adapter are set again. Any exception is printed and swallowed, leaving the later steps
        // undone.
        int peekTab = 2;
        int tab = 0;
        try {
            if (keepTabs) {
                buildTabFragments(type);
                PagerAdapter adapter = tabAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                buildTabs(type);
                tabStrip.setWrapWidth(tabTitles.length == 1);
                tabStrip.setRedPoints(tabRedPoints);
                // Padding 8 is used only when the titles exactly fill the strip's fixed count in
                // English; 18 otherwise.
                if (tabTitles.length == tabStrip.getFixCount() && SettingHelper.checkLan(SettingHelper.ENG)) {
                    tabStrip.setTabPadding(8.0F);
                } else {
                    tabStrip.setTabPadding(18.0F);
                }
                tabStrip.setTitles(tabPager, tabTitles);
                tabPager.setAdapter(tabAdapter);
            }
            int position = currentTab;
            // After the dividend page asks for it, the sheet opens on the dividend page (0 for US,
            // 1 for A-share, 2 otherwise) after 800 ms and the request is consumed; in the
            // first-time state it opens on page 0 after 800 ms.
            if (DividendFragment.revampOpened) {
                if (marketType == 104 || marketType == 15) {
                    peekTab = 0;
                } else if (marketType == 102 || marketType == 103) {
                    peekTab = 1;
                }
                autoExpandDelay = 800;
                pendingAutoExpand = true;
                DividendFragment.revampOpened = false;
            } else {
                if (RevampUtils.isRevampFirstTime()) {
                    autoExpandDelay = 800;
                    pendingAutoExpand = true;
                }
                peekTab = 0;
            }
            // skipAutoExpand keeps the pending expansion for a later autoExpandIfPending call.
            if (!skipAutoExpand) {
                autoExpandIfPending();
            }
            // A peek index beyond the built pages falls back to 0.
            if (peekTab >= peekFragments.size()) {
                peekTab = 0;
            }
            peekPager.setCurrentItem(peekTab);
            selectTab(peekTab);
            currentPeekFragment = (Fragment) peekFragments.get(peekTab);
            // The remembered tab is kept only if it exists both among the fragments and on the
            // strip; otherwise tab 0 is used and currentTab reset.
            if (position < tabFragments.size() && position < tabStrip.getTabCount()) {
                tab = position;
            } else {
                currentTab = 0;
            }
            // child, the strip selection and the top panel state are all set from the same tab.
            child = (RefreshContentFragment) tabFragments.get(tab);
            tabStrip.setCurrentItem(tab);
            mHandler.post(() -> updateTabStrip());
            notifyPageType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateHeader() {
        // Refreshes tabs and header for the current code. Tabs are rebuilt when the page type
        // changed or forceRefresh is set; with forceRefresh and the same page type, only the
        // fragments are rebuilt.
        boolean changed = isPageTypeChanged();
        samePageType = !changed;
        if (!samePageType || forceRefresh) {
            setupTabs(marketType, forceRefresh && samePageType);
            forceRefresh = false;
        }
        // Header per market: SH and SZ codes show the market tag and the code without its prefix,
        // with the A-share color at double line height; US codes show the display name with the US
        // color at double height; others show formatStockCode(quoteCode, 5) with the separator
        // color at base height.
        if (marketType == 102) {
            marketTagText.setVisibility(View.VISIBLE);
            marketTagText.setText(AppGlobals.getResString(R.string.com_talrotia_sh_short));
            codeText.setText(quoteCode.replace("SH.", ""));
            stockLine.setBackgroundColor(aShareMarkColor);
            stockLine.getLayoutParams().height = stockLineHeight * 2;
            // Each branch also selects the market's watchlist that addToWatchlist checks.
            watchlistCodes = WatchlistStore.getShList();
            priceDecimals = 3;
        } else if (marketType == 103) {
            marketTagText.setVisibility(View.VISIBLE);
            marketTagText.setText(AppGlobals.getResString(R.string.com_talrotia_sz_short));
            codeText.setText(quoteCode.replace("SZ.", ""));
            stockLine.setBackgroundColor(aShareMarkColor);
            stockLine.getLayoutParams().height = stockLineHeight * 2;
            watchlistCodes = WatchlistStore.getSzList();
            priceDecimals = 3;
        } else {
            marketTagText.setVisibility(View.GONE);
            if (marketType != 104 && marketType != 15) {
                codeText.setText(StringUtil.formatStockCode(quoteCode, 5));
                stockLine.setBackgroundColor(separatorColor);
                stockLine.getLayoutParams().height = stockLineHeight;
                watchlistCodes = WatchlistStore.getHkList();
            } else {
                codeText.setText(MarketDataCache.getDisplayName(quoteCode));
                stockLine.setBackgroundColor(usMarkColor);
                stockLine.getLayoutParams().height = stockLineHeight * 2;
                watchlistCodes = WatchlistStore.getUsList();
            }
            priceDecimals = 3;
        }
        // Icons, alert and compare buttons follow the new tab and market; the sub-tab request is
        // posted so it runs after this pass.
        updateTabIcons(currentTab);
        updateMarginButtonVisibility();
        updateEtfCompareVisibility();
        mHandler.post(() -> restoreSubTab());
    }

    public void setPriceListener(QuoteMainFragment3.OnPanelChangeListener listener) {
        priceListener = listener;
    }

    public QuoteInfo fillShareData(QuoteInfo quotePreviewData) {
        // Copies header state into the share data: quoteCode into name, the code text into code,
        // the name text into market, the tag text into currency, the tag's visibility into
        // decimals, and the two connect icons as {visibility, id} pairs. A null argument is
        // returned unchanged.
        if (quotePreviewData != null) {
            quotePreviewData.name = quoteCode;
            quotePreviewData.code = codeText.getText().toString();
            quotePreviewData.market = nameText.getText().toString();
            quotePreviewData.currency = marketTagText.getText().toString();
            quotePreviewData.decimals = marketTagText.getVisibility();
            quotePreviewData.colorLevels = new int[]{connectIconVisibility, connectIcon};
            quotePreviewData.priceLevels = new int[]{szConnectIconVisibility, szConnectIcon};
        }
        return quotePreviewData;
    }

    @Override
    public void _refresh(List results) {
        // Passes each batch to the current tab and the index bar; unless isFlagO, also hands the
        // first result with the current code to QuoteIntegrate and refreshes the open trade pop,
        // then lets the base class handle it. An empty batch skips only the QuoteIntegrate step.
        RefreshContentFragment current = this.child;
        if (current != null) {
            current._refresh(results);
        }
        RefreshContentFragment indexBar = indexBarFragment;
        if (indexBar != null) {
            indexBar._refresh(results);
        }
        if (!AppGlobals.isFlagO()) {
            List<String> codeList = new ArrayList<>();
            codeList.add(quoteCode);
            if (results.size() > 0) {
                QuoteIntegrate.processSSResult((DataStruct) results.get(0), codeList);
            }
            // As the main quote page: only the trading product (flag O off) has a trade popup.
            if (!AppGlobals.isFlagO()) {
                AppGlobals.getOpenTradePop().refreshPop(results);
            }
        }
        super._refresh(results);
    }

    @Override
    public void _refreshUI(Message message) {
        // Base class handling runs first, then these message codes.
        super._refreshUI(message);
        switch (message.what) {
            // 101 resets the header and forwards 101 to the current tab and to every other tab
            // page.
            case 101: {
                resetQuoteState();
                RefreshContentFragment current = this.child;
                if (current != null) {
                    current.mHandler.sendEmptyMessage(101);
                }
                for (Fragment fragment : (List<Fragment>) tabFragments) {
                    if (fragment instanceof RefreshContentFragment && fragment != this.child) {
                        ((RefreshContentFragment) fragment).mHandler.sendEmptyMessage(101);
                    }
                }
                break;
            }
            // 10001, sent by startMyTimer, hides loading and runs updateHeader.
            case 10001:
                setLoadingVisibility(false);
                updateHeader();
                break;
            case APIConstants.REFRESH_QUOTECOUNT:
                this.child.mHandler.sendEmptyMessage(APIConstants.REFRESH_QUOTECOUNT);
                break;
            // 110 collapses and 111 expands, each only from the opposite settled state.
            case 110: {
                BottomSheetBehavior behavior = this.bottomSheetBehavior;
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            case 111: {
                BottomSheetBehavior behavior = this.bottomSheetBehavior;
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            }
            // 10030 is forwarded unchanged to the current tab.
            case 10030:
                this.child.mHandler.sendEmptyMessage(10030);
                break;
            case 10031:
                // 10031 shows the change against the IPO record's getLotSize() value, or hides it
                // when prices mismatch. Example: price 11.0 and a getLotSize() value of 10.0 give
                // a change of 1.0 and 10.0 percent, colored by the change's sign.
                if (ipoStock != null) {
                    if (priceMismatch) {
                        changeText.setVisibility(View.GONE);
                        changePercentText.setVisibility(View.GONE);
                    } else {
                        changeText.setVisibility(View.VISIBLE);
                        changePercentText.setVisibility(View.VISIBLE);
                        String price = priceText.getText();
                        if (!StringUtil.isBlank(price) && !StringUtil.isBlank(ipoStock.getLotSize())) {
                            double diffNum = StringUtil.toDoubleOrNull(price) - StringUtil.toDoubleOrNull(ipoStock.getLotSize());
                            double diffPercent = diffNum / StringUtil.toDoubleOrNull(ipoStock.getLotSize()) * 100.0;
                            changeText.setText(StringUtil.formatDecimal(Double.valueOf(diffNum), 3, true));
                            changePercentText.setText("(" + StringUtil.formatDecimal("" + diffPercent, 2, true) + "%)");
                            Object[] result = AppGlobals.getPriceDisplayStyleNew(AppGlobals.currentActivity, "" + diffNum, R.color.white);
                            priceText.setTextColor((Integer) result[0]);
                            changeText.setTextColor((Integer) result[0]);
                            changePercentText.setTextColor((Integer) result[0]);
                        }
                    }
                }
                break;
            // 106 collapses the sheet and, when the layout did not change, cancels a timed child's
            // request, forwards 106 and reloads it.
            case 106: {
                BottomSheetBehavior behavior = this.bottomSheetBehavior;
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (samePageType) {
                    RefreshContentFragment current = this.child;
                    if (current != null) {
                        if (current instanceof TimedRefreshFragment) {
                            ((TimedRefreshFragment) current).removeRequest();
                        }
                        this.child.mHandler.sendEmptyMessage(106);
                        this.child.performRequest();
                    }
                }
                break;
            }
            // 108 first tells a realtime child with what 200, then falls through to 107.
            case 108: {
                RefreshContentFragment current = this.child;
                if (current instanceof RealtimeQuoteFragment) {
                    current.mHandler.sendMessage(Message.obtain(mHandler, 200));
                }
            }
            // fall through
            case 107:
                // 107 applies the shared data map to the header only when its snapshot flag
                // matches the static mode and it holds data for this code.
                if (QuoteHelper.snapshotMode == QuoteHelper.getInstance().isSnapshot()
                        && quoteCode.equals(QuoteHelper.getInstance().getCode())) {
                    handleUI(QuoteHelper.getInstance().getDataMap());
                }
                break;
            default:
                break;
        }
    }

    public void switchTab(int position) {
        // Makes the tab at position current. Positions beyond either the fragment list or the
        // strip's tabs are ignored; any exception is printed and swallowed.
        try {
            if (position >= tabFragments.size() || position >= tabStrip.getTabCount()) {
                return;
            }
            this.child = (RefreshContentFragment) tabFragments.get(position);
            currentTab = position;
            tabStrip.setCurrentItem(position);
            RefreshContentFragment current = this.child;
            // The transactions tab schedules a chart refresh on becoming current.
            if (current instanceof QuoteTransTabFragment) {
                ((QuoteTransTabFragment) current).scheduleChartRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void autoExpandIfPending() {
        // Runs a pending auto-expand once: the flag is cleared first, then after autoExpandDelay
        // ms the sheet expands and the arrow animates.
        if (pendingAutoExpand) {
            pendingAutoExpand = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandSheet();
                    animateShareArrow();
                }
            }, autoExpandDelay);
        }
    }

    public void showPeekGuide() {
        // Offers guide 44 only on a QuoteFragment tab and only when no guide dialog is showing.
        RefreshContentFragment current = this.child;
        if (current != null && current instanceof QuoteFragment && !GuideDialog.getInstance().isShowing()) {
            GuideManager.showGuideForIds(44, new int[2]);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem struct, HashMap temp) {
        // Handles one quote item and fills temp for handleUI. Items for other codes skip
        // everything except the final shared-map step. Under the flag and outside isFlagO, a
        // formatted copy goes to the shared data map and, for a realtime child, to that child as
        // what 102.
        String code = struct.getCode();
        Map map = struct.getFieldMap();
        if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
            if (!AppGlobals.isFlagO() && AppGlobals.appsFlyerEnabled) {
                Map cloneMap = new HashMap<>();
                fillQuoteFields(map, cloneMap);
                // The merge is posted on mHandler, so it happens after this call returns.
                mHandler.post(() -> QuoteHelper.getInstance().getDataMap().putAll(cloneMap));
                if (this.child instanceof RealtimeQuoteFragment && cloneMap.size() > 0) {
                    Message message = Message.obtain();
                    message.obj = cloneMap;
                    message.what = 102;
                    this.child.mHandler.sendMessage(message);
                }
            }
            // Non-US codes take exchange, IPO state, names and nominal price here; US codes only
            // names.
            if (marketType != 104 && marketType != 15) {
                if (map.containsKey("217")) {
                    temp.put("217", exchangeCode = QuoteHelper.getMapValue(map, "217"));
                }
                if (map.containsKey("223")) {
                    String market = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(map, "223"), exchangeCode);
                    if (QuoteHelper.IPO_MARKET_CODE.equals(market) && ipoStock == null) {
                        loadIpoInfo();
                    }
                    hasIpoPrice = QuoteHelper.IPO_MARKET_CODE.equals(market) && ipoStock != null && !StringUtil.isBlank(ipoStock.getLotSize());
                    temp.put("223", market);
                }
                if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                    if (map.containsKey("2")) {
                        temp.put("2", map.get("2"));
                    }
                    if (map.containsKey("3")) {
                        temp.put("3", map.get("3"));
                    }
                    if (map.containsKey("4")) {
                        temp.put("4", map.get("4"));
                    }
                    // The display name is picked from fields 2, 3 and 4 by
                    // AppGlobals.getLocalizedText; a non-empty name, or a known stock type,
                    // updates the watchlist name.
                    String localizedName = AppGlobals.getLocalizedText(map.get("2"), map.get("3"), map.get("4"));
                    temp.put("name", localizedName);
                    if (!TextUtils.isEmpty(localizedName) || AppGlobals.getStockType(quoteCode) != -1) {
                        WatchlistStore.updateName(quoteCode);
                        WatchlistStore.isFirstLoad = true;
                    }
                }
                if (map.containsKey("85")) {
                    // A new nominal price can raise priceMismatch against the loaded listing
                    // price; with an IPO price the child and the header are asked to refresh.
                    nominalPrice = QuoteHelper.getMapString(map, "85");
                    if (!TextUtils.isEmpty(listingPrice) && !TextUtils.isEmpty(nominalPrice)
                            && !nominalPrice.trim().equalsIgnoreCase(listingPrice.trim())) {
                        priceMismatch = true;
                    }
                    if (hasIpoPrice) {
                        mHandler.sendEmptyMessage(10030);
                        mHandler.sendEmptyMessage(10031);
                    }
                }
            } else if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                if (map.containsKey("2")) {
                    temp.put("2", map.get("2"));
                }
                if (map.containsKey("3")) {
                    temp.put("3", map.get("3"));
                }
                if (map.containsKey("4")) {
                    temp.put("4", map.get("4"));
                }
                String localizedName = AppGlobals.getLocalizedText(map.get("2"), map.get("3"), map.get("4"));
                temp.put("name", localizedName);
                if (!TextUtils.isEmpty(localizedName)) {
                    WatchlistStore.updateName(quoteCode);
                    WatchlistStore.isFirstLoad = true;
                }
            }
            if (map.containsKey("319")) {
                // Connect fields feed handleUI's icon choice; "type" and "code" are also what
                // handleUI publishes on the type-check bus.
                String connectType = QuoteHelper.getMapValue(map, "319");
                temp.put("type", connectType);
                temp.put("code", code);
                connectTypeMap.put("319", connectType);
            }
            if (map.containsKey("437")) {
                String str = QuoteHelper.getMapValue(map, "437");
                temp.put("437", str);
                connectTypeMap.put("437", str);
            }
            if (map.containsKey("438")) {
                temp.put("438", QuoteHelper.getMapValue(map, "438"));
            }
            if (map.containsKey("315")) {
                // Field 315 is stored under "reminder", which handleUI puts in front of the name.
                temp.put("reminder", QuoteHelper.getTrimmedValue(map));
            }
            if (map.containsKey("231")) {
                temp.put("231", marketCategory = QuoteHelper.getMapValue(map, "231"));
            }
            if (map.containsKey("320")) {
                // A new industry code makes an industry tab reload right away.
                industryCode = QuoteHelper.getMapValue(map, "320");
                RefreshContentFragment current = this.child;
                if (current instanceof IndustryQuoteFragment) {
                    current.performRequest();
                }
                temp.put("320", industryCode);
            }
            if (map.containsKey("34")) {
                temp.put("34", StringUtil.formatPrice(map.get("34"), priceDecimals));
            }
            if (map.containsKey("40")) {
                temp.put("40", StringUtil.formatNumber(map.get("40"), priceDecimals, true));
            }
            if (map.containsKey("36")) {
                temp.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
            }
            // prevClose is frozen while an IPO price is in effect.
            if (map.containsKey("49") && !hasIpoPrice) {
                prevClose = StringUtil.formatPrice(map.get("49"), priceDecimals);
            }
            // isNeedRefresh records whether this item produced any entries.
            isNeedRefresh = !temp.isEmpty();
        }
        // Outside isFlagO, under the flag but without HK realtime, a copy of temp is merged into
        // the shared map later and 107 is sent so the header reads it back. This runs for every
        // item, matching or not.
        if (!AppGlobals.isFlagO() && AppGlobals.appsFlyerEnabled && !LoginState.hasHkRealtime()) {
            final HashMap copy = new HashMap(temp);
            mHandler.post(() -> QuoteHelper.getInstance().getDataMap().putAll(copy));
            mHandler.sendEmptyMessage(107);
        }
    }

    @Override
    public void handleUI(HashMap map) {
        // Applies a prepared map to the header. For marketType below 100 other than 15, the code
        // text is reset to the formatted form whenever it differs from the raw code.
        if (marketType < 100 && !codeText.getText().toString().trim().equals(quoteCode) && marketType != 15) {
            codeText.setText(StringUtil.formatStockCode(quoteCode, 5));
        }
        if (map.containsKey("name")) {
            // stockName prefers field 2, then field 4, and becomes "" when both are missing; the
            // displayed name comes from the "name" key.
            if (TextUtils.isEmpty(stockName = QuoteHelper.getMapValue(map, "2"))) {
                stockName = QuoteHelper.getMapValue(map, "4");
            }
            if (stockName == null) {
                stockName = "";
            }
            nameLoaded = true;
            String name = QuoteHelper.getMapValue(map, "name");
            String reminder;
            if (map.containsKey("reminder")) {
                reminder = QuoteHelper.getMapValue(map, "reminder");
                // In English a non-empty reminder is followed by a space before the name.
                if (SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(reminder)) {
                    reminder = reminder + " ";
                }
            } else {
                reminder = "";
            }
            nameText.setText(reminder + name);
        }
        // IPO codes with no name yet fall back to the listing record's name in the current
        // language.
        if (marketType == 14 && TextUtils.isEmpty(nameText.getText())) {
            ListingIPOBean bean = MarketDataCache.findIpo(quoteCode);
            if (bean != null) {
                String ipoName = SettingHelper.checkLan(SettingHelper.ENG) ? bean.getNameeng() : bean.getNamechi();
                nameText.setText(ipoName + "");
            }
        }
        // Maps carrying connect fields for this code are published on the code type check bus.
        if (map.containsKey("type") || map.containsKey("437")) {
            String code = "" + map.get("code");
            if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
                LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey).setValue(map);
            }
        }
        if (map.containsKey("type")) {
            // Connect icon by market: SH and SZ codes pick grey or active icons for types E and C,
            // with a separate SZ icon when field 438 is P; other codes use the HK icons. No match
            // leaves -1 and INVISIBLE.
            String type = QuoteHelper.getMapValue(map, "type");
            connectIcon = -1;
            if (marketType == 102) {
                if ("E".equals(type)) {
                    connectIcon = R.drawable.com_talrotia_connect_sh_hk_grey;
                } else if ("C".equals(type)) {
                    connectIcon = R.drawable.com_talrotia_connect_hk_sh;
                }
            } else if (marketType == 103) {
                if ("E".equals(type)) {
                    connectIcon = R.drawable.com_talrotia_connect_sz_hk_grey;
                } else if ("C".equals(type)) {
                    connectIcon = "P".equals(map.get("438")) ? R.drawable.com_talrotia_connect_sz_pro : R.drawable.com_talrotia_connect_hk_sz;
                } else if ("P".equals(map.get("438"))) {
                    connectIcon = R.drawable.com_talrotia_connect_sz_pro;
                }
            } else if ("E".equals(type)) {
                connectIcon = R.drawable.com_talrotia_connect_hk_sh_grey;
            } else if ("C".equals(type)) {
                connectIcon = R.drawable.com_talrotia_connect_hk_sh;
            }
            connectIconVisibility = connectIcon == -1 ? 4 : 0;
        }
        if (map.containsKey("437")) {
            // Field 437 drives the second icon: values other than C or E hide it (GONE); C or E
            // show it for non-A-share codes, active for C and grey for E; A-share codes keep the
            // previous value.
            String type = QuoteHelper.getMapValue(map, "437");
            if (!"C".equals(type) && !"E".equals(type)) {
                szConnectIconVisibility = 8;
            } else if (marketType != 102 && marketType != 103) {
                szConnectIconVisibility = 0;
                if ("C".equals(type)) {
                    szConnectIcon = R.drawable.com_talrotia_connect_hk_sz;
                } else {
                    szConnectIcon = R.drawable.com_talrotia_connect_hk_sz_grey;
                }
            }
        }
        if (map.containsKey("320")) {
            industryCode = (String) map.get("320");
            industryLoaded = true;
        }
        if (map.containsKey("34")) {
            // An empty price falls back to prevClose. The panel listener hears only transitions:
            // blank to non-blank sends true, non-blank to blank sends false. Example: "" then
            // "12.340" sends true.
            String oldPrice = priceText.getText();
            String price = QuoteHelper.getMapValue(map, "34");
            priceText.setText(QuoteHelper.defaultIfEmpty(price, prevClose));
            // With an IPO price the change texts come from message 10031 instead of fields 40 and
            // 36.
            if (hasIpoPrice) {
                mHandler.sendEmptyMessage(10031);
            }
            String newPrice = priceText.getText();
            boolean priceShown = StringUtil.isBlank(oldPrice) && !StringUtil.isBlank(newPrice);
            boolean priceHidden = !StringUtil.isBlank(oldPrice) && StringUtil.isBlank(newPrice);
            QuoteMainFragment3.OnPanelChangeListener listener = priceListener;
            if (listener != null) {
                if (priceShown) {
                    listener.onPanelChange(true);
                } else if (priceHidden) {
                    listener.onPanelChange(false);
                }
            }
        }
        if (map.containsKey("40") && !hasIpoPrice) {
            String change = QuoteHelper.getMapValue(map, "40");
            changeText.setText(change);
            // One color, derived from the change string, is applied to price, change and percent.
            Object[] result = AppGlobals.getPriceDisplayStyleNew(AppGlobals.currentActivity, change, R.color.white);
            priceText.setTextColor((Integer) result[0]);
            changeText.setTextColor((Integer) result[0]);
            changePercentText.setTextColor((Integer) result[0]);
        }
        if (map.containsKey("36") && !hasIpoPrice) {
            changePercentText.setText(QuoteHelper.getMapValue(map, "36"));
        }
        // Each header update may complete the name and industry pair that ad requests wait for.
        requestAdIfReady();
    }

    public void showTabGuideIfNeeded() {
        // Posts guide 65 to the tab strip so it runs after layout, only for isFavourite codes
        // whose guide is unseen.
        if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(65)) {
            View strip = this.tabStrip;
            if (strip != null) {
                strip.post(() -> showTabGuide());
            }
        }
    }

    protected void initViews() {
        // Reads theme colors and arrow drawables, falling back to black for a missing color, binds
        // the main tab strip and pager, then calls bindViews for the sheet.
        TypedArray array = AppGlobals.appContext.obtainStyledAttributes(new int[]{R.attr.com_talrotia_separator,
                R.attr.com_talrotia_quote_ashare_stock_mark, R.attr.com_talrotia_quote_us_stock_mark,
                R.attr.com_talrotia_quote_revamp_title_default_text, R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_icon_panel_arrow_collapsed, R.attr.com_talrotia_icon_panel_arrow_expand});
        separatorColor = array.getColor(0, 0xFF000000);
        aShareMarkColor = array.getColor(1, 0xFF000000);
        usMarkColor = array.getColor(2, 0xFF000000);
        defaultTitleColor = array.getColor(3, 0xFF000000);
        selectedTitleColor = array.getColor(4, 0xFF000000);
        arrowCollapsedDrawable = array.getDrawable(5);
        arrowExpandedDrawable = array.getDrawable(6);
        array.recycle();
        stockLine = rootView.findViewById(R.id.stock_line);
        // stockLine has no height until layout, so it is measured in a post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stockLineHeight = stockLine.getHeight();
            }
        });
        tabStrip = (TabPagerStrip) rootView.findViewById(R.id.id_tab);
        tabPager = (ViewPager) rootView.findViewById(R.id.viewpage);
        // The main pager gets PeekPageChangeListener, while the peek pager gets
        // ChildPageChangeListener in buildTabFragments.
        MyFragmentPageAdapter adapter = tabAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), tabFragments);
        tabPager.setAdapter(adapter);
        tabPager.setOnPageChangeListener(new PeekPageChangeListener());
        // A requested sub-tab is used here only when the tab list already holds it; otherwise
        // restoreSubTab applies it later through openSubTab.
        if (initialSubTab != -1 && initialSubTab < tabFragments.size()) {
            currentTab = initialSubTab;
        } else {
            currentTab = 0;
        }
        bindViews();
        // Outside the first-time state the index bar tip is refreshed after the float layout is
        // laid out.
        if (!RevampUtils.isRevampFirstTime()) {
            floatMainLayout.post(() -> refreshIndexBarDeferred());
        }
    }

    public void showEtfCompareGuideIfNeeded() {
        // Posts guide 66 for isFavourite codes when it is unseen and the compare button is
        // visible.
        if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(66)) {
            View view = etfCompareButton;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                etfCompareButton.post(() -> showEtfCompareGuide());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments give the code and an optional sub-tab and page. The sub-tab keys are removed
        // once read, so a recreated fragment does not apply them again.
        Bundle arguments = getArguments();
        if (arguments != null) {
            quoteCode = arguments.getString("key_quote_code", null);
            if (arguments.containsKey("key_quote_subtab")) {
                initialSubTab = arguments.getInt("key_quote_subtab", -1);
                arguments.remove("key_quote_subtab");
            }
            if (arguments.containsKey("key_quote_which")) {
                initialWhich = arguments.getInt("key_quote_which", -1);
                arguments.remove("key_quote_which");
            }
        }
        initTabVisibility();
        // With the AppGlobals flag off, a full ad is owed from the start.
        if (!AppGlobals.appsFlyerEnabled) {
            adPending = true;
        }
        // A delayed full-ad request for this code, posted on the bus, is served here while the
        // fragment is alive; requests for other codes are ignored.
        LiveDataBus.getInstance().with("delay_request_quote_fullad").observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                String code = (String) value;
                String current = quoteCode;
                if (current != null && current.equals(code)) {
                    requestFullAd();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The index bar is created before initViews binds the rest of the layout.
        rootView = inflater.inflate(R.layout.com_talrotia_quote_single_revamp, null);
        initIndexBar();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pageType returns to -1 so the next load treats the layout as new and rebuilds the tabs;
        // auto-expand state is dropped and open dialogs and popups are dismissed.
        pageType = -1;
        ipoStock = null;
        skipAutoExpand = false;
        pendingAutoExpand = false;
        autoExpandDelay = 0;
        Dialog dialog = guideDialog;
        if (dialog != null && dialog.isShowing()) {
            guideDialog.dismiss();
        }
        PopupWindow popup = this.addToPopup;
        if (popup != null && popup.isShowing()) {
            this.addToPopup.dismiss();
        }
        PopupWindow portfolio = this.portfolioPopup;
        if (portfolio != null && portfolio.isShowing()) {
            this.portfolioPopup.dismiss();
        }
        // Clears the warrant list's saved state for the same case that buildTabFragments set.
        if (AppGlobals.isTradeEnabled()) {
            WarrantCbbcFragment2.clearSavedBundle(1);
        } else {
            WarrantCbbcFragment2.clearSavedBundle(0);
        }
        AppGlobals.removeChildFragment(this, indexBarFragment);
        indexBarFragment = null;
    }

    public void requestFullAd(String... stringArgs) {
        // Requests a full ad with an empty unit.
        requestFullAdWithUnit("", stringArgs);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Repeating the current screen: from another tab it switches to tab 0 and returns the
        // child's result; already on tab 0 it also reloads when the child refreshed and the flag
        // is off or updates are manual.
        int old = currentTab;
        boolean refreshed = false;
        boolean switched;
        if (old != 0) {
            switchTab(0);
            switched = true;
        } else {
            switched = false;
        }
        RefreshContentFragment current = this.child;
        if (current != null) {
            refreshed = current.refreshChildAndScrollTop();
            if (!switched && refreshed && (!AppGlobals.appsFlyerEnabled || SettingHelper.updateType == SettingHelper.HAND)) {
                this.child.performRequest();
            }
        }
        return refreshed;
    }

    @Override
    public void removeRequest() {
        // Sends the codes and fields last built by sendRequest through
        // RequestCommand.sendQuoteLists.
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    public void requestFullAdWithUnit(String unit, String... stringArgs) {
        // Builds the ad bundle for the current code; with no code a bare request goes out. Market
        // is 1 for SH, 2 for SZ, 3 for US and 0 otherwise by prefix; marketType 1, 2 and
        // isFavourite codes get a flag, others an industry label looked up by market and industry
        // code, type 0 then 2. The first extra argument, if any, is passed on.
        String code = quoteCode;
        if (code == null) {
            MainHelper.delayRequestFullAd("", unit);
        } else {
            int market;
            if (code.startsWith("SH")) {
                market = 1;
            } else if (quoteCode.startsWith("SZ")) {
                market = 2;
            } else if (quoteCode.startsWith("US")) {
                market = 3;
            } else {
                market = 0;
            }
            Bundle bundle = this.adBundle;
            if (bundle == null) {
                this.adBundle = new Bundle();
            } else {
                bundle.clear();
            }
            if (marketType == 1) {
                this.adBundle.putString("isWarrant", "Y");
            } else if (marketType == 2) {
                this.adBundle.putString("isCBBC", "Y");
            } else if (MarketDataCache.isFavourite(quoteCode)) {
                this.adBundle.putString("isETF", "Y");
            } else {
                String industry = industryCode;
                String stockIndustry;
                if (industry != null) {
                    stockIndustry = MarketDataCache.getValueByType(market, industry, 0);
                    if (TextUtils.isEmpty(stockIndustry)) {
                        stockIndustry = MarketDataCache.getValueByType(market, industryCode, 2);
                    }
                } else {
                    stockIndustry = null;
                }
                this.adBundle.putString("stock_industry", TextUtils.isEmpty(stockIndustry) ? "" : stockIndustry);
            }
            String name = stockName;
            this.adBundle.putString("stock_name", name == null ? "" : name);
            MainHelper.delayRequestFullAd(stringArgs != null && stringArgs.length > 0 ? stringArgs[0] : "", unit, this.adBundle);
        }
    }

    @Override
    public void sendRequest() {
        // Subscribes to the current code with the base fields; non-A-share codes with marketType
        // below 100 add 437, A-share codes add 438, and US stocks (104) add neither. A blank code
        // leaves the code list empty.
        codes.clear();
        if (!StringUtil.isBlank(quoteCode)) {
            codes.add(quoteCode);
        }
        fieldList.clear();
        fieldList.addAll(QuoteHelper.toList(requestFields));
        if (marketType != 102 && marketType != 103) {
            if (marketType < 100) {
                fieldList.add("437");
            }
        } else {
            fieldList.add("438");
        }
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility hints pass through to the current tab.
        super.setUserVisibleHint(isVisibleToUser);
        RefreshContentFragment current = this.child;
        if (current != null) {
            current.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void startMyTimer() {
        // Starts loading the current code: clears QuoteHelper, resolves the page type while
        // keeping the old one, posts 10001 to rebuild the header and requests indicators, then
        // picks a data path. US codes go through requestUsQuote, other codes with realtime rights
        // to the base class timer, and the rest to one-off title and info requests.
        QuoteHelper.reset();
        lastPageType = pageType;
        pageType = resolveMarketType();
        mHandler.sendEmptyMessage(10001);
        requestIndicators(quoteCode, marketType);
        boolean requestTitle = true;
        if (marketType != 104 && marketType != 15) {
            // Realtime needs the AppGlobals flag and the right for the code's market: SH for 102,
            // SZ for 103, HK for every other type.
            boolean realtime = AppGlobals.appsFlyerEnabled;
            if (realtime) {
                if (marketType == 102) {
                    realtime = LoginState.hasShRealtime();
                } else if (marketType == 103) {
                    realtime = LoginState.hasSzRealtime();
                } else {
                    realtime = LoginState.hasHkRealtime();
                }
            }
            if (realtime) {
                super.startMyTimer();
            } else {
                needAdRequest = true;
                nameLoaded = false;
                industryLoaded = false;
                String param = RequestCommand.contentKey;
                // Non-A-share codes that are not delay-only: with snapshot rights, while
                // QuoteHelper.firstRequest is set, title and info are fetched at once; later loads
                // reuse cached snapshot data for the same code via 108, or go delayed when the
                // current period is "0". Without snapshot rights the request is delayed.
                if (marketType != 102 && marketType != 103) {
                    QuoteHelper.snapshotMode = false;
                    if (!LoginState.isDelayOnly()) {
                        param = "sessionId=" + LoginManager.getLoginTimestamp() + "&code=" + quoteCode + "&userId=" + AppGlobals.getUserId2()
                                + "&company=" + AppGlobals.getResString(R.string.com_talrotia_company_trade) + "&level=2";
                        boolean requestDelay;
                        if (LoginState.hasSnapshot()) {
                            QuoteHelper.snapshotMode = true;
                            if (QuoteHelper.firstRequest) {
                                requestQuoteTitle(RequestCommand.contentKey, quoteCode);
                                requestQuoteInfo();
                                QuoteHelper.firstRequest = false;
                                requestDelay = false;
                            } else {
                                // Cached snapshot data for this code is replayed through message
                                // 108 and no request is made.
                                if (QuoteHelper.getInstance().isSnapshot()) {
                                    String code = quoteCode;
                                    if (code != null && code.equals(QuoteHelper.getInstance().getCode())) {
                                        QuoteHelper.snapshotMode = true;
                                        mHandler.sendEmptyMessage(108);
                                        return;
                                    }
                                }
                                requestDelay = "0".equals(AppGlobals.getCurrentPeriod());
                                QuoteHelper.snapshotMode = !requestDelay;
                            }
                        } else {
                            requestDelay = true;
                        }
                        // Delayed requests use the delayed content key; quote info is added only
                        // under the flag with a quote login.
                        if (requestDelay) {
                            requestQuoteTitle(RequestCommand.contentDlKey, quoteCode);
                            if (AppGlobals.appsFlyerEnabled && LoginManager.quoteLoggedIn) {
                                QuoteHelper.infoRequested = true;
                                requestQuoteInfo();
                            }
                        }
                        requestTitle = false;
                    }
                } else if (marketType == 103) {
                    // SZ codes use the delayed key, while SH and delay-only codes keep the default
                    // content key.
                    param = RequestCommand.contentDlKey;
                }
                if (requestTitle) {
                    requestQuoteTitle(param, quoteCode);
                }
            }
            return;
        }
        // US codes take this path and wait for name and industry before requesting ads.
        needAdRequest = true;
        nameLoaded = false;
        industryLoaded = false;
        requestUsQuote();
    }

    public String getStockName() {
        // Returns the displayed name text, or "" before the view exists.
        TextView view = nameText;
        return view != null ? view.getText().toString() : "";
    }

    /**
     * 按 tab 类型找到对应的 tab 下标并切换过去
     */
    public void openSubTab(int which, int page) {
        // Switches to the tab of type which and stores page for it. The position is the last index
        // in the current map row holding which, used only if the visibility table marks that type;
        // otherwise nothing happens. Example without the flag: pageType 0 uses row 0 {0, 1, 2, 4,
        // 5, 6}, so which 5 gives position 4.
        int group = pageType / 2;
        int index = -1;
        if (AppGlobals.appsFlyerEnabled && LoginState.hasHkRealtime()) {
            boolean[][] visibility = tabIndexVisibility_else;
            if (visibility != null && group < visibility.length) {
                boolean[] row = visibility[group];
                if (row != null && which < row.length && row[which]) {
                    if (LoginManager.isExtraAccess()) {
                        for (int i = tabIndexMapLv2[group].length - 1; i >= 0; i--) {
                            if (tabIndexMapLv2[group][i] == which) {
                                index = i;
                                break;
                            }
                        }
                    } else {
                        for (int i = tabIndexMapCommon[group].length - 1; i >= 0; i--) {
                            if (tabIndexMapCommon[group][i] == which) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            boolean[][] visibility = this.tabIndexVisibility;
            if (visibility != null && group < visibility.length) {
                boolean[] row = visibility[group];
                if (row != null && which < row.length && row[which]) {
                    for (int i = tabIndexMap[group].length - 1; i >= 0; i--) {
                        if (tabIndexMap[group][i] == which) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        if (index == -1) {
            return;
        }
        // For the transactions type (2) page is kept in pieMaxIndex2, for every other type in
        // pieMaxIndex.
        if (which == 2) {
            QuoteHelper.pieMaxIndex2 = page;
        } else {
            QuoteHelper.pieMaxIndex = page;
        }
        switchTab(index);
    }

    /**
     * Callback given to peek fragments to report the latest record time per indicator type;
     * onChangeAll marks the report as one that is saved when its page is already in view.
     */
    public interface QuoteIndicatorListener {
        void onChange(String code, long lastModifyRecordTime, QuoteTabIndicatorUtil.IndicatorType type);

        void onChangeAll(String code, long lastModifyRecordTime, QuoteTabIndicatorUtil.IndicatorType type);
    }

    /**
     * 主 tab 页切换
     */
    public class PeekPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set on the main tab pager in initViews: tracks paging in AppGlobals.isPaging, refreshes
         * charts when idle and keeps tab state, icons, ads and the top panel in step with the
         * selected page.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppGlobals.isPaging = false;
                ChartRefresher.refresh();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppGlobals.isPaging = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppGlobals.isPaging = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll movement closes the current guide.
            GuideManager.dismissCurrentGuide(mHandler);
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a tab marks an ad as due and tries it at once; requestAdIfReady still
            // waits for name and industry.
            switchTab(position);
            updateTabIcons(position);
            adPending = true;
            needAdRequest = true;
            requestAdIfReady();
            notifyPageType();
        }
    }

    /**
     * Fragment切换
     */
    public class ChildPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set on the peek pager in buildTabFragments: keeps the highlighted title, peekIndex,
         * current peek page, red dot and data load in step with swipes.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            GuideManager.dismissCurrentGuide(mHandler);
        }

        @Override
        public void onPageSelected(int position) {
            List list = peekFragments;
            // Positions past the built pages are ignored.
            if (list != null && list.size() > position) {
                selectTab(position);
                peekIndex = position;
                if (peekIndex < peekFragments.size()) {
                    currentPeekFragment = (Fragment) peekFragments.get(peekIndex);
                    // Skeleton hiding and the data request happen only when the sheet is expanded;
                    // a collapsed sheet leaves them to its expand callback.
                    if (sheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (currentPeekFragment instanceof QuoteRelatedNewsFragment) {
                            ((QuoteRelatedNewsFragment) currentPeekFragment).setSkeletonVisibility(View.GONE);
                        } else if (currentPeekFragment instanceof DividendFragment2) {
                            ((DividendFragment2) currentPeekFragment).setSkeletonVisibility(View.GONE);
                        } else if (currentPeekFragment instanceof HkDividendFragment) {
                            ((HkDividendFragment) currentPeekFragment).setSkeletonVisibility(View.GONE);
                        }
                    }
                }
                clearPeekPoint();
                if (sheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    performPeekRequest();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
