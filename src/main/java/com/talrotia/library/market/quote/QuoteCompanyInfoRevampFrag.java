/*
 * Shows a quote's company-information pages in a web view, with a spinner choosing which page to
 * load. setupMenu builds parallel title, URL and screen-name lists for one of three layouts:
 * recent IPO, A-share, or Hong Kong stock or ETF. sendRequest then loads urls[selectedIndex] with
 * the quote code appended. For non-A-share codes, requestListingDate fetches the listing date, and
 * checkListingAge decides whether it is recent and posts message 10030 so _refreshUI rebuilds the
 * menu. Messages from the page arrive through postWebMessage and handleMessageFromWeb, which track
 * open popups and chart touches to decide when swipe-to-refresh and parent touch handling are
 * allowed.
 */
package com.talrotia.library.market.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.AIDetailWebView;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.WebAppInterface;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;

import app.etf.LinkRouter;
import app.marketdata.MarketDataCache;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class QuoteCompanyInfoRevampFrag extends PlaceholderFragment {

	/**
	 * Parallel to screenNames and the spinner titles; all three are rebuilt together in setupMenu
	 * and indexed by selectedIndex.
	 */
	private String[] urls;
	private String[] screenNames;
	/**
	 * Spinner position; kept across setupMenu rebuilds, and reset to 0 there when it is past the
	 * new list's end.
	 */
	private int selectedIndex;
	private String quoteCode;
	/**
	 * Set from the "type" argument in onCreate; A-share codes skip the listing-date lookup and the
	 * IPO menu.
	 */
	private boolean isAShare;
	/**
	 * is ETF or not
	 */
	private boolean isEtf;
	/**
	 * True when the listing date is no more than 730 days before the last vector date; when the
	 * code is not an ETF, this switches setupMenu to the IPO menu.
	 */
	private boolean isRecentIpo = false;
	private String listingDateText;

	/**
	 * True while popupCounts holds any open action; keeps pull-to-refresh off in updatePullable.
	 */
	private boolean popupShowing = false;
	/**
	 * Maps an open action to how many times it has been opened without a matching close; an action
	 * is removed when its count reaches zero.
	 */
	private final Map popupCounts = new ConcurrentHashMap();
	// maps each close action to the open action it balances
	private final Map closeToOpenActions;

	private AIDetailWebView webView;

	private CustomSpinner spinner;

	/**
	 * Created only for favourite codes; added on attach, and removed on detach and in onDestroy.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
	{
		// Only the two close actions are mapped, so handleMessageFromWeb decrements nothing for
		// any other close string.
		final Map m = new HashMap();
		m.put("popup-dialog-close", "popup-dialog-open");
		m.put("popup-info-close", "popup-info-open");
		closeToOpenActions = Collections.unmodifiableMap(m);
	}

	public QuoteCompanyInfoRevampFrag() {
	}

	/**
	 * Clears popup tracking and gives touch handling back to the parent when a new page loads or
	 * the fragment is destroyed; counts left from the old page would otherwise keep
	 * pull-to-refresh disabled.
	 */
	private void resetState() {
		popupCounts.clear();
		popupShowing = false;
		if(webView!=null) {
			webView.setDisableParentTouch(false);
		}
	}
	/**
	 * Clears the previous result first so an earlier listing date is not reused while the new
	 * request is pending.
	 */
	private void requestListingDate() {
		this.listingDateText = null;
		this.isRecentIpo = false;
		String url = null;

		// Favourite codes use the ETF request URL and all others use the stock URL; the key
		// argument depends on LoginState.isStatusTwo.
		if (MarketDataCache.isFavourite(quoteCode)) {
			url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_etf_url, LoginState.isStatusTwo() ? RequestCommand.contentKey
					: RequestCommand.contentDlKey);
		} else {
			url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_stock_url, LoginState.isStatusTwo() ? RequestCommand.contentKey
					: RequestCommand.contentDlKey);
		}

		RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
			@Override
			public void onQuoteStart() {
				// intentionally no-op
			}

			@Override
			public void onQuoteReceived(QuoteBatch batch) {
				try {
					// Scans the batch for the item whose code equals quoteCode and that carries
					// field "217", takes that value as the listing date, and stops at the first
					// match; if nothing matches, the menu stays as it is.
					if (batch != null && batch.getCount() > 0) {
						List items = batch.getItems();
						if (items != null) {
							for (QuoteItem item : (List<QuoteItem>) items) {
								if (item != null) {
									String code = item.getCode();
									Map fieldMap = item.getFields();
									if (!TextUtils.isEmpty(code)
											&& code.equals(quoteCode)
											&& fieldMap != null
											&& fieldMap.containsKey("217")) {
										listingDateText = QuoteHelper.getMapValue(fieldMap, "217");
										checkListingAge();
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure while reading the batch is printed and not rethrown.
					e.printStackTrace();
				}
			}

			@Override
			public void onCodesReceived(String[] codes) {
				// intentionally no-op
			}
		}, url, quoteCode, "");	}

	private void setupMenu() {
		// isEtf is recomputed from the favourite cache on each call, so sendRequest and the index
		// mapping below see the current value.
		isEtf = MarketDataCache.isFavourite(quoteCode);
		List titleList = null;
		// IPO mode uses the Hong Kong stock pages in the same order, plus an IPO-details page at
		// index 11; sendRequest recognises that page as the last entry.
		if (isRecentIpo && !isEtf) {
			//IPO MODE
			titleList = new ArrayList<>(Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_ipo)));

			urls = new String[titleList.size()];
			urls[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_company_profile_url);
			urls[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_business_review_url);
			urls[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_company_structure_url);
			urls[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_basic_data_url);
			urls[4] = AppJumpUtil.getResString(StringRes2.com_talrotia_financial_ratio_url);
			urls[5] = AppJumpUtil.getResString(StringRes2.com_talrotia_profit_loss_url);
			urls[6] = AppJumpUtil.getResString(StringRes2.com_talrotia_profit_estimation_url);
			urls[7] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_sdi_url);
			urls[8] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_fund_url);
			urls[9] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_buyback_url);
			urls[10] = AppJumpUtil.getResString(StringRes2.com_talrotia_short_sell_url);
			urls[11] = AppJumpUtil.getResString(StringRes2.com_talrotia_ipo_details);

			screenNames = new String[titleList.size()];
			screenNames[0] = "Quote_compInfo_compro";
			screenNames[1] = "Quote_compInfo_busreview";
			screenNames[2] = "Quote_compInfo_compstru";
			screenNames[3] = "Quote_compInfo_basicdata";
			screenNames[4] = "Quote_compInfo_finratio";
			screenNames[5] = "Quote_compInfo_finstatem";
			screenNames[6] = "Quote_compInfo_profitest";
			screenNames[7] = "Quote_compInfo_disclosureofinterest";
			screenNames[8] = "Quote_compInfo_fundraising";
			screenNames[9] = "Quote_compInfo_sharerepurchase";
			screenNames[10] = "Quote_compInfo_shortsell";
			screenNames[11] = "Quote_compInfo_ipodetails";
		} else if (isAShare) {
			titleList = Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_ashare));

			urls = new String[titleList.size()];
			urls[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_company_profile_url);
			urls[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_dividend_url);
			urls[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_profit_loss_url);
			urls[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_financial_position_url);
			urls[4] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_cashflow_url);
			urls[5] = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_financial_ratio_url);

			screenNames = new String[titleList.size()];
			screenNames[0] = "Quote_compInfo_compro";
			screenNames[1] = "Quote_compInfo_dividend_A-shares";
			screenNames[2] = "Quote_compInfo_profitloss";
			screenNames[3] = "Quote_compInfo_finpo";
			screenNames[4] = "Quote_compInfo_cashflow";
			screenNames[5] = "Quote_compInfo_finratio";
		}else {
			// ETF codes get five pages and other Hong Kong codes get eleven; each url index lines
			// up with the screen name at the same index.
			titleList = isEtf ? new ArrayList<>(Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_hk_etf))) : new ArrayList<>(Arrays.asList(AppJumpUtil.appResources
					.getStringArray(ArrayIds.com_talrotia_companyinfo_hk)));

			urls = new String[titleList.size()];
			if (isEtf) {
				urls[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_etf_framing, ETFMenuEnum.ETF_QUOTE_COMPANY_INFO.getUrl_suffix());
				urls[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_business_review_url);
				urls[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_basic_data_url);
				urls[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_profit_estimation_url);
				urls[4] = AppJumpUtil.getResString(StringRes2.com_talrotia_short_sell_url);
			} else {
				urls[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_company_profile_url);
				urls[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_business_review_url);
				urls[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_company_structure_url);
				urls[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_basic_data_url);
				urls[4] = AppJumpUtil.getResString(StringRes2.com_talrotia_financial_ratio_url);
				urls[5] = AppJumpUtil.getResString(StringRes2.com_talrotia_profit_loss_url);
				urls[6] = AppJumpUtil.getResString(StringRes2.com_talrotia_profit_estimation_url);
				urls[7] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_sdi_url);
				urls[8] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_fund_url);
				urls[9] = AppJumpUtil.getResString(StringRes2.com_talrotia_ca_buyback_url);
				urls[10] = AppJumpUtil.getResString(StringRes2.com_talrotia_short_sell_url);
			}

			screenNames = new String[titleList.size()];
			if (isEtf) {
				screenNames[0] = "Quote_compInfo_compro";
				screenNames[1] = "Quote_compInfo_busreview";
				screenNames[2] = "Quote_compInfo_basicdata";
				screenNames[3] = "Quote_compInfo_profitest";
				screenNames[4] = "Quote_compInfo_shortsell";
			} else {
				screenNames[0] = "Quote_compInfo_compro";
				screenNames[1] = "Quote_compInfo_busreview";
				screenNames[2] = "Quote_compInfo_compstru";
				screenNames[3] = "Quote_compInfo_basicdata";
				screenNames[4] = "Quote_compInfo_finratio";
				screenNames[5] = "Quote_compInfo_finstatem";
				screenNames[6] = "Quote_compInfo_profitest";
				screenNames[7] = "Quote_compInfo_disclosureofinterest";
				screenNames[8] = "Quote_compInfo_fundraising";
				screenNames[9] = "Quote_compInfo_sharerepurchase";
				screenNames[10] = "Quote_compInfo_shortsell";
			}
		}

		spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(titleList));
		// When pieMaxIndex is set, it picks the tab whose screen name matches: 1 short sell, 2
		// financial statements, 3 basic data, 4 profit estimate, 5 financial ratio. These match
		// the names setUserVisibleHint logs for the same values; guarded cases leave selectedIndex
		// unchanged for layouts without that page.
		if (QuoteHelper.pieMaxIndex != -1) {
			switch (QuoteHelper.pieMaxIndex) {
				case 1:
					selectedIndex = isEtf ? 4 : 10;
					break;
				case 2:
					if (!isAShare && !isEtf) {
						selectedIndex = 5;
					}
					break;
				case 3:
					if (!isAShare) {
						selectedIndex = isEtf ? 2 : 3;
					}
					break;
				case 4:
					if (!isAShare) {
						selectedIndex = isEtf ? 3 : 6;
					}
					break;
				case 5:
					if (!isAShare && !isEtf) {
						selectedIndex = 4;
					}
					break;
			}
			// Cleared after use so the preset is applied once and a later rebuild keeps the user's
			// choice.
			QuoteHelper.pieMaxIndex = -1;
		}
		// An index past the end, for example 10 from case 1 when the list is shorter, falls back
		// to the first page and triggers a request for it.
		if (selectedIndex >= titleList.size()) {
			selectedIndex = 0;
			performRequest();
		}
		spinner.setSelection(selectedIndex);
	}

	private void initViews(View v) {
		try {
			RevampUtils.adjustQuoteBottomBlank(v, View.GONE);
			// swipe is the refresh layout held by the parent class, which updatePullable and
			// onPageFinished also use.
			super.swipe = v.findViewById(ViewIds.refresh_layout);
			webView = v.findViewById(ViewIds.mywebview);
			// Pull-to-refresh is wired only for favourite codes; for other codes it is turned off
			// and no scroll listener is created.
			if (MarketDataCache.isFavourite(quoteCode)) {
				super.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isRefreshing = true;
						refresh();
					}
				});
				scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						updatePullable();
					}
				};
				// The scroll listener is registered only while the web view is in a window,
				// because its view tree observer can change across attach and detach.
				webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View view) {
						view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
					}

					@Override
					public void onViewDetachedFromWindow(View view) {
						view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
					}
				});
			} else {
				super.swipe.setPullable(false);
			}

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(false);
			webView.setWebViewClient(new RenderSafeWebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					setLoadingVisibility(false);
					if (swipe != null) {
						compeleteRefresh();
					}
					// After each page load, injects a listener that forwards every window message
					// event, serialised with JSON.stringify, to the AndroidInterface bridge
					// registered below; this is how popup and chart actions reach
					// handleMessageFromWeb.
					webView.evaluateJavascript(
							"window.addEventListener('message', function(event) { window.AndroidInterface.onPostMessage(JSON.stringify(event.data));});",
							null);

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Navigation stays in this web view, and popup counts from the old page are
					// cleared first so they cannot keep pulling disabled.
					resetState();
					view.loadUrl(url);
					return true;
				}
			});
			final QuoteCompanyInfoRevampFrag fragment = this;
			// Bridge messages go through postWebMessage so they are handled via mHandler rather
			// than on the bridge's calling thread.
			webView.addJavascriptInterface(new WebAppInterface(getContext(), message -> {
                fragment.postWebMessage(message);
            }), "AndroidInterface");
			// The exchange tips view shows only for non-A-share codes when AppJumpUtil.isFlagO is
			// false.
			if (!AppJumpUtil.isFlagO() && !isAShare) {
				v.findViewById(ViewIds.tips_hkex).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(ViewIds.tips_hkex).setVisibility(View.GONE);
			}
			spinner = v.findViewById(ViewIds.spinner);
			spinner.setBaseDropDownMenu(false);
			spinner.setPopupWidth(AppJumpUtil.screenValue);
			// setupMenu needs spinner, so it must run after the spinner lookup; it runs again once
			// the listing-date check completes.
			setupMenu();
			spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
				@Override
				public void onItemClick(int position) {
					selectedIndex = position;
					// Logs the screen name for the chosen page before loading it, then asks a
					// QuoteContainerFragment parent, if there is one, for a full ad.
					AppJumpUtil.logScreen(RevampUtils.versionTag + screenNames[selectedIndex]);
					performRequest();
					if (getParentFragment() instanceof QuoteContainerFragment) {
						((QuoteContainerFragment) getParentFragment()).requestFullAd();
					}
				}
			});
			// A-share codes never fetch the listing date, so they never enter IPO mode.
			if (!isAShare) {
				requestListingDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used as the LinkRouter callback in handleMessageFromWeb to load a link that the page asked
	 * for.
	 */
	private void loadUrl2(String url) {
		webView.loadUrl(url);
	}

	private void dispatchWebMessage(String raw) {
		handleMessageFromWeb(raw);
	}

	private void postWebMessage(String message) {
		// Blank messages are dropped before posting.
		if (StringUtil.isBlank(message)) {
			return;
		}
		final String payload = message;
		final QuoteCompanyInfoRevampFrag fragment = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.dispatchWebMessage(payload);
			}
		});
	}

	public static final QuoteCompanyInfoRevampFrag newInstance(String quoteCode, boolean type) {
		QuoteCompanyInfoRevampFrag fragment = new QuoteCompanyInfoRevampFrag();
		Bundle b = new Bundle();
		// The boolean is read back in onCreate as isAShare.
		b.putString("key_quote_code", quoteCode);
		b.putBoolean("type", type);
		fragment.setArguments(b);
		return fragment;
	}

	private void updatePullable() {
		if (!MarketDataCache.isFavourite(quoteCode)) {
			return;
		}
		if (swipe != null && webView != null) {
			// Pull is allowed only when the page is scrolled to the top and no popup is open; for
			// example, scrollY 0 with one dialog open still disables it.
			boolean enablePull = webView.getScrollY() == 0 && !popupShowing;
			swipe.setPullable(enablePull);
		}
	}

	public void checkListingAge() {
		// Does nothing without a listing date or for A-share codes, which leaves isRecentIpo as it
		// was.
		if (TextUtils.isEmpty(listingDateText) || isAShare) {
			return;
		}
		DateFormat sdf = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
		DateFormat sdf2 = StringUtil.getSimpleDateFormat("yyyyMMdd");
		try {
			//listingdate
			Date listingDate = sdf.parse(listingDateText);
			//get lastVector
			String lastVector = AppJumpUtil.getLastVectorValue();
			Date date = sdf2.parse(lastVector);
			// Counts whole days between the listing date and the last vector date, truncated. For
			// example, listing 01/15/2020 and vector 20210115 give 366 days, so isRecentIpo
			// becomes true; a listing after the vector date gives a negative count and false.
			int days = (int) ((date.getTime() - listingDate.getTime()) / (1000 * 60 * 60 * 24));
			if (days < 0) {
				isRecentIpo = false;
			} else {
				isRecentIpo = (days <= 730);
			}
			// Rebuilds the menu through mHandler and _refreshUI rather than directly, since this
			// runs from the quote callback; a parse failure skips the message, so the menu keeps
			// its current layout.
			mHandler.sendEmptyMessage(10030);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 10030:
				setupMenu();
				break;
		}
	}
	@JavascriptInterface
	@Keep
	public void handleMessageFromWeb(String jsonString) {
		// LinkRouter receives every message first, with loadUrl2 to load any link it resolves; the
		// action parsing below runs regardless.
		LinkRouter.handleLink(jsonString, ETFMenuEnum.ETF_QUOTE_COMPARE.getUrl_suffix(), link -> loadUrl2(link));
		try {
			JSONObject json = new JSONObject(jsonString);
			String action = json.optString("action");

			switch (action) {
				case "popup-dialog-open":
				case "popup-info-open":
					// Each open increments its own counter, so two dialog opens need two dialog
					// closes before that counter clears.
					synchronized (popupCounts) {
						Integer count = (Integer) popupCounts.get(action);
						if (count == null) {
							popupCounts.put(action, 1);
						} else {
							popupCounts.put(action, count + 1);
						}
					}
					popupShowing = true;
					updatePullable();
					break;

				case "popup-dialog-close":
				case "popup-info-close":
					// A close with no recorded open leaves the counts unchanged; for example,
					// opening a dialog twice and closing it once leaves a count of 1, and
					// popupShowing stays true.
					String openAction = (String) closeToOpenActions.get(action);
					if (openAction != null) {
						synchronized (popupCounts) {
							Integer openCount = (Integer) popupCounts.get(openAction);
							if (openCount != null) {
								int remaining = openCount - 1;
								if (remaining <= 0) {
									popupCounts.remove(openAction);
								} else {
									popupCounts.put(openAction, remaining);
								}
							}
						}
					}
					// Recomputed from all counters, so an open info popup keeps pulling disabled
					// even after every dialog has closed.
					popupShowing = !popupCounts.isEmpty();
					updatePullable();
					break;

				// While a chart is being touched, the web view stops the parent from taking the
				// touch, until chart-touchend or a page reset.
				case "chart-touchstart":
					if (webView != null) {
						webView.setDisableParentTouch(true);
					}
					break;

				case "chart-touchend":
					if (webView != null) {
						webView.setDisableParentTouch(false);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Missing arguments leave quoteCode null and isAShare false.
			quoteCode = args.getString("key_quote_code");
			isAShare = args.getBoolean("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews runs before the parent's createView wraps the inflated layout.
		View v = inflater.inflate(LayoutRes.com_talrotia_quote_company, null);
		initViews(v);
		return createView(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listingDateText = null;
		isRecentIpo = false;
		resetState();
		// Removes the scroll listener here as well, in case the view is never detached.
		if (webView != null && webView.getViewTreeObserver() != null && scrollChangedListener != null) {
			webView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		}
	}

	@Override
	public void sendRequest() {
		try {
			if (!isAShare) {
				// For non-A-share codes, an empty quote code while LoginState.isStatusOne holds
				// hides the loading indicator and loads nothing.
				if (LoginState.isStatusOne() && TextUtils.isEmpty(quoteCode)) {
					setLoadingVisibility(false);
					return;
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The bounds check skips loading when setupMenu has not yet built urls or the
					// list has become shorter than selectedIndex.
					if (urls != null && urls.length > selectedIndex) {
						// The last IPO-mode entry is the IPO-details page, which gets the language
						// parameter instead of the big style.
						if (isRecentIpo && !isEtf && selectedIndex == (urls.length - 1)) {
							webView.loadUrl(urls[selectedIndex] + quoteCode
									+ "&lang=" + SettingHelper.getLang());
							return;
						}

						// ETF page 0 is built from the ETF framing URL, so it gets LinkRouter
						// query parameters, carrying the ad flag for that menu, and an explicit
						// code parameter.
						if (isEtf && selectedIndex == 0) {
							final String url = urls[selectedIndex] + LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_COMPANY_INFO)) + "&code=" + quoteCode;
							webView.loadUrl(url);
							return;
						}

						webView.loadUrl(urls[selectedIndex] + quoteCode + "&style=big");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Before setupMenu has produced screen names, the name is chosen from pieMaxIndex with
			// the same mapping setupMenu uses, and -1 maps to the company profile.
			if (screenNames != null && selectedIndex < screenNames.length) {
				AppJumpUtil.logScreen(RevampUtils.versionTag + screenNames[selectedIndex]);
			} else {
				switch (QuoteHelper.pieMaxIndex) {
					case 1:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_shortsell");
						break;
					case 2:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_finstatem");
						break;
					case 3:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_basicdata");
						break;
					case 4:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_profitest");
						break;
					case 5:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_finratio");
						break;
					case -1:
						AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_compro");
						break;
				}
			}
		}
	}
}
