/*
 * Shows company-information pages for the current stock in a WebView, with a spinner that picks
 * which page to load. setupTabs fills urls, pageNames and the spinner from one of four page sets:
 * IPO, A-share, HK ETF or plain HK stock. For non-A-share stocks, fetchListingDate requests quote
 * field 217, and updateIpoFlag turns it into ipoMode when the listing is at most 730 days old.
 * Both methods post message 10030, whose handling rebuilds the tabs. sendRequest then appends the
 * stock code and extra query parameters to the selected URL and loads it.
 */
package com.talrotia.library.market.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.marketdata.MarketDataCache;
import app.etf.LinkRouter;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CompanyInfoFragment extends RefreshContentFragment {
    private CustomSpinner spinner;
    private MyWebView webView;
    /**
     * aShareMode comes from the "type" argument and stays fixed after onCreate; etfMode is
     * recomputed by setupTabs from lastCode.
     */
    private boolean aShareMode, etfMode;
    /**
     * Index into urls and pageNames; it is kept across tab rebuilds and reset to 0 when it falls
     * outside the new list.
     */
    private int selectedPosition;
    /**
     * Parallel arrays indexed like the spinner's entries: the page URL, which gets the stock code
     * appended, and the name passed to logScreen.
     */
    private String[] urls, pageNames;
    /**
     * lastCode is the stock the tabs and listing date were built for; lastDate is the raw
     * listing-date string, null until field 217 arrives.
     */
    private String lastCode, lastDate;//last code
    /**
     * True only while a listing date is known that lies no more than 730 days before the system
     * date.
     */
    private boolean ipoMode = false;

    private void fetchListingDate() {
        // Clears the previous stock's date and IPO state, and message 10030 rebuilds the tabs with
        // the non-IPO set until the new date arrives.
        lastDate = null;
        ipoMode = false;
        mHandler.sendEmptyMessage(10030);
        // Uses the ETF URL resource when MarketDataCache.isFavourite holds for the code and the
        // stock URL resource otherwise, each formatted with contentKey in login status two and
        // with contentDlKey in any other state.
        String key = MarketDataCache.isFavourite(AppGlobals.getStockCode()) ? AppGlobals.getResString(StringRes2.com_talrotia_quote_etf_url, LoginState.isStatusTwo() ? RequestCommand.contentKey : RequestCommand.contentDlKey)
                : (AppGlobals.getResString(StringRes2.com_talrotia_quote_stock_url, LoginState.isStatusTwo() ? RequestCommand.contentKey : RequestCommand.contentDlKey));

        RequestCommand.requestQuoteCallback(new QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {

            }

            @Override
            public void onCodesReceived(String[] codes) {
            }

            @Override
            public void onQuoteReceived(QuoteBatch group) {
                try {
                    // Scans the batch for the entry whose code equals the current stock and
                    // carries field 217. The first such entry sets lastDate and ends the scan; a
                    // batch without one leaves ipoMode false.
                    if (group != null && group.getCount() > 0) {
                        List items = group.getItems();
                        QuoteItem item;
                        if (items != null) {
                            for (Object o : items) {
                                item = (QuoteItem) o;
                                if (item != null) {
                                    String code = item.getCode();
                                    Map map = item.getFields();
                                    if (!TextUtils.isEmpty(code) && code.equals(QuoteTabFragment.stockCode) && (map != null && map.containsKey("217"))) {
                                        lastDate = QuoteHelper.getMapValue(map, "217");
                                        updateIpoFlag();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the batch is only logged, so the tabs stay on the
                    // non-IPO set.
                    e.printStackTrace();
                }
            }


        }, key, QuoteTabFragment.stockCode, "");

    }

    private void setupTabs() {
        List<String> list;
        // ipoMode is checked before aShareMode, but updateIpoFlag and fetchListingDate never set
        // ipoMode in A-share mode, so only one of the first two branches can apply.
        if (ipoMode) {
            list = Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_ipo));
            // Slots are written by index, so the IPO resource array needs at least 13 entries for
            // these writes.
            urls = new String[list.size()];
            urls[0] = AppGlobals.getResString(StringRes2.com_talrotia_company_profile_url);
            urls[1] = AppGlobals.getResString(StringRes2.com_talrotia_business_review_url);
            urls[2] = AppGlobals.getResString(StringRes2.com_talrotia_company_structure_url);
            urls[3] = AppGlobals.getResString(StringRes2.com_talrotia_basic_data_url);
            urls[4] = AppGlobals.getResString(StringRes2.com_talrotia_financial_ratio_url);
            urls[5] = AppGlobals.getResString(StringRes2.com_talrotia_profit_loss_url);
            urls[6] = AppGlobals.getResString(StringRes2.com_talrotia_dividend_url);
            urls[7] = AppGlobals.getResString(StringRes2.com_talrotia_profit_estimation_url);
            urls[8] = AppGlobals.getResString(StringRes2.com_talrotia_ca_sdi_url);
            urls[9] = AppGlobals.getResString(StringRes2.com_talrotia_ca_fund_url);
            urls[10] = AppGlobals.getResString(StringRes2.com_talrotia_ca_buyback_url);
            urls[11] = AppGlobals.getResString(StringRes2.com_talrotia_short_sell_url);
            // In IPO mode, sendRequest gives the last position the lang parameter, so this entry
            // is expected to be the final one.
            urls[12] = AppGlobals.getResString(StringRes2.com_talrotia_ipo_details);
            pageNames = new String[list.size()];
            pageNames[0] = "Quote_compInfo_compro";
            pageNames[1] = "Quote_compInfo_busreview";
            pageNames[2] = "Quote_compInfo_compstru";
            pageNames[3] = "Quote_compInfo_basicdata";
            pageNames[4] = "Quote_compInfo_finratio";
            pageNames[5] = "Quote_compInfo_finstatem";
            pageNames[6] = "Quote_compInfo_dividend";
            pageNames[7] = "Quote_compInfo_profitest";
            pageNames[8] = "Quote_compInfo_disclosureofinterest";
            pageNames[9] = "Quote_compInfo_fundraising";
            pageNames[10] = "Quote_compInfo_sharerepurchase";
            pageNames[11] = "Quote_compInfo_shortsell";
            pageNames[12] = "Quote_compInfo_ipodetails";
        } else if (aShareMode) {
            list = Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_ashare));
            urls = new String[list.size()];
            urls[0] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_company_profile_url);
            urls[1] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_dividend_url);
            urls[2] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_profit_loss_url);
            urls[3] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_financial_position_url);
            urls[4] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_cashflow_url);
            urls[5] = AppGlobals.getResString(StringRes2.com_talrotia_ashare_financial_ratio_url);

            pageNames = new String[list.size()];
            pageNames[0] = "Quote_compInfo_compro";
            pageNames[1] = "Quote_compInfo_dividend";
            pageNames[2] = "Quote_compInfo_profitloss";
            pageNames[3] = "Quote_compInfo_finpo";
            pageNames[4] = "Quote_compInfo_cashflow";
            pageNames[5] = "Quote_compInfo_finratio";
        } else {
            // ETF mode is decided from lastCode, the stock the tabs are being built for.
            etfMode = MarketDataCache.isFavourite(lastCode);
            list = etfMode ? Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_hk_etf)) : Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_companyinfo_hk));
            urls = new String[list.size()];
            if (etfMode) {
                // ETF
                urls[0] = AppGlobals.getResString(StringRes2.com_talrotia_etf_framing, ETFMenuEnum.ETF_QUOTE_COMPANY_INFO.getUrl_suffix());
                urls[1] = AppGlobals.getResString(StringRes2.com_talrotia_business_review_url);
                urls[2] = AppGlobals.getResString(StringRes2.com_talrotia_basic_data_url);
                urls[3] = AppGlobals.getResString(StringRes2.com_talrotia_dividend_url);
                urls[4] = AppGlobals.getResString(StringRes2.com_talrotia_profit_estimation_url);
                urls[5] = AppGlobals.getResString(StringRes2.com_talrotia_short_sell_url);
            } else {
                urls[0] = AppGlobals.getResString(StringRes2.com_talrotia_company_profile_url);
                urls[1] = AppGlobals.getResString(StringRes2.com_talrotia_business_review_url);
                urls[2] = AppGlobals.getResString(StringRes2.com_talrotia_company_structure_url);
                urls[3] = AppGlobals.getResString(StringRes2.com_talrotia_basic_data_url);
                urls[4] = AppGlobals.getResString(StringRes2.com_talrotia_financial_ratio_url);
                urls[5] = AppGlobals.getResString(StringRes2.com_talrotia_profit_loss_url);
                urls[6] = AppGlobals.getResString(StringRes2.com_talrotia_dividend_url);
                urls[7] = AppGlobals.getResString(StringRes2.com_talrotia_profit_estimation_url);
                urls[8] = AppGlobals.getResString(StringRes2.com_talrotia_ca_sdi_url);
                urls[9] = AppGlobals.getResString(StringRes2.com_talrotia_ca_fund_url);
                urls[10] = AppGlobals.getResString(StringRes2.com_talrotia_ca_buyback_url);
                urls[11] = AppGlobals.getResString(StringRes2.com_talrotia_short_sell_url);
            }
            pageNames = new String[list.size()];
            if (etfMode) {
                // ETF模式
                pageNames[0] = "Quote_compInfo_compro";
                pageNames[1] = "Quote_compInfo_busreview";
                pageNames[2] = "Quote_compInfo_basicdata";
                pageNames[3] = "Quote_compInfo_dividend";
                pageNames[4] = "Quote_compInfo_profitest";
                pageNames[5] = "Quote_compInfo_shortsell";
            } else {
                pageNames[0] = "Quote_compInfo_compro";
                pageNames[1] = "Quote_compInfo_busreview";
                pageNames[2] = "Quote_compInfo_compstru";
                pageNames[3] = "Quote_compInfo_basicdata";
                pageNames[4] = "Quote_compInfo_finratio";
                pageNames[5] = "Quote_compInfo_finstatem";
                pageNames[6] = "Quote_compInfo_dividend";
                pageNames[7] = "Quote_compInfo_profitest";
                pageNames[8] = "Quote_compInfo_disclosureofinterest";
                pageNames[9] = "Quote_compInfo_fundraising";
                pageNames[10] = "Quote_compInfo_sharerepurchase";
                pageNames[11] = "Quote_compInfo_shortsell";

            }
        }
        spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(list));
        // A pending pieMaxIndex jumps to a page once. A value of 0 selects the dividend entry of
        // the active list (1 for A-share, 3 for ETF, 6 for HK). Any other value selects 11, the
        // short-sell entry in the HK and IPO lists. The index is then reset to -1.
        if (QuoteHelper.pieMaxIndex != -1) {
            if (QuoteHelper.pieMaxIndex == 0) {
                if (aShareMode)
                    selectedPosition = 1;
                else
                    selectedPosition = etfMode ? 3 : 6;
            } else {
                selectedPosition = 11;
            }
            QuoteHelper.pieMaxIndex = -1;
        }
        // A position the new list cannot hold falls back to the first page, which is then
        // reloaded. For example, pieMaxIndex 1 in A-share mode gives 11, which is past an A-share
        // list of six entries.
        if (selectedPosition >= list.size()) {
            selectedPosition = 0;
            performRequest();
        }
        spinner.setSelection(selectedPosition);
    }


    private void initWebView(View root) {
        try {
            webView = (MyWebView) root.findViewById(ViewIds.mywebview);
            webView.setScrollBarStyle(MyWebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.setWebViewClient(new RenderSafeWebViewClient() {
                @Override
                public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each finished page, including links followed inside the WebView, hides the
                    // loading indicator; the pull-refresh state is not touched here.
                    setLoadingVisibility(false);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link loads back into this same WebView, and returning true tells
                    // WebView the navigation has been handled.
                    view.loadUrl(url);
                    return true;
                }
            });
            // The tips_hkex view is hidden for A-share pages and whenever AppGlobals.isFlagO
            // holds.
            root.findViewById(ViewIds.tips_hkex).setVisibility(AppGlobals.isFlagO() || aShareMode ? View.GONE : View.VISIBLE);
            spinner = (CustomSpinner) root.findViewById(ViewIds.spinner);
            spinner.setBaseDropDownMenu(false);
            spinner.setPopupWidth(AppGlobals.screenValue);
            // setupTabs needs the spinner, so it runs after the spinner lookup and before the
            // click listener is attached.
            setupTabs();
            spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    // A pick stores the position, logs its page name, reloads through
                    // performRequest and then calls QuoteTabFragment.showFullAd.
                    selectedPosition = position;
                    AppGlobals.logScreen(pageNames[selectedPosition]);
                    performRequest();
                    QuoteTabFragment.showFullAd();
                }
            });
            // Only non-A-share stocks look up a listing date, because IPO mode applies only to
            // them.
            if (!aShareMode)
                fetchListingDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final static CompanyInfoFragment newInstance(boolean aShareMode) {
        final CompanyInfoFragment self = new CompanyInfoFragment();
        Bundle args = new Bundle();
        // The A-share flag travels in the arguments bundle under "type", which onCreate reads
        // back, so it survives fragment recreation.
        args.putBoolean("type", aShareMode);
        self.setArguments(args);
        return self;

    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 10030, sent by fetchListingDate and updateIpoFlag, rebuilds the tabs through
        // mHandler rather than directly from the network callback.
        switch (msg.what) {
            case 10030:{
                setupTabs();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            aShareMode = args.getBoolean("type");
        // lastCode starts as the current stock, so the first sendRequest does not fetch again the
        // listing date that initWebView already requested.
        lastCode = QuoteTabFragment.stockCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.com_talrotia_quote_company, null);
        initWebView(root);
        return createView(root);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the IPO state means the next tab build starts from the non-IPO set.
        lastDate = null;
        ipoMode = false;
    }

    @Override
    public void sendRequest() {
        try {
            // Outside A-share mode, login status one without a session id loads nothing and only
            // hides the loading indicator.
            if (!aShareMode && LoginState.isStatusOne() && TextUtils.isEmpty(QuoteHelper.getInstance().getSessionId())) {
                setLoadingVisibility(false);
                return;
            }

            // A stock change fetches the listing date again, which rebuilds the tabs, before the
            // page for the new code is loaded.
            if (!aShareMode && !QuoteTabFragment.stockCode.equals(lastCode)) {
                lastCode = QuoteTabFragment.stockCode;
                fetchListingDate();
            }
            // The load is posted to mHandler rather than run inline, so any 10030 message that
            // fetchListingDate has just sent is queued ahead of it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the position is past the current urls, nothing is loaded.
                    if (urls.length > selectedPosition) {
                        // There are three URL shapes. The IPO details page gets the code and
                        // &lang=, and the ETF overview gets LinkRouter parameters and &code=.
                        // Every other page gets the code and &style=big; for code 00005, that page
                        // URL gains "00005&style=big".
                        if (ipoMode && selectedPosition == urls.length - 1) {
                            webView.loadUrl(urls[selectedPosition] + QuoteTabFragment.stockCode + "&lang=" + SettingHelper.getLang());
                        } else if (etfMode && selectedPosition == 0) {
                            String url = urls[selectedPosition] + LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_COMPANY_INFO)) + "&code=" + QuoteTabFragment.stockCode;
                            webView.loadUrl(url);
                        }
                        else {
                            webView.loadUrl(urls[selectedPosition] + QuoteTabFragment.stockCode + "&style=big");
                        }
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
            // Before setupTabs has run, pageNames is null, so the name follows pieMaxIndex: 0 logs
            // dividend and 1 logs short sell. Other values that are not -1 log nothing, and -1
            // logs company profile.
            if (pageNames != null && selectedPosition < pageNames.length) {
                AppGlobals.logScreen(pageNames[selectedPosition]);
            } else if (QuoteHelper.pieMaxIndex != -1) {
                switch (QuoteHelper.pieMaxIndex) {
                    case 0:
                        AppGlobals.logScreen("Quote_compInfo_dividend");
                        break;
                    case 1:
                        AppGlobals.logScreen("Quote_compInfo_shortsell");
                        break;
                }
            } else {
                AppGlobals.logScreen("Quote_compInfo_compro");
            }
        }
    }

    public void updateIpoFlag() {
        // Nothing is decided without a listing date, and A-share stocks never use the IPO tabs.
        if (TextUtils.isEmpty(lastDate) || aShareMode)
            return;

        // Field 217 is parsed as MM/dd/yyyy, while AppGlobals.getLastVectorValue is parsed as
        // yyyyMMdd.
        DateFormat sdf_mydate = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
        DateFormat sdf_sysdate = StringUtil.getSimpleDateFormat("yyyyMMdd");
        try {
            Date listingDate = sdf_mydate.parse(lastDate);
            Date systemDate = sdf_sysdate.parse(AppGlobals.getLastVectorValue());
            // Whole days from listing to that date, truncated by integer division: 730.9 days
            // counts as 730 and still gives IPO mode, while 731 does not.
            int days = (int) ((systemDate.getTime() - listingDate.getTime()) / (1000 * 60 * 60 * 24));
            // A listing date after the system date never counts as IPO.
            if (days < 0) {
                ipoMode = false;
            } else
                ipoMode = (days <= 730);// 2y*365d
            // After a successful parse, 10030 is always posted so the tabs match the new flag. A
            // parse failure leaves ipoMode and the tabs as they were.
            mHandler.sendEmptyMessage(10030);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
