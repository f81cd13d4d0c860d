/*
 * Shows one of several US stock pages in a WebView, the page chosen by the type integer that
 * newInstance puts in the arguments and onCreate reads back. Types 1, 2 and 5 load a single
 * address. Types 3 and 4 add a row of four tabs: ownership tabs numbered 0 to 3, or
 * financial-statement tabs numbered 4 to 7. selectTab stores the tab in tabIndex, updateUrl turns
 * it into an address, and performRequest is called. sendRequest appends the current
 * QuoteTabFragment.stockCode on the handler, and screen logging follows the same type and tabIndex
 * values.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.marketdata.MarketDataCache;
import com.talrotia.android.iq.R;

public class UsQuoteWebFragment extends RefreshContentFragment{

	private MyWebView webView;
	private View titleView, financialTitleView;
	public int type;//5 etf info,3-ownership,1-CompInfo,4--financialStatem,2-Est
	private String url;
	/**
	 * Set only for types 3 and 4 in onCreate; initViews reads it, so onCreate must have run before
	 * onCreateView builds the tabs.
	 */
	private boolean hasTabs = false;
	private TransTextView tabViews[];
	/**
	 * Values 0 to 3 select ownership pages and 4 to 7 select financial pages; updateUrl and the
	 * tracking methods read it. For type 4, onCreate calls updateUrl while this is still 0, so url
	 * holds the ownership overview address until initViews calls selectTab(4).
	 */
	private int tabIndex;
	private int selectedTab = 0;
	private int normalTextColor, selectedTextColor;
	private Drawable selectedBackground;
	private int normalBgColor;
	/**
	 * Set just before the first selectTab in initViews so that call is not skipped by the same-tab
	 * check; without it, selectTab(0) for type 3 would return early, because selectedTab already
	 * starts at 0.
	 */
	private boolean tabsPending;

	private void initViews(View v) {
		webView = (MyWebView)v.findViewById(R.id.mywebview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setTextZoom(100);
		webView.setWebViewClient(new RenderSafeWebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				setLoadingVisibility(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Every link is handled here and never by the WebView's default, since true is always
			// returned. For type 5, an etnetmq link is parsed: if its path split on | ends in
			// quote and a code that MarketDataCache.isUsStock accepts, that code's quote screen
			// opens through the menu callback. For example, a path a|quote|AAPL gives quoteMode
			// quote and code AAPL. etnetmq links that fail these checks load nothing. Other links,
			// other types and any parsing exception load the URL in this WebView and show the
			// loading indicator.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ETF webview 內打開 Quote 頁的 url，path 以 | 分隔，最後兩段為 quote 及代碼
				if(type == 5) {
					try {
						Uri uri = Uri.parse(url);
						String scheme = uri.getScheme();
						String host = uri.getHost();
						String path = uri.getPath();
						if(!TextUtils.isEmpty(scheme)&& "etnetmq".equals(scheme)) {
							if(!TextUtils.isEmpty(path)) {
								String pathArray[] = path.split("\\|");
								if(pathArray != null && pathArray.length > 1) {
									String code = pathArray[pathArray.length - 1];
									String quoteMode = pathArray[pathArray.length - 2];
									if(!TextUtils.isEmpty(quoteMode) && "quote".equals(quoteMode)) {
										if(!TextUtils.isEmpty(code) && MarketDataCache.isUsStock(code)) {
											if(AppGlobals.getMenuCallback() != null) {
												if(AppGlobals.isFlagS()) {
													AppGlobals.getMenuCallback().hideSecBase(false);
													AppGlobals.getMenuCallback().showSecBase(code, false);
												} else {
													AppGlobals.getMenuCallback().showSecBase(code, true);
												}
											}
										}
									}
								}
							}
						} else {
							setLoadingVisibility(true);
							view.loadUrl(url);
						}
					} catch(Exception e) {
						e.printStackTrace();
						setLoadingVisibility(true);
						view.loadUrl(url);
					}
				} else {
					setLoadingVisibility(true);
					view.loadUrl(url);
				}
				return true;
			}});

		if(hasTabs){
			// Tab colours come from theme attributes of AppGlobals.currentActivity and fall back
			// to black; the TypedArray is recycled once read, so it must not be used afterwards.
			TypedArray array = AppGlobals.currentActivity.obtainStyledAttributes(
					new int[]{
							R.attr.com_talrotia_quote_trans_tab_txt_unselected,
							R.attr.com_talrotia_quote_trans_tab_txt_selected,
							R.attr.com_talrotia_quote_trans_tab_bg_unselected,
							R.attr.com_talrotia_quote_trans_tab_bg_selected});
			normalTextColor = array.getColor(0, Color.BLACK);
			selectedTextColor = array.getColor(1, Color.BLACK);
			normalBgColor  = array.getColor(2, Color.BLACK);
			selectedBackground = array.getDrawable(3);
			array.recycle();
			titleView = v.findViewById(R.id.title);
			financialTitleView = v.findViewById(R.id.financial_title);

			tabsPending = true;

			if(type == 3) {
				titleView.setVisibility(View.VISIBLE);
				financialTitleView.setVisibility(View.GONE);
				AppGlobals.setViewSize(titleView, 0, 40);
				// Array order is the tab number, so position i here is selectTab(i).
				tabViews = new TransTextView[]{(TransTextView)v.findViewById(R.id.overview),(TransTextView)v.findViewById(R.id.insitution),(TransTextView)v.findViewById(R.id.fund),(TransTextView)v.findViewById(R.id.insider)};
				for(TransTextView tabView :tabViews){
					tabView.setOnClickListener(tabClickListener);
				}
				selectTab(0);
			} else {
				titleView.setVisibility(View.GONE);
				financialTitleView.setVisibility(View.VISIBLE);
				AppGlobals.setViewSize(financialTitleView, 0, 40);
				// Positions 0 to 3 hold tabs 4 to 7; selectTab subtracts 4 to find them.
				tabViews = new TransTextView[]{(TransTextView)v.findViewById(R.id.financial_overview),(TransTextView)v.findViewById(R.id.financial_is),(TransTextView)v.findViewById(R.id.financial_pos),(TransTextView)v.findViewById(R.id.financial_cf)};
				for(TransTextView tabView :tabViews){
					tabView.setOnClickListener(tabClickListener);
				}
				selectTab(4);
			}

		}
	}

	public static final UsQuoteWebFragment newInstance(int type) {
		UsQuoteWebFragment f = new UsQuoteWebFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		f.setArguments(b);
		return f;
	}

	/**
	 * Tab numbers outside 0 to 7 leave url unchanged.
	 */
	private void updateUrl() {
		switch (tabIndex) {
		case 0:
			url = AppGlobals.getResString(R.string.com_talrotia_us_ownership_overview_url);
			break;		
		case 1:
			url = AppGlobals.getResString(R.string.com_talrotia_us_ownership_institution_url);
			break;		
		case 2:
			url = AppGlobals.getResString(R.string.com_talrotia_us_ownership_fund_url);
			break;		
		case 3:
			url = AppGlobals.getResString(R.string.com_talrotia_us_ownership_insider_url);
			break;
		case 4://財務概覽
			url = AppGlobals.getResString(R.string.com_talrotia_us_financial_overview_url);
			break;
		case 5://收益說明書
			url = AppGlobals.getResString(R.string.com_talrotia_us_financial_income_statem_url);
			break;
		case 6://財務狀況
			url = AppGlobals.getResString(R.string.com_talrotia_us_financial_pos_url);
			break;
		case 7://現金流量
			url = AppGlobals.getResString(R.string.com_talrotia_us_financial_cash_flow_url);
			break;
		default:
			break;
		}
	}

	/**
	 * The first call after initViews always goes through, even if tab equals selectedTab, and
	 * styles tabViews[0] as selected before the loop restyles every tab. Later calls for the
	 * already selected tab return without reloading.
	 */
	private void selectTab(int tab){
		// 首次選擇時先把第一個 tab 設為選中，之後相同 tab 不需重複處理
		if(tabsPending){
			tabsPending = false;
			tabViews[0].setTextColor(selectedTextColor);
			AppGlobals.setBackgroundSafe(tabViews[0], selectedBackground);
		}else if(selectedTab == tab) return;


		selectedTab = tab;

		child = null;

		// Each tab from 0 to 7 is copied into tabIndex; any other value keeps the previous
		// tabIndex but still becomes selectedTab.
		if(tab == 0){
			tabIndex = 0;
		}else if(tab == 1){
			tabIndex = 1;
		}else if(tab == 2){
			tabIndex = 2;
		}else if(tab == 3){
			tabIndex = 3;
		}else if (tab==4) {
			tabIndex = 4;
		}else if (tab==5) {
			tabIndex = 5;
		}else if (tab==6) {
			tabIndex = 6;
		}else if (tab==7) {
			tabIndex = 7;
		}
		for (int i = 0; i < tabViews.length; ++i) {
			// Maps tab numbers to array positions: type 3 uses tab directly and every other type
			// subtracts 4. For example, type 4 with tab 6 highlights position 2, financial_pos,
			// and clears the other three.
			tabViews[i].setTextColor(i == (type == 3 ? tab : tab  - 4) ? selectedTextColor:normalTextColor);
			AppGlobals.setBackgroundSafe(tabViews[i], i == (type == 3 ? tab : tab - 4) ? selectedBackground : null);
		}

		// updateUrl runs first so the request that follows sees the new tab's address.
		updateUrl();
		performRequest();

	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.overview){
				selectTab(0);
			}else if(id == R.id.insitution){
				selectTab(1);
			}else if(id == R.id.fund){
				selectTab(2);
			}else if(id == R.id.insider){
				selectTab(3);
			}else if(id == R.id.financial_overview){//財務概覽
				selectTab(4);
			}else if(id == R.id.financial_is){//收益說明書
				selectTab(5);
			}else if (id==R.id.financial_pos) {//財務狀況
				selectTab(6);
			}else if (id==R.id.financial_cf) {//現金流量
				selectTab(7);
			}
			// trackCurrentPage and QuoteTabFragment.showFullAd run on every click, including
			// clicks on the already selected tab that selectTab ignores.
			trackCurrentPage();
			QuoteTabFragment.showFullAd();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null){
			type = b.getInt("type");
			// Types 3 and 4 only turn on tabs here; their final url comes from selectTab during
			// initViews. Types outside 1 to 5, or no arguments at all, leave url null, so
			// sendRequest loads nothing.
			switch (type) {
			case 1:
				url = AppGlobals.getResString(R.string.com_talrotia_us_company_info_url);
				break;
			case 2:
				url = AppGlobals.getResString(R.string.com_talrotia_us_profit_estimation_url);
				break;
			case 3:
				hasTabs = true;
				updateUrl();
				break;
			case 5:
				url = AppGlobals.getResString(R.string.com_talrotia_quote_us_etf_info);
				break;
			case 4:
				hasTabs = true;
				updateUrl();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; createView receives the view only after initViews has set up
		// the WebView and tabs.
		View v = inflater.inflate(R.layout.com_talrotia_quote_us_webview, null);
		initViews(v);
		return createView(v);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// When already at the top, it returns false and skips the reload; otherwise it scrolls up,
		// reloads and returns true.
		if(webView.getScrollY() == 0){
			return false;
		}
		webView.scrollTo(0, 0);
		performRequest();
		return true;
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void sendRequest() {
		// Posted to mHandler, so the load runs later with whatever url and stockCode hold then.
		// Type 5 sends lang, stockLang and code as query parameters, with the language values
		// upper-cased. Type 1 sends lang and code. Other types append
		// MarketDataCache.getDisplayName of the code straight onto url, so those addresses must
		// already end where the name belongs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(url != null) {
					if(type == 5) {//add some params if Us etf
						String params = "?lang=" + SettingHelper.getLang().toUpperCase() + "&stockLang=" + SettingHelper.getUSLang().toUpperCase() + "&code=" + QuoteTabFragment.stockCode;
						webView.loadUrl(url + params);
					} else if(type == 1) {
						String params = "?lang=" + SettingHelper.getLang().toUpperCase() + "&code=" + QuoteTabFragment.stockCode;
						webView.loadUrl(url + params);
					} else {
						webView.loadUrl(url + MarketDataCache.getDisplayName(QuoteTabFragment.stockCode));
					}
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs the current page each time the fragment becomes visible to the user.
		if(isVisibleToUser){
			trackCurrentPage();
		}
	}

	private void trackOwnershipTab(){
		// Logs nothing for tabIndex values outside 0 to 3.
		switch (tabIndex) {
			case 0:
				AppGlobals.logScreen("Quote_Ownership_Overview");
				break;
			case 1:
				AppGlobals.logScreen("Quote_Ownership_Instituent");
				break;
			case 2:
				AppGlobals.logScreen("Quote_Ownership_Fund");
				break;
			case 3:
				AppGlobals.logScreen("Quote_Ownership_Insider");
				break;
		}
	}

	private void trackFinancialTab(){
		// Logs nothing for tabIndex values outside 4 to 7.
		switch (tabIndex) {
			case 4:
				AppGlobals.logScreen("Quote_FinStatem_Overview");
				break;
			case 5:
				AppGlobals.logScreen("Quote_FinStatem_IncomeStatem");
				break;
			case 6:
				AppGlobals.logScreen("Quote_FinStatem_FinancialPos");
				break;
			case 7:
				AppGlobals.logScreen("Quote_FinStatem_CashFlow");
				break;
		}
	}

	private void trackCurrentPage(){
		// Posted to mHandler, so tabIndex is read when the runnable runs, after a click's
		// selectTab has updated it; types outside 1 to 5 log nothing.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				switch(type){
					case 5:
						AppGlobals.logScreen("Quote_USETFInfo");
						break;
					case 1:
						AppGlobals.logScreen("Quote_USCompInfo");
						break;
					case 2:
						AppGlobals.logScreen("Quote_ProfitEst");
						break;
					case 3:
						trackOwnershipTab();
						break;
					case 4:
						trackFinancialTab();
						break;
				}
			}
		});
	}
}
